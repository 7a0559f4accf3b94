/*
 * Switches which variation is selected at the editor's current node and rebuilds the tail of the
 * editor's node list so it follows the new branch. setup records the position once.
 * executeNodeListCommand checks the index, remembers the old selection and picks a helper by tree
 * style. In children style the variations are children of the node's own game tree; in sibling
 * style they are children of its parent game tree, so the target node itself is swapped. The inner
 * helpers share targetNode_, lastIndex_ and removedChain_ with the outer command, so execute must
 * run before undo.
 */
package org.cynovik.yukinoshita.model.cmd;

import java.util.EnumSet;
import java.util.LinkedList;

import org.cynovik.cmd.AbstractCommand;
import org.cynovik.cmd.Command;
import org.cynovik.ml.Message;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.yukinoshita.model.NodeEntity;
import org.cynovik.yukinoshita.model.NodeListEditor;
import org.cynovik.yukinoshita.sound.SoundEffect;

public class SelectVariation extends NodeListCommand {
	private static final Message LB_NAME = new Message(SelectVariation.class, "lbName");

	private final int newVariationIndex_;
	private NodeEntity targetNode_;
	/**
	 * -1 until setup has run; setup treats any non-negative value as already prepared.
	 */
	private int targetPosition_;
	private int lastIndex_;
	/**
	 * Nodes cut from the list's tail on execute, kept in their original order so undo can append
	 * them back as they were.
	 */
	private LinkedList<NodeEntity> removedChain_;
	private Command commandImpl_;
	private final boolean playSound_;


	public SelectVariation(int newIndex) {
		this(newIndex, false);
	}


	/**
	 * Only the lower bound can be checked here; the upper bound depends on the variation count,
	 * which is read at execute.
	 */
	public SelectVariation(int newIndex, boolean playSound) {
		if (newIndex < 0) {
			throw new IllegalArgumentException("newIndex must not be negative number: newIndex = " + newIndex);
		}
		newVariationIndex_ = newIndex;
		targetPosition_ = -1;
		commandImpl_ = null;
		removedChain_ = null;
		playSound_ = playSound;
	}


	@Override
	protected boolean setup() {
		// Later setup calls keep the position recorded the first time, so a redo works on the same
		// node.
		if (0 <= targetPosition_) {
			return true;
		}
		NodeListEditor editor = getNodeListEditor();
		if (editor == null) {
			return false;
		}

		targetPosition_ = editor.getPositionIndex();
		setDisplayName(LB_NAME.get());

		// Both indices are the starting position, so the displayed node stays where it was on
		// execute and undo.
		setExecutedNodeIndex(editor.getPositionIndex());
		setUndoneNodeIndex(editor.getPositionIndex());
		return true;
	}


	@Override
	protected void executeNodeListCommand() {
		targetNode_ = getNodeListEditor().get(targetPosition_);
		// The upper bound is exclusive: with 3 variations, indices 0 to 2 pass and 3 throws.
		if (newVariationIndex_ < 0 || targetNode_.getNodeTree().getVariationSize() <= newVariationIndex_) {
			throw new IndexOutOfBoundsException("A new index is " + newVariationIndex_ + " but target.size is " + targetNode_.getNodeTree().getVariationSize() + ".");
		}
		// Read before any change so undo can restore the previous selection.
		lastIndex_ = targetNode_.getSelectedVariationIndex();
		if (targetNode_.getNodeTree().isChildrenStyle()) {
			commandImpl_ = new SelectVariationAsChildren();
		}
		else {
			commandImpl_ = new SelectVariationAsSibling();
		}
		// Selecting the index already selected changes nothing, and undo tests the same condition,
		// so a helper is never undone without having run.
		if (newVariationIndex_ == lastIndex_) {
			return;
		}
		commandImpl_.execute();
	}


	@Override
	protected void undoNodeListCommand() {
		if (newVariationIndex_ == lastIndex_) {
			return;
		}
		commandImpl_.undo();
	}


	@Override
	public EnumSet<ModelInfluence> getInfluence() {
		return EnumSet.of(ModelInfluence.NODE_DOWNWARD, ModelInfluence.NODE_CURRENT);
	}


	private class SelectVariationAsChildren extends AbstractCommand {
		public SelectVariationAsChildren() {
		}


		@Override
		protected void executeCommand() {
			assert targetNode_.getNodeTree().isChildrenStyle() : "Sibling style must not user this class.";
			removedChain_ = new LinkedList<NodeEntity>();
			NodeEntity last = null;

			// Pops nodes until the target comes off, collecting the rest at the front of
			// removedChain_ to keep their order; the target is then pushed back.
			last = getNodeListEditor().removeLast();
			while (!last.equals(targetNode_)) {
				removedChain_.addFirst(last);
				last = getNodeListEditor().removeLast();
			}
			getNodeListEditor().addLast(last);

			targetNode_.setSelectedVariationIndex(newVariationIndex_);
			GameTree gt = targetNode_.getNodeTree().getGameTree();
			// Only the first node of the chosen branch is appended. Example: list [r,a,t,x,y] with
			// target t leaves removedChain_ = [x,y] and the list [r,a,t,c], c being the new child.
			getNodeListEditor().addLast(gt.getChild(newVariationIndex_));
		}


		@Override
		protected void undoCommand() {
			assert targetNode_.getNodeTree().isChildrenStyle() : "Sibling style must not user this class.";
			targetNode_.setSelectedVariationIndex(lastIndex_);

			// Truncates back to the target, then re-appends the saved chain, restoring
			// [r,a,t,x,y].
			NodeEntity last = getNodeListEditor().removeLast();
			while (!last.equals(targetNode_)) {
				last = getNodeListEditor().removeLast();
			}
			getNodeListEditor().addLast(last);
			getNodeListEditor().addLast(removedChain_.toArray(new NodeEntity[removedChain_.size()]));
			removedChain_ = null;
		}
	}


	private class SelectVariationAsSibling extends AbstractCommand {
		/**
		 * The node just before the target, used on undo to find where to cut; null when the target
		 * was at index 0.
		 */
		private NodeEntity unchangedLastNode_;


		public SelectVariationAsSibling() {
		}


		@Override
		protected void executeCommand() {
			assert targetNode_.getNodeTree().isChildrenStyle() == false : "Children style must not user this class.";
			removedChain_ = new LinkedList<NodeEntity>();
			NodeEntity last = null;

			// Unlike the children helper, the target itself stays removed, because a sibling from
			// the parent game tree replaces it; the size check ends the loop when the list runs
			// empty.
			last = getNodeListEditor().removeLast();
			while (!last.equals(targetNode_)) {
				removedChain_.addFirst(last);
				if (getNodeListEditor().size() == 0) {
					break;
				}
				last = getNodeListEditor().removeLast();
			}

			// The new node goes where the target was, so this size is its index.
			final int index = getNodeListEditor().size();
			if (index != 0) {
				unchangedLastNode_ = getNodeListEditor().getLast();
			}
			else {
				unchangedLastNode_ = null;
			}
			GameTree gt = targetNode_.getNodeTree().getParentGameTree();
			getNodeListEditor().addLast(gt.getChild(newVariationIndex_));
			// The selection index is set on the newly added node, while undo restores lastIndex_
			// on targetNode_.
			getNodeListEditor().get(index).setSelectedVariationIndex(newVariationIndex_);

			final SgfPoint point = getNodeListEditor().get(index).getMove().getPoint();
			// The move sound plays only when requested and the new node's move point lies on the
			// board.
			if (playSound_ && point != null && SgfPointType.IN.equals(point.condition())) {
				SoundEffect.MOVE.play();
			}
		}


		@Override
		protected void undoCommand() {
			assert targetNode_.getNodeTree().isChildrenStyle() == false : "Children style must not user this class.";
			// Example: [r,p,t,x] with target t became [r,p,n]; undo pops n and p, pushes p back,
			// then t and x, giving [r,p,t,x].
			NodeEntity last = getNodeListEditor().removeLast();
			while (!last.equals(unchangedLastNode_) && getNodeListEditor().size() != 0) {
				last = getNodeListEditor().removeLast();
			}
			if (unchangedLastNode_ != null) {
				getNodeListEditor().addLast(unchangedLastNode_);
			}
			targetNode_.setSelectedVariationIndex(lastIndex_);
			getNodeListEditor().addLast(targetNode_);
			getNodeListEditor().addLast(removedChain_.toArray(new NodeEntity[removedChain_.size()]));
			removedChain_ = null;
			unchangedLastNode_ = null;
		}
	}
}
