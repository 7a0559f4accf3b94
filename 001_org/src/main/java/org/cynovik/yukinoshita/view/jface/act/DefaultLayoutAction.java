/*
 * Restores the window layout by delegating to the controller's defaultLayout; the label comes from
 * AbstractAction's per-class resource.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.cynovik.yukinoshita.view.WindowController;

/**
 * レイアウトを元に戻す。
 */
public class DefaultLayoutAction extends AbstractAction {

    /**
     * コンストラクタ。
     * @param controller ウィンドウコントローラー
     */
    public DefaultLayoutAction(final WindowController controller) {
        super(controller);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        controller_.defaultLayout();
    }
}
