/*
 * Action labelled from the package message bundle under a class-specific "clbName" key; run asks
 * the application singleton to open another window.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.eclipse.jface.action.Action;
import org.cynovik.ml.Messages;
import org.cynovik.yukinoshita.Yukinoshita;

/**
 * 新しいウィンドウを作成する。
 */
public class CreateWindowAction extends Action {

    private static final Messages messages_s_ = Messages.createByPackage(CreateWindowAction.class);

    private static final String CLB_NAME = Messages.createKey(CreateWindowAction.class, "clbName");

    /**
     * コンストラクタ。
     */
    public CreateWindowAction() {
        setText(messages_s_.get(CLB_NAME));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        Yukinoshita.application().createWindow();
    }
}
