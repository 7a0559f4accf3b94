/*
 * Moves the active game one place toward the front of the collection by swapping it with its
 * predecessor. The game stays active, and the collection viewer is notified. isRunnable tells the
 * base class when the move is allowed.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.type.GameType;
import org.cynovik.yukinoshita.model.CollectionProxy;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.WindowController;

public class UpRootGameTreeAction extends AbstractRootGameTreeAction {
	private static final Log log_s_ = LogFactory.getLog(UpRootGameTreeAction.class);
	public UpRootGameTreeAction(WindowController gframeController) {
		super(gframeController);
	}
	@Override
	public void run() {
		CollectionController gfc = controller_.getActiveCollectionController();
		CollectionProxy cf = gfc.getCollectionProxy();
		int index = cf.getActiveIndex();
		// Index 0 has no predecessor, so the call is logged and ignored.
		if (index == 0) {
			log_s_.log(LogLevel.WARN , "Can't swap because of zero index, ignore this action.");
			return;
		}
		// For example, with active index 3, games 3 and 2 swap and index 2 becomes active, so the
		// selection follows the moved game.
		cf.swap(index , index - 1);
		cf.setActive(index - 1);
		notifyCollectionViewer(gfc);
	}

	@Override
	protected boolean isRunnable(CollectionController gfc) {
		if (gfc == null || ! gfc.isEditMode()) {
			return false;
		}

		CollectionProxy cf = gfc.getCollectionProxy();

		// With a single game, or with the first game already active, there is nothing to move.
		if (cf.size() == 1 || cf.getActiveIndex() == 0) {
			return false;
		}

		// Blocked when the collection's first game is of DRILL type, whichever game is active.
		return !GameType.DRILL.equals(cf.getCollection().get(0).getGameType());
	}
}
