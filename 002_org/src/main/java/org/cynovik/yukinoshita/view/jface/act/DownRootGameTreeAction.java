/*
 * Action that moves the active game one place down in its collection by swapping it with its
 * successor, and is enabled only when such a successor exists.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.type.GameType;
import org.cynovik.yukinoshita.model.CollectionProxy;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.WindowController;

public class DownRootGameTreeAction extends AbstractRootGameTreeAction {

	private static final Log log_s_
			= LogFactory.getLog(DownRootGameTreeAction.class);
	
	public DownRootGameTreeAction(WindowController controller) {
		super(controller);
	}

	@Override
	public void run() {
		final CollectionController colCtrl
				= controller_.getActiveCollectionController();
		final CollectionProxy collProxy
				= colCtrl.getCollectionProxy();
		
		/* Can't swap last game. */
		final int index = collProxy.getActiveIndex();
		if (index == collProxy.size() - 1) {
			log_s_.log(LogLevel.WARN, "Can't swap because of max index, ignore this action.");
			return;
		}
		// For active index 2 of 5 games, entries 2 and 3 swap and the active index becomes 3, so
		// the selection follows the moved game.
		collProxy.swap(index, index + 1);
		collProxy.setActive(index + 1);
		
		notifyCollectionViewer(colCtrl);
	}

	@Override
	protected boolean isRunnable(CollectionController gfc) {
		if (gfc == null || !gfc.isEditMode()) {
			return false;
		}
		final CollectionProxy model = gfc.getCollectionProxy();
		if (model.size() == 1) {
			return false;
		}

		// Beyond the base rules, this also rejects the last position, since there is no entry
		// below it to swap with.
		final int index = model.getActiveIndex();
		if (index == model.size() - 1) {
			return false;
		}
		
		/* ToDo: Duplicate code. */
		if (GameType.DRILL.equals(model.getCollection().get(0).getGameType())) {
			return false;
		}
		return true;
	}
}
