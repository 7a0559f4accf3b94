/*
 * Closes every tab in the window by calling closeActive until it returns false, then refreshes
 * enablement. An inner listener on the WindowController recomputes enablement on each active-frame
 * change, so the action is enabled exactly while some frame is active.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.cynovik.yukinoshita.events.WindowControllerListener;
import org.cynovik.yukinoshita.view.GameFrameController;
import org.cynovik.yukinoshita.view.WindowController;

/**
 * すべてのタブを閉じる。
 */
public class CloseAllTabAction extends AbstractAction {

    /** 値交換 */
    private final Adapter adapter_;

    /**
     * コンストラクタ。
     * @param controller ウィンドウコントローラー
     */
    public CloseAllTabAction(final WindowController controller) {
        super(controller);

        adapter_ = new Adapter();
        controller_.addListener(adapter_);

        // Starts disabled; the first changeActive event with a frame enables it.
        setEnabled(false);
    }

    /**
     * 指定された型に合う値交換用オブジェクトを返す。
     * @param adapterType 要求する型
     * @return 合う場合は値交換用オブジェクト、それ以外は{@code null}
     */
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
        while (controller_.closeActive()) { }
        // Enablement is recomputed from whatever frame is active once the loop stops.
        updateStateAndLabel();
    }

    /**
     * 有効/無効を'クローズするタブがあるか否か'で更新する。
     */
    private void updateStateAndLabel() {
        GameFrameController gfc = controller_.getActive();
        setEnabled(gfc != null);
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
