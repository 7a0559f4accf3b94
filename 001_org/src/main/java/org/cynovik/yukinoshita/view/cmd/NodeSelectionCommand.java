/*
 * Moves the active game to the chosen node and refreshes the node viewers. The game-info viewers
 * are refreshed only when findNodeView for GAME_INFO returns a different index after the move than
 * before it.
 */
package org.cynovik.yukinoshita.view.cmd;

import org.cynovik.sgf.PropertyType;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.RgtProxy;

/**
 * Select node view.
 */
public class NodeSelectionCommand extends AbstractCommand4View {
	/**
	 * Target node index; the constructor rejects negatives.
	 */
	private final int nodeIndex_;
	
	public NodeSelectionCommand(int index) {
		ArgumentChecker.throwIfNegative(index);
		nodeIndex_ = index;
	}

	public void execute() {
		throwIfNotSetup();
		RgtProxy game = getCollectionProxy().getActive();
		
		// This is read before setNodeIndex so that the comparison below can detect a change.
		final int indexOfGameInfoNodePrev = game.findNodeView(PropertyType.GAME_INFO);
		game.setNodeIndex(nodeIndex_);
		
		fireNodeViewerUpdate();
		final int indexOfGameInfoNode = game.findNodeView(PropertyType.GAME_INFO);
		if(indexOfGameInfoNodePrev != indexOfGameInfoNode)
			fireGameInfoNodeUpdate(game.getNodeList().getNodeView((indexOfGameInfoNode >= 0) ? indexOfGameInfoNode : 0));
	}
}
