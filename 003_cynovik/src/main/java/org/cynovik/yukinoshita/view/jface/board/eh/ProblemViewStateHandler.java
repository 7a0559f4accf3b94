/*
 * Board event handler for viewing a problem, with one event delegator per phase: solving, solve
 * ended and answer. It starts in the solving phase. Its inner Adapter is handed out through
 * getAdapter, and other parts use it to switch delegators, either by naming a handler phase or by
 * reporting a ProblemStatus. Switching by phase also refreshes the board's cursor and preview.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.model.ProblemStatus;
import org.cynovik.yukinoshita.view.ControllerStatusViewer;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.ProblemStatusViewer;
import org.cynovik.yukinoshita.view.jface.board.IgoBoardPanel;

/**
 * 問題閲覧用のイベントハンドラ
 */
public class ProblemViewStateHandler extends CanvasHookedStateHandler {
	/** ログ */
	@SuppressWarnings("hiding")
	private static final Log log_s_ = LogFactory.getLog(ProblemViewStateHandler.class);
	/** 自分の実装 */
	private final Adapter adapter_;
	
	/**
	 * @param boardPanel 盤面
	 */
	public ProblemViewStateHandler(final IgoBoardPanel boardPanel) {
		super(boardPanel);
		registerDelegator(HandlerPhase.SOLVE, new SolveEventDelegator());
		registerDelegator(HandlerPhase.SOLVE_END, new SolveEndEventDelegator());
		registerDelegator(HandlerPhase.ANSWER, new AnswerEventDelegator());
		setEventDelegator(HandlerPhase.SOLVE);
		// The adapter is created after the superclass constructor and after the delegators are
		// registered. It reads the handler's state only when its methods are called.
		adapter_ = new Adapter();
	}

	/**
	 * @param adapter
	 * @return 
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(final Class<?> adapter) {
		if (adapter == null) {
			return null;
		}
		// The adapter is returned for any type it can be assigned to: ControllerStatusViewer,
		// ProblemStatusViewer, or a supertype such as Object. Any other type gets null.
		if (adapter.isAssignableFrom(adapter_.getClass())) {
			return adapter_;
		}
		// adapter through
		return null;
	}
	/**
	 * @return
	 * @see org.cynovik.yukinoshita.view.jface.board.eh.EventHandler#getHandlerPhases()
	 */
	@Override
	public HandlerPhase[] getHandlerPhases() {
		return new HandlerPhase[] { HandlerPhase.SOLVE };
	}
	
	/**
	 * 自分の実装。
	 */
	private class Adapter implements ControllerStatusViewer, ProblemStatusViewer {

		/**
		 * @param editable
		 * @see org.cynovik.yukinoshita.view.ControllerStatusViewer#setEditMode(boolean)
		 */
		public void setEditMode(@SuppressWarnings("unused") final boolean editable) {
			// 何もしない。
		}

		/**
		 * @param phase
		 * @see org.cynovik.yukinoshita.view.ControllerStatusViewer#changeHandlerPhase(org.cynovik.yukinoshita.view.HandlerPhase)
		 */
		public void changeHandlerPhase(final HandlerPhase phase) {
			ArgumentChecker.throwIfNull(phase);
			// A phase with no registered delegator, such as one not among the three set up in the
			// constructor, is logged and replaced by SOLVE.
			if (findDelegator(phase) == null) {
				log_s_.warn("Unknown HandlerStatus, use " + HandlerPhase.SOLVE   //$NON-NLS-1$
								+ " insted. status=" + phase); //$NON-NLS-1$
				setEventDelegator(HandlerPhase.SOLVE);
			} else {
				setEventDelegator(phase);
			}
			// The last mouse event is replayed so the cursor and preview match the new delegator
			// at once.
			updateBlockSituation(getMouseEvent());
		}

		/**
		 * @param status
		 * @see org.cynovik.yukinoshita.view.ProblemStatusViewer#update(org.cynovik.yukinoshita.model.ProblemStatus)
		 */
		public void update(final ProblemStatus status) {
			ArgumentChecker.throwIfNull(status);
			// CORRECT, QUASI_CORRECT and WRONG all map to SOLVE_END. Unlike changeHandlerPhase,
			// this does not refresh the block situation. An unknown status only logs and keeps the
			// current delegator.
			if (ProblemStatus.SOLVE.equals(status)) {
				setEventDelegator(HandlerPhase.SOLVE);
			} else if (ProblemStatus.CORRECT.equals(status)
					|| ProblemStatus.QUASI_CORRECT.equals(status)
					|| ProblemStatus.WRONG.equals(status)) {
				setEventDelegator(HandlerPhase.SOLVE_END);
			} else if (ProblemStatus.ANSWER.equals(status)) {
				setEventDelegator(HandlerPhase.ANSWER);
			} else {
				log_s_.debug("Unknown status:" + status); //$NON-NLS-1$
			}
		}
		
	}
}
