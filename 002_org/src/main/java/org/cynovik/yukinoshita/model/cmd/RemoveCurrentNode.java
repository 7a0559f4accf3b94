/*
 * Removes the node at the current position from its game tree and from the displayed line, while
 * the entities after it stay in the line. setup fixes the position index and the tree-level
 * removal once. Both execute and undo cut the line from that index, run or reverse the tree
 * command, append entities again, and then reselect variations around the join.
 */
package org.cynovik.yukinoshita.model.cmd;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.cynovik.ml.Message;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.cmd.RemoveNode;
import org.cynovik.yukinoshita.model.NodeEntity;
import org.cynovik.yukinoshita.model.NodeListEditor;
import org.cynovik.yukinoshita.model.NodeTree;

/**
 * 現在局面のノード (最初と最後のノードを除く) を削除するコマンドです。<br>
 * 後続のノードはそのまま選択中の木に残ります。
 */
public class RemoveCurrentNode extends NodeListCommand {
	private static final Message LB_NAME = new Message(RemoveCurrentNode.class, "lbName");

	private RemoveNode sgfCommand_;
	private int index_;
	private List<NodeEntity> chain_;


	public RemoveCurrentNode() {
		setDisplayName(LB_NAME.get());
	}


	/**
	 * Returns true at once when already prepared, so a redo reuses the index and target of the
	 * first run; returns false when no editor is attached.
	 */
	@Override
	protected boolean setup() {
		if (sgfCommand_ != null) {
			return true;
		}
		NodeListEditor editor = getNodeListEditor();
		if (editor == null) {
			return false;
		}
		index_ = editor.getPositionIndex();
		NodeEntity target = editor.getPosition();
		sgfCommand_ = new RemoveNode(target.getNodeTree().getGameTree(), target.getNode());
		// After execution the position moves to the entity before the removed one; after undo it
		// returns to the removed one.
		setExecutedNodeIndex(index_ - 1);
		setUndoneNodeIndex(index_);
		return true;
	}


	@Override
	protected void executeNodeListCommand() {
		NodeListEditor editor = getNodeListEditor();
		// chain_ holds the cut entities with the removed one at position 0, so undo can put back
		// exactly these objects.
		chain_ = cut(editor);
		sgfCommand_.execute();
		// Skipping element 0 drops the removed node's entity, and the rest join directly after
		// index_ - 1.
		editor.addLast(chain_.subList(1, chain_.size()).toArray(new NodeEntity[chain_.size() - 1]));
		follow(editor, index_ - 1, index_);
	}


	@Override
	protected void undoNodeListCommand() {
		NodeListEditor editor = getNodeListEditor();
		// The returned list is discarded, because chain_ from execution already holds every
		// entity, including the removed one.
		cut(editor);
		sgfCommand_.undo();
		editor.addLast(chain_.toArray(new NodeEntity[chain_.size()]));
		// One entity more than in execute is rechecked, since the restored line is one entry
		// longer.
		follow(editor, index_ - 1, index_ + 1);
	}


	/**
	 * Removes the entities from the removal point to the last.
	 */
	private List<NodeEntity> cut(NodeListEditor editor) {
		List<NodeEntity> ret = new ArrayList<NodeEntity>();
		while (index_ < editor.size()) {
			// Inserting at 0 while taking from the end keeps the original order; for example,
			// entries 3, 4, 5 come back as [3, 4, 5].
			ret.add(0, editor.removeLast());
		}
		return ret;
	}


	/**
	 * Sets the selected variation of the entities in the range to the one the line goes through,
	 * as the tree has changed around them.
	 */
	private static void follow(NodeListEditor editor, int from, int to) {
		for (int i = from; i <= to && i < editor.size(); i++) {
			NodeEntity entity = editor.get(i);
			NodeTree nt = entity.getNodeTree();
			GameTree own = nt.getGameTree();
			// In children style the line leaves this entity through a child tree. The variation to
			// select is then the next entity's tree, or null when this entity is the last.
			if (nt.isChildrenStyle()) {
				own = (i + 1 < editor.size()) ? editor.get(i + 1).getNodeTree().getGameTree() : null;
			}
			entity.updateVariationIndex();
			GameTree[] variations = nt.getVariation();
			for (int v = 0; v < variations.length; v++) {
				if (variations[v] == own) {
					entity.setSelectedVariationIndex(v);
				}
			}
		}
	}


	@Override
	public EnumSet<ModelInfluence> getInfluence() {
		return EnumSet.of(ModelInfluence.NODE_DOWNWARD, ModelInfluence.NODE_CURRENT);
	}
}
