/*
 * Action labelled from the package message bundle under this class's clbName key, which asks the
 * application to close all its windows when run.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.eclipse.jface.action.Action;
import org.cynovik.ml.Messages;
import org.cynovik.yukinoshita.Yukinoshita;

public class ExitAction extends Action {

	private static final Messages messages_s_
			= Messages.createByPackage(ExitAction.class);
	private static final String CLB_NAME
			= Messages.createKey(ExitAction.class, "clbName");
	
	public ExitAction() {
		setText(messages_s_.get(CLB_NAME));
	}
	
	@Override
	public void run() {
		Yukinoshita.application().closeAllWindows();
	}
}
