/*
 * Removes the last node of the displayed line from its game tree. execute drops the last entity,
 * runs the tree removal, and then lengthens the line with whatever now follows the previous
 * entity's node in its tree. undo trims back to that previous entity, reverses the removal,
 * restores the saved variation choice and appends the removed entity again.
 */
package org.cynovik.yukinoshita.model.cmd;

import java.util.EnumSet;

import org.cynovik.ml.Message;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.yukinoshita.model.NodeEntity;
import org.cynovik.yukinoshita.model.NodeListEditor;

/**
 * 選択中の木の最終局面のノードを削除するコマンドです。<br>
 * 削除で木が空になり、分岐が残る場合は、残った変化を辿って選択中の木を作り直します。
 */
public class RemoveLastNode extends NodeListCommand {
	private static final Message LB_NAME = new Message(RemoveLastNode.class, "lbName");

	private org.cynovik.sgf.cmd.RemoveLastNode sgfCommand_;
	private NodeEntity removed_;
	private NodeEntity previous_;
	private int previousVariationIndex_;


	public RemoveLastNode() {
		setDisplayName(LB_NAME.get());
	}


	@Override
	protected boolean setup() {
		if (sgfCommand_ != null) {
			return true;
		}
		NodeListEditor editor = getNodeListEditor();
		// With fewer than two entities there is no previous entity to fall back to, so the command
		// is refused.
		if (editor == null || editor.size() < 2) {
			return false;
		}
		removed_ = editor.getLast();
		previous_ = editor.get(editor.size() - 2);
		sgfCommand_ = new org.cynovik.sgf.cmd.RemoveLastNode(removed_.getNodeTree().getGameTree());
		setExecutedNodeIndex(editor.size() - 2);
		setUndoneNodeIndex(editor.size() - 1);
		return true;
	}


	@Override
	protected void executeNodeListCommand() {
		NodeListEditor editor = getNodeListEditor();
		// Saved before the tree changes, because updateVariationIndex may alter it and undo must
		// put back the old value.
		previousVariationIndex_ = previous_.getSelectedVariationIndex();
		editor.removeLast();
		sgfCommand_.execute();
		previous_.updateVariationIndex();
		// The nodes merged into the previous node's sequence and its first variation continue
		// the line.
		GameTree gt = previous_.getNodeTree().getGameTree();
		boolean after = false;
		for (Node node : gt.getSequence()) {
			if (after) {
				editor.addLast(node, gt);
			}
			// The flag is set after the check, so only the nodes strictly after the previous node
			// are appended.
			after |= (node == previous_.getNode());
		}
		if (0 < gt.getChildrenSize()) {
			editor.addLast(gt.getChild(0));
		}
	}


	@Override
	protected void undoNodeListCommand() {
		NodeListEditor editor = getNodeListEditor();
		while (editor.getLast() != previous_) {
			editor.removeLast();
		}
		sgfCommand_.undo();
		previous_.setSelectedVariationIndex(previousVariationIndex_);
		editor.addLast(removed_);
	}


	@Override
	public EnumSet<ModelInfluence> getInfluence() {
		return EnumSet.of(ModelInfluence.NODE_DOWNWARD, ModelInfluence.NODE_CURRENT);
	}
}
