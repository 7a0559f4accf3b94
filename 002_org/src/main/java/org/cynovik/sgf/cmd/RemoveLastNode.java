/*
 * Undoable command that pops the final node of a childless game tree. When that leaves the
 * sequence empty and the tree has a parent, it also detaches the tree through a nested
 * RemoveGameTree. Undo appends the node back first and then undoes the nested removal.
 */
package org.cynovik.sgf.cmd;

import org.cynovik.cmd.AbstractCommand;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;

/**
 * remove a last node.
 */
public class RemoveLastNode extends AbstractCommand {

    private final GameTree target_;
    private final GameTree parent_;
    private Node node_;
    private RemoveGameTree removeGameTree_;

    /**
     * constructor.
     * 
     * @param target a target gameTree
     */
    public RemoveLastNode(final GameTree target) {
        if (target == null) {
            throw new NullPointerException("Argument(target) must not be null. ");
        }
        if (target.getChildren().length != 0) {
            throw new IllegalArgumentException("A target must not have any children.");
        }
        target_ = target;
        // The parent is captured here, so execute and undo both use this parent even if the tree's
        // parent changes later.
        parent_ = target_.getParent();
        node_ = null;
        removeGameTree_ = null;
    }

    @Override
    protected void executeCommand() {
        node_ = target_.getSequence().removeLast();
        if (node_ == null) {
            throw new IllegalStateException("Cannot remove the last node. ");
        }
        // A tree with no parent stays in place with an empty sequence instead of being removed.
        if (target_.getSequence().size() == 0 //
                && parent_ != null) {
            removeGameTree_ = new RemoveGameTree(parent_, target_);
            removeGameTree_.execute();
        }
    }

    @Override
    protected void undoCommand() {
        target_.getSequence().addLast(node_);
        if (removeGameTree_ != null) {
            removeGameTree_.undo();
            removeGameTree_ = null;
        }
        node_ = null;
    }
}
