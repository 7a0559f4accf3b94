/*
 * Action that asks the application singleton to close all its windows; like CreateWindowAction, it
 * reads its label from the package message bundle under a class-specific "clbName" key.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.eclipse.jface.action.Action;
import org.cynovik.ml.Messages;
import org.cynovik.yukinoshita.Yukinoshita;

/**
 * 生成されたすべてのウィンドウを閉じる。
 */
 public class ExitAction extends Action {

    private static final Messages messages_s_ = Messages.createByPackage(ExitAction.class);

    private static final String CLB_NAME = Messages.createKey(ExitAction.class, "clbName");

    /**
     * コンストラクタ。
     */
    public ExitAction() {
        setText(messages_s_.get(CLB_NAME));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        Yukinoshita.application().closeAllWindows();
    }
}
