/*
 * Action that shows the trash can's contents in a RootGameTreeChooser as a confirmation and,
 * unless the dialog returns 1, empties the trash can through FileManager.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.eclipse.swt.widgets.Display;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.jface.dlg.RootGameTreeChooser;

public class ClearTrashCanAction extends AbstractRootGameTreeAction {

	private static final Message NT_CLEAR_TRASH_CAN
			= new Message(ClearTrashCanAction.class, "ntClearTrashCan");
	private static final Message MSG_CONFIRMATION
			= new Message(ClearTrashCanAction.class, "msgConfirmation");
	
	public ClearTrashCanAction(WindowController controller) {
		super(controller);
	}

	@Override
	public void run() {
		final Collection trashCan
				= FileManager.instance().getTrashCan();
		final RootGameTreeChooser dlg = new RootGameTreeChooser(
				Display.getCurrent().getActiveShell(), trashCan,
				RootGameTreeChooser.Style.ALL);
		dlg.setShellTitle(NT_CLEAR_TRASH_CAN.get());
		dlg.setTitle(MSG_CONFIRMATION.get());
		// A return code of 1 leaves the trash can untouched; every other code clears it.
		if (1 == dlg.open()) {
			return;
		}
		FileManager.instance().clearTrashCan();
	}

	@Override
	protected boolean isRunnable(CollectionController gfc) {
		return true;
	}
}
