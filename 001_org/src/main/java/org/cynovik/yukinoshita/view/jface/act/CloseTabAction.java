/*
 * Closes the active tab and keeps the action's label naming it. An inner listener on the
 * WindowController calls updateStateAndLabel on every active-frame change. That method enables the
 * action only when a frame is active. It formats the action name with the collection's file name,
 * or with the "lbNoName" text when there is no frame or the collection has no file.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.io.File;

import org.cynovik.ml.MessageResource;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.events.WindowControllerListener;
import org.cynovik.yukinoshita.view.GameFrameController;
import org.cynovik.yukinoshita.view.WindowController;

/**
 * アクティブなタブを閉じる。
 */
public class CloseTabAction extends AbstractAction implements Adaptable {

    private static final MessageResource LB_NO_NAME
                                    = new MessageResource(CloseTabAction.class, "lbNoName");

    /** 値交換用 */
    private final Adapter adapter_;

    /**
     * コンストラクタ。
     */
    public CloseTabAction(final WindowController controller) {
        super(controller);

        adapter_ = new Adapter();
        controller_.addListener(adapter_);

        setEnabled(false);
        // Replaces the plain label set by the superclass with the formatted no-name label, since
        // no frame is known yet.
        setText(actionName_.get(LB_NO_NAME.get()));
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
     * {@inheritDoc}
     */
    @Override
    public void run() {
        controller_.closeActive();
        // Refreshed straight after closing so the label reflects the next active tab, or none.
        updateStateAndLabel();
    }

    /**
     * 有効/無効とラベルをアクティブなタブに合わせて更新する。
     */
    private void updateStateAndLabel() {
        GameFrameController gfc = controller_.getActive();
        if (gfc == null) {
            setEnabled(false);
            setText(actionName_.get(LB_NO_NAME.get()));
            return;
        }

        setEnabled(true);
        File file = gfc.getCollection().getFile();
        // For example, a collection read from game.sgf gives "game.sgf", while one with no file
        // gives the no-name text.
        String text = null == file
                    ? LB_NO_NAME.get()
                    : file.getName();

        setText(actionName_.get(text));
    }

    /**
     * 【内部クラス】値交換用。
     */
    private class Adapter implements WindowControllerListener {

        @Override
        public void changeActive(final GameFrameController active) {
            updateStateAndLabel();
        }
    }
}
