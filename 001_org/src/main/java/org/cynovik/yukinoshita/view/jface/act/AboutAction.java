/*
 * Menu action whose label comes from this class's "clbName" message resource; each run opens a new
 * AboutDialog.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.eclipse.jface.action.Action;
import org.cynovik.ml.MessageResource;
import org.cynovik.yukinoshita.view.jface.dlg.AboutDialog;

/**
 * アプリケーションのバージョン情報を表示する。
 */
public class AboutAction extends Action {

    private static final MessageResource CLB_NAME = new MessageResource(AboutAction.class, "clbName");

    /**
     * コンストラクタ。
     */
    public AboutAction() {
        setText(CLB_NAME.get());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        new AboutDialog().open();
    }
}
