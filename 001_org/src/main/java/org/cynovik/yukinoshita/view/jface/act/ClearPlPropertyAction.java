/*
 * Action meant to clear the player-to-play (PL) property of the current node in the active frame.
 * setController must be called first; it registers the inner Adapter with the WindowController.
 * The Adapter follows the active frame: it re-registers this action with the new frame's event
 * broker, remembers the frame weakly and looks up the current node's PL property. The action is
 * enabled only while the frame is in edit mode and that property exists. run sends an
 * UpdateProperty command whose first array holds the remembered property, with null for the other
 * two arguments.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.action.Action;
import org.cynovik.ml.MessageResource;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.util.Adaptable;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.events.WindowControllerListener;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.GameFrameController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

/**
 * 現在のノードから手番(PL)プロパティを削除する。
 */
public class ClearPlPropertyAction extends Action implements Adaptable {

    private static final Log log_s_ = LogFactory.getLog(ClearPlPropertyAction.class);

    private static final MessageResource CLB_NAME = new MessageResource(ClearPlPropertyAction.class
                                                                                   , "clbName");

    /** 値交換用 */
    private final Adapter adapter_ = new Adapter();

    /** アクションは{@link #setController(WindowController)}とセットで使う */
    private WindowController controller_ = null;

    /** 現在選択されているプロパティ。 */
    private Property target_ = null;

    /**
     * コンストラクタ。
     */
    public ClearPlPropertyAction() {
        setText(CLB_NAME.get());

        // Stays disabled until a frame whose current node holds PL is reported.
        setEnabled(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getAdapter(final Class<?> adapterType) {
        if (adapterType == null) {
            return null;
        }

        if (adapterType.isAssignableFrom(adapter_.getClass())) {
            return adapter_;
        }

        return null;
    }

    /**
     * 使用する{@link WindowController}を設定する。
     * @param controller 使用する{@link WindowController}
     * @return メソッドチェーン用
     */
    public ClearPlPropertyAction setController(final WindowController controller) {
        ArgumentChecker.throwIfNull(controller);
        // Swapping controllers unregisters the adapter from the old one, so two controllers never
        // drive this action at once.
        if (controller_ != null) {
            controller_.removListener(adapter_);
        }

        controller_ = controller;
        controller_.addListener(adapter_);

        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        UpdateProperty up = new UpdateProperty(
                new Property[] { target_ }
              , null
              , null);

        // Relies on setController having been called and a frame being active; target_ is the
        // property found at the last node change.
        controller_.getActive().getEventBroker().executeCommand(up);
    }

    /**
     * 【内部クラス】値交換用。
     */
    private class Adapter
        implements ControllerStatusMonitor, NodeMonitor, WindowControllerListener {

        /**
         * The active frame is remembered here in the adapter, weakly, not in the action itself.
         */
        private Reference<GameFrameController> refGfc_ = new WeakReference<>(null);

        @Override
        public void currentChanged(final NodeView view) {
            GameFrameController gfc;
            gfc = refGfc_.get();
            // A node event with no remembered frame is logged and ignored, leaving target_ and
            // enablement as they were.
            if (gfc == null) {
                log_s_.warn("Lost GameFrameController (BUG)");
                return;
            }

            ArgumentChecker.throwIfNull(view);

            // 対象のPropertyが適切か調べる。
            target_ = view.getProperty(SgfId.PLAYER_TO_PLAY);
            setEnabled(gfc.isEditMode() && null != target_);
        }

        @Override
        public void changeActive(final GameFrameController active) {
            GameFrameController gfc;
            gfc = refGfc_.get();
            if (gfc != null) {
                gfc.getEventBroker().removeView(ClearPlPropertyAction.this);
            }

            refGfc_ = new WeakReference<>(active);

            // Disabled before the null check, so a window with no active tab leaves the action
            // off; target_ keeps its last value.
            setEnabled(false);
            if (active == null) { return; }

            active.getEventBroker().addView(ClearPlPropertyAction.this);

            // The weak reference was already updated above, so this call finds the new frame and
            // evaluates its current node at once, without waiting for a node event.
            currentChanged(active.getCollectionEditor().getActiveGame().getNodeList().getCurrentNodeView());
        }

        @Override
        public void changeHandlerPhase(final HandlerPhase phase) { }

        @Override
        public void setEditMode(final boolean isEdit) {
            // Uses the target_ from the last node change; with edit mode off the action is
            // disabled whatever the target.
            setEnabled(isEdit && null != target_);
        }

    }

}
