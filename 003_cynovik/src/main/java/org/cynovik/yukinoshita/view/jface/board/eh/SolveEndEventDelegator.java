/*
 * Event delegator for the phase after a problem is solved, which ignores all board input. It
 * checks its arguments for null, then returns an empty block situation and reports every click as
 * not handled.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import org.eclipse.swt.events.MouseEvent;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;

/**
 * 解答終了後のイベント処理。何も反応しない。
 */
public class SolveEndEventDelegator implements EventDelegator {

	public void resetStatus() {
		// 何もしない。
	}

	public BlockSituation getBlockSituation(
			final NodeView nodeView,
			final BlockStatus blockStatus,
			@SuppressWarnings("unused") final MouseEvent mouseEvent
			){
		ArgumentChecker.throwIfNull(nodeView,blockStatus);
		return new BlockSituation();
	}

	public boolean executeEvent(
			final NodeView nodeView,
			final BlockStatus blockStatus,
			final MouseEvent mouseEvent,
			@SuppressWarnings("unused") final EventBroker eventBroker
			){
		// eventBroker is null-checked even though it is unused, so callers must still supply one.
		ArgumentChecker.throwIfNull(nodeView,blockStatus,mouseEvent,eventBroker);
		return false;
	}


	public void updateKey(@SuppressWarnings("unused") final int keyCode){
		// 何もしない。
	}

}
