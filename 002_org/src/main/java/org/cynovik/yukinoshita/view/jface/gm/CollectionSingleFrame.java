/*
 * Lays out a collection's main view panel and controller panel side by side in a horizontal
 * USashForm, sizes the controller side from the ctrlWidth context value, and writes its actual
 * width back on save. Event delivery goes through Notifier, which offers the frame and both child
 * panels as its adaptables. The inner Adapter, returned by getAdapter, handles broker registration
 * and the default, load and save layout requests. createContents must run before any layout
 * request, since those methods use frame_.
 */
package org.cynovik.yukinoshita.view.jface.gm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.swt.USashForm;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.context.IntContextValue;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.EventBrokerMonitor;
import org.cynovik.yukinoshita.events.TieredModelEventNotifier;
import org.cynovik.yukinoshita.view.CollectionFrame;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;
import org.cynovik.yukinoshita.view.monitor.LayoutMonitor;

/**
 * コレクションシングルフレーム.
 *
 */
public class CollectionSingleFrame implements CollectionFrame, YukinoshitaPanel
{
    /**
     * Controller width kept in the context: createContents and loadLayout apply it, saveLayout
     * stores it, defaultLayout uses its default, and its minimum is the controller's drag limit.
     */
    private static final IntContextValue CTRL_WIDTH =
        new IntContextValue(CollectionSingleFrame.class, "ctrlWidth", 1, 250, 1000);
    
    private final MainViewPanel mainViewPanel_ = new MainViewPanel();
    private final ControllerPanel controllerPanel_ = new ControllerPanel();
    private USashForm frame_ = null;
    private final Adaptable[] adaptables_;
    private final Notifier notifier_ = new Notifier();
    private final Adapter adapter_ = new Adapter();

    public CollectionSingleFrame()
    {
        adaptables_ = new Adaptable[]{this, mainViewPanel_, controllerPanel_};
    }

    @Override
    public Object getAdapter(final Class<?> adapterType)
    {
        if (adapterType == null) {
            return null;
        }
        
        // isInstance matches every interface Adapter implements, so EventBrokerMonitor and
        // LayoutMonitor requests both get the same object.
        if (adapterType.isInstance(adapter_)) {
            return adapter_;
        }
        
        return null;
    }

    @Override
    public Control createContents(final Composite parent)
    {
        frame_ = SwtFactory.createUSashForm(parent, SWT.HORIZONTAL);
        // Main view first, controller second: the weight and drag-minimum arrays below follow this
        // order.
        mainViewPanel_.createContents(frame_);
        controllerPanel_.createContents(frame_);

        // 初期レイアウト
        final CurrentContext currCtx = Yukinoshita.context().getCurrent(null);
        final int ctrlWidth = currCtx.getInteger(CTRL_WIDTH);
        // Main view gets weight 1 and the controller the stored width negated, the same form
        // loadLayout applies.
        frame_.setWeights(new int[]{1, -ctrlWidth});
        frame_.setDragMinimums(new int[]{100, CTRL_WIDTH.minInt()});
    
        return frame_;
    }

    public Control getControl()
    {
        return frame_;
    }

    public void close()
    {
        // Only the child panels are closed here.
        Ios.closeQuietly(mainViewPanel_, controllerPanel_);
    }

    @Override
    public void setEventBroker(final EventBroker newBroker)
    {
        ArgumentChecker.throwIfNull(newBroker);
        notifier_.setEventBroker(newBroker);
    }

    private class Notifier extends TieredModelEventNotifier
    {
        @Override
        protected Adaptable[] getAdaptables()
        {
            return adaptables_;
        }
    }

    private class Adapter implements EventBrokerMonitor, LayoutMonitor
    {
        /**
         * Starting at NULL_BROKER gives the first call a broker to remove the frame from; later
         * calls move the registration from the old broker to the new one.
         */
        private EventBroker eventBroker_ = EventBroker.NULL_BROKER;

        @Override
        public void setEventBroker(final EventBroker newBroker)
        {
            ArgumentChecker.throwIfNull(newBroker);
            eventBroker_.removeView(CollectionSingleFrame.this);
            eventBroker_ = newBroker;
            eventBroker_.addView(CollectionSingleFrame.this);
        }

        @Override
        public void defaultLayout()
        {
            frame_.setWeights(new int[]{1, -CTRL_WIDTH.defaultInt()});
        }

        @Override
        public void loadLayout()
        {
            final CurrentContext currCtx = Yukinoshita.context(null);
            final int ctrlWidth = currCtx.getInteger(CTRL_WIDTH);
            frame_.setWeights(new int[]{1, -ctrlWidth});
        }

        @Override
        public void saveLayout()
        {
            final CurrentContext currCtx = Yukinoshita.context(null);
            // Stores the controller panel's pixel width, e.g. 320 after a sash drag, which
            // loadLayout then applies as weight -320.
            final int width = controllerPanel_.getControl().getSize().x;
            currCtx.setInteger(CTRL_WIDTH.id(), width);
        }
        
    }
}
