/*
 * Shows a label, a read-only combo listing a collection's games and an edit-mode check button, and
 * turns user picks into ChangeGameCommand and ChangeEditModeCommand executed on the event broker.
 * indexList_ maps each combo position to a collection index, so a filter can hide games;
 * update(CollectionProxy) resets it to every index and changeIndexFilter replaces it. The inner
 * Adapter receives the monitor callbacks that rebuild or relabel combo items, sync the check
 * button, and step the selection by mouse wheel. Drill collections are shown differently: every
 * item carries the first tree's label and the combo is disabled.
 */
package org.cynovik.yukinoshita.view.jface.gm;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Objects;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.util.BasicFinder;
import org.cynovik.swt.Swts;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.EventBrokerMonitor;
import org.cynovik.yukinoshita.model.CollectionProxy;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.cmd.ChangeEditModeCommand;
import org.cynovik.yukinoshita.view.cmd.ChangeGameCommand;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;
import org.cynovik.yukinoshita.view.monitor.CollectionMonitor;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameInfoNodeMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.MouseWheelMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;
import org.cynovik.yukinoshita.view.provider.rgtlp.RootGameTreeLabelProvider;

/**
 * 局面選択パネル.
 *
 */
public class GameChooserPanel implements YukinoshitaPanel
{
    private static final Message LB_GAME = new Message(GameChooserPanel.class, "lbGame");
    private static final Message LB_EDIT = new Message(GameChooserPanel.class, "lbEdit");
    private EventBroker eventBroker_ = EventBroker.NULL_BROKER;
    /**
     * Null until the first update(CollectionProxy); the label, index and game-info callbacks all
     * read it, so that call must come first.
     */
    private CollectionProxy collectionProxy_ = null;
    /**
     * Combo position to collection index, e.g. filter [3, 7, 9] puts game 7 at position 1. Drill
     * mode does not use it; there positions equal collection indices.
     */
    private final ArrayList<Integer> indexList_ = new ArrayList<Integer>();
    private Composite frame_;
    private Combo gameCombo_ = null;
    private Label label_ = null;
    private Button checkButton_ = null;
    private final Adapter adapter_ = new Adapter();

    @Override
    public Object getAdapter(final Class<?> adapterType)
    {
        if (adapterType == null) {
            return null;
        }
        
        // For a non-null type this matches what isInstance would: any monitor interface Adapter
        // implements, or Object.
        if (adapterType.isAssignableFrom(adapter_.getClass())) {
            return adapter_;
        }
        
        return null;
    }
    
    @Override
    public Control createContents(Composite parent)
    {
        ArgumentChecker.throwIfNull(parent);

        frame_ = new Composite(parent, SWT.NONE);
        final GridLayout layout = new GridLayout(1, true);
        frame_.setLayout(layout);
        
        createLabel(frame_).setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
        createCombo(frame_).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        createEditCheckButton(frame_).setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        return frame_;
    }

    @Override
    public void close()
    {
        // nothing to do
    }

    @Override
    public Control getControl()
    {
        return frame_;
    }

    private Control createLabel(Composite parent)
    {
        label_ = new Label(parent, SWT.LEFT);
        label_.addTraverseListener(new TraverseListener()
        {
            @Override
            public void keyTraversed(TraverseEvent e)
            {
                gameCombo_.setFocus();
            }
        });
        return label_;
    }

    private Combo createCombo(Composite parent)
    {
        gameCombo_ = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        gameCombo_.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                fireGameChangeEvent();
            }
        });
        // Adapter.mouseWheelRolled steps the selection when the mouse is over the combo.
        Swts.defeatMouseWheel(gameCombo_);
        gameCombo_.setVisibleItemCount(10);
        return gameCombo_;
    }
    
    private Control createEditCheckButton(Composite parent)
    {
        checkButton_ = SwtFactory.createCheckButton(parent, SWT.NONE);
        checkButton_.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent e)
            {
                fireEditModeChageEvent(checkButton_.getSelection());
            }
        });
        return checkButton_;
    }
    
    public void setEventBroker(final EventBroker eventBroker)
    {
        ArgumentChecker.throwIfNull(eventBroker);
        eventBroker_ = eventBroker;
        eventBroker_.addView(this);
    }
    
    private void fireGameChangeEvent()
    {
        // Maps the picked position through indexList_, so with filter [3, 7, 9] choosing the
        // second item sends ChangeGameCommand(7).
        final ChangeGameCommand command = new ChangeGameCommand(indexList_.get(gameCombo_.getSelectionIndex()));
        eventBroker_.executeCommand(command);
    }
    
    private void fireEditModeChageEvent(final boolean newEditMode)
    {
        final ChangeEditModeCommand e = new ChangeEditModeCommand(newEditMode);
        eventBroker_.executeCommand(e);
    }

    private int getComboItemIndex()
    {
        // Linear search for the active collection index among the shown ones, e.g. [3, 7, 9] with
        // active 9 gives 2; falls back to position 0 when the active game is not shown.
        int ret = 0;
        final int activeIdx = collectionProxy_.getActiveIndex();
        for (int i = 0; i < indexList_.size(); ++i) {
            if (activeIdx == indexList_.get(i)) {
                ret = i;
                break;
            }
        }
        return ret;
    }
    
    private class Adapter implements MouseWheelMonitor, EventBrokerMonitor, ControllerStatusMonitor, CollectionMonitor,
            GameMonitor, GameInfoNodeMonitor, NodeMonitor
    {
        @Override
        public boolean mouseWheelRolled(final Point mousePoint, final int amount)
        {
            if (!Swts.isMouseOn(gameCombo_)) {
                return false;
            }
            // The amount is limited to -1..1 so each wheel event moves one item, and the new
            // position is kept within the item range; e.g. selection 2 with amount -3 becomes 1.
            final int pm = Objects.preventOverRange(amount, -1, 1);
            int newIndex = gameCombo_.getSelectionIndex() + pm;
            newIndex = Objects.preventOverRange(newIndex, 0, gameCombo_.getItemCount() - 1);
            if (newIndex != gameCombo_.getSelectionIndex()) {
                gameCombo_.select(newIndex);
                // In SWT select raises no selection event, so the change is announced explicitly.
                fireGameChangeEvent();
            }
            // True whenever the mouse is over the combo, even if the selection stayed put, so the
            // wheel event counts as handled.
            return true;
        }

        @Override
        public void setEventBroker(final EventBroker eventBroker)
        {
            ArgumentChecker.throwIfNull(eventBroker);
            // eventBroker_ starts as NULL_BROKER, so the first call removes the panel from that
            // before adding it to the new broker.
            eventBroker_.removeView(GameChooserPanel.this);
            eventBroker_ = eventBroker;
            eventBroker_.addView(GameChooserPanel.this);
        }

        @Override
        public void setEditMode(final boolean newEditMode)
        {
            // setSelection does not fire the button's selection listener, so mirroring the mode
            // here sends no ChangeEditModeCommand back.
            checkButton_.setSelection(newEditMode);
        }

        @Override
        public void changeHandlerPhase(HandlerPhase handlerPhase)
        {
            // NOP
        }

        @Override
        public void update(final CollectionProxy collectionProxy)
        {
            ArgumentChecker.throwIfNull(collectionProxy);
            collectionProxy_ = collectionProxy;
            indexList_.clear();
            indexList_.ensureCapacity(collectionProxy_.size());
            for (int i = 0; i < collectionProxy_.size(); ++i) {
                indexList_.add(i);
            }
            updateGameComboImpl();
        }

        @Override
        public void changeIndexFilter(final List<Integer> list)
        {
            ArgumentChecker.throwIfNull(list);
            indexList_.clear();
            indexList_.ensureCapacity(list.size());
            // Takes the list as given, order included; outside drill mode the active game must be
            // in it, or updateGameComboImpl throws IllegalStateException.
            indexList_.addAll(list);
            updateGameComboImpl();
        }
        
        private void updateGameComboImpl()
        {
            final RootGameTreeLabelProvider labelProvider = getLabelProvider();
            final Collection collection = collectionProxy_.getCollection();
            final RootGameTree rootGameTree = collection.get(0);

            if (rootGameTree.getGameType() == GameType.DRILL) {
                updateGameComboInDrill(labelProvider, rootGameTree);
            }
            else {
                // アクティブ局面が表示対象に含まれているか確認する
                final int activeIdx = collectionProxy_.getActiveIndex();
                if (!indexList_.contains(activeIdx)) {
                    throw new IllegalStateException();
                }
                
                // 各棋譜名を更新する
                int selection = 0;
                List<String> items = new ArrayList<String>(indexList_.size());
                for (int idx : indexList_) {
                    if (idx == activeIdx) {
                        // Position of the active game among the items being built, e.g. active 7
                        // in [3, 7, 9] selects 1.
                        selection = items.size();
                    }
                    items.add(makeRgtLabel(labelProvider, idx, collection.get(idx)));
                }
                gameCombo_.setEnabled(true);
                checkButton_.setEnabled(true);
                gameCombo_.setItems(items.toArray(new String[items.size()]));
                gameCombo_.select(selection);
            }
        }

        private void updateGameComboInDrill(final RootGameTreeLabelProvider labelProvider,
                final RootGameTree rootGameTree)
        {
            // One item per game, all with the first tree's label and no number prefix; positions
            // here equal collection indices, so indexList_ is not consulted.
            final String[] items = new String[collectionProxy_.size()];
            for (int i = 0; i < items.length; ++i) {
                items[i] = labelProvider.getLabel(rootGameTree);
            }
            gameCombo_.setEnabled(false);
            
            final String[] inputFiles = BasicFinder.findData(rootGameTree.getSequence(), SgfId.INPUT_FILES);
            // In drill mode editing is allowed only when the first tree's root sequence carries at
            // least one INPUT_FILES value.
            checkButton_.setEnabled(inputFiles != null && 0 < inputFiles.length);
            gameCombo_.setItems(items);
            if (0 < items.length) {
                gameCombo_.select(collectionProxy_.getActiveIndex());
            }
        }

        @Override
        public void update(final RgtProxy rgtProxy)
        {
            ArgumentChecker.throwIfNull(rgtProxy);
            final String gameName = rgtProxy.getGameType().displayName();
            // Both texts embed the game type's display name, so their widths can change; the
            // layout call below recomputes the panel's layout to fit.
            checkButton_.setText(LB_EDIT.get(gameName));
            label_.setText(LB_GAME.get(gameName));
            final int activeIdx = collectionProxy_.getActiveIndex();
            // Only the active game's item is relabelled, at its combo position, while its number
            // uses the collection index, e.g. index 7 at position 1 shows as "8:".
            final int idx = getComboItemIndex();

            final RootGameTree rootGameTree = rgtProxy.getRootGameTree();
            RootGameTreeLabelProvider labelProvider = getLabelProvider();
            gameCombo_.setItem(idx, makeRgtLabel(labelProvider, activeIdx, rootGameTree));
            gameCombo_.select(idx);
            label_.getParent().layout(true, true);
        }

        @Override
        public void gameInfoChanged(final NodeView gameInfoNode)
        {
            // 各棋譜名を更新する
            RootGameTreeLabelProvider labelProvider = getLabelProvider();
            final Collection collection = collectionProxy_.getCollection();
            final String[] items = new String[collection.size()];
            final RootGameTree rootGameTree = collection.get(0);
            if (rootGameTree.getGameType().equals(GameType.DRILL)) {
                // In drill mode every item shows the first tree's label, so a rebuild is needed
                // only when game 0 is active.
                if (collectionProxy_.getActiveIndex() != 0) {
                    return;
                }
                for (int i = 0; i < items.length; ++i) {
                    items[i] = labelProvider.getLabel(collection.get(0));
                }
                gameCombo_.setEnabled(false);
                gameCombo_.setItems(items);
            }
            else {
                // Outside drill mode only the active game's label is rewritten, and the method
                // returns before the drill-only select below.
                final int activeIdx = collectionProxy_.getActiveIndex();
                final int idx = getComboItemIndex();
                RootGameTree rgt = collectionProxy_.getActive().getRootGameTree();
                String label = makeRgtLabel(labelProvider, activeIdx, rgt);
                gameCombo_.setItem(idx, label);
                gameCombo_.select(idx);
                return;
            }
            if (0 < items.length) {
                gameCombo_.select(collectionProxy_.getActiveIndex());
            }
        }

        @Override
        public void currentChanged(NodeView current)
        {
            final Property inputFiles = current.getProperty(SgfId.INPUT_FILES);
            // Non-drill games always allow editing; drills allow it only when the current node has
            // an INPUT_FILES property with at least one value.
            checkButton_.setEnabled(!current.getRootView().getGameType().equals(GameType.DRILL)
                    || (inputFiles != null && 0 < inputFiles.getValues().length));
        }
        
        private String makeRgtLabel(final RootGameTreeLabelProvider labelProvider, final int index,
                final RootGameTree rootGameTree)
        {
            final StringBuilder buf = new StringBuilder();
            // Numbers are 1-based collection indices, e.g. index 0 becomes "1:".
            buf.append(index + 1).append(':');
            buf.append(labelProvider.getLabel(rootGameTree));
            return buf.toString();
        }
        
        private RootGameTreeLabelProvider getLabelProvider()
        {
            // The provider comes from the context of the current collection and is looked up on
            // each call.
            final CurrentContext currCtx = Yukinoshita.context(collectionProxy_.getCollection());
            return currCtx.getProvider(RootGameTreeLabelProvider.class);
        }
    }
}
