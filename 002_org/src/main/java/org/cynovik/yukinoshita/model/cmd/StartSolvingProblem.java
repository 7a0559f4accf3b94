/*
 * Moves the current node to the one just before the first move. The node list itself is never
 * changed, so undo relies only on the undone index recorded in the constructor.
 */
package org.cynovik.yukinoshita.model.cmd;

import java.util.EnumSet;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.model.RgtProxy;

/**
 * 問題を解き始めるコマンドです。<br>
 * このコマンドは、初手の直前のノードに現局面を移動します。<br>
 * （着手がない場合には実行してもなにも起きません）
 */
public class StartSolvingProblem extends NodeListCommand {
	private static final Message LB_NAME = new Message(StartSolvingProblem.class, "lbName");
	private final RgtProxy rgtProxy_;


	public StartSolvingProblem(RgtProxy rgtProxy) {
		ArgumentChecker.throwIfNull(rgtProxy);
		rgtProxy_ = rgtProxy;
		// Captured at construction, not at execute, so it reflects the position when the command
		// was created.
		setUndoneNodeIndex(rgtProxy_.getCurrentNodeIndex());
		setDisplayName(LB_NAME.get());
	}


	@Override
	protected void executeNodeListCommand() {
		NodeList nodeList = rgtProxy_.getNodeList();
		for (int i = 0; i < rgtProxy_.getNodeList().size(); ++i) {
			// Example: if the first node with a move color is index 3, index 2 is selected; if it
			// is index 0, index 0 is kept. With no move, nothing is selected and the executed
			// index stays unset.
			if (nodeList.getNodeView(i).getMove().getColor() != null) {
				int selectIndex = (0 != i ? i - 1 : 0);
				setExecutedNodeIndex(selectIndex);
				rgtProxy_.setNodeIndex(selectIndex);
				return;
			}
		}
	}


	@Override
	protected void undoNodeListCommand() {
		// nothing to undo
	}


	@Override
	public EnumSet<ModelInfluence> getInfluence() {
		return EnumSet.of(ModelInfluence.NODE_CURRENT);
	}
}
