/*
 * Menu action whose label comes from this class's clbName message and which opens an about dialog
 * when run.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.eclipse.jface.action.Action;
import org.cynovik.ml.Message;
import org.cynovik.yukinoshita.view.jface.dlg.AboutDialog;

public class AboutAction extends Action {

	private static final Message CLB_NAME
			= new Message(AboutAction.class, "clbName");
	
	public AboutAction() {
		setText(CLB_NAME.get());
	}
	
	@Override
	public void run() {
		final AboutDialog dialog = new AboutDialog();
		// Because close runs in finally, the dialog is closed even when open throws.
		try {
			dialog.open();
		} finally {
			dialog.close();
		}
	}
}
