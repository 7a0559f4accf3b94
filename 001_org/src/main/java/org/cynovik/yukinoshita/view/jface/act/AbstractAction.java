/*
 * Base for actions tied to one WindowController. The constructor rejects a null controller, keeps
 * it for subclasses and sets the label from the "clbName" resource of the concrete class.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.eclipse.jface.action.Action;
import org.cynovik.ml.MessageResource;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.view.WindowController;

/**
 * 【親クラス】Actionの基底クラス。
 */
public abstract class AbstractAction extends Action {

    /** ウィンドウコントローラー */
    protected final WindowController controller_;
    /** アクションの名称 */
    protected final MessageResource actionName_;

    /**
     * コンストラクタ。
     * @param controller ウィンドウコントローラー
     */
    public AbstractAction(final WindowController controller) {
        ArgumentChecker.throwIfNull(controller);
        controller_ = controller;

        // getClass() gives the runtime subclass, so each subclass reads its own "clbName" entry,
        // not this base class's.
        actionName_ = new MessageResource(this.getClass(), "clbName");

        setText(actionName_.get());
    }
}
