/*
 * Base for actions bound to one window controller, each labelled from the runtime subclass's own
 * clbName message.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.eclipse.jface.action.Action;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.yukinoshita.view.WindowController;

abstract class AbstractAction extends Action {

	protected final WindowController controller_;
	protected final Message actionName_;

	AbstractAction(WindowController controller) {
		// A null controller is rejected here, so subclasses can use controller_ without checking
		// it.
		ArgumentChecker.throwIfNull(controller);
		controller_ = controller;
		actionName_ = new Message(getClass(), "clbName");
		setText(actionName_.get());
	}
}
