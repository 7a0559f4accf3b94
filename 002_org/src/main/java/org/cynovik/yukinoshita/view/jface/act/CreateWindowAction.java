/*
 * Action labelled from the package message bundle under this class's clbName key, which asks the
 * application to create a new window when run.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.eclipse.jface.action.Action;
import org.cynovik.ml.Messages;
import org.cynovik.yukinoshita.Yukinoshita;

public class CreateWindowAction extends Action {

	private static final Messages messages_s_
			= Messages.createByPackage(CreateWindowAction.class);
	private static final String CLB_NAME
			= Messages.createKey(CreateWindowAction.class, "clbName");
	
	public CreateWindowAction() {
		setText(messages_s_.get(CLB_NAME));
	}
	
	@Override
	public void run() {
		Yukinoshita.application().createWindow();
	}
}
