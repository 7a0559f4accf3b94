/*
 * Undoable command that appends a node to the end of a game tree's sequence, and on undo removes
 * the last node, which must equal that node.
 */
package org.cynovik.sgf.cmd;

import org.cynovik.cmd.AbstractCommand;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;

public class AddNode extends AbstractCommand {

    private final GameTree tree_;
    private final Node newNode_;

    public AddNode(GameTree tree, Node newNode) {
        // Rejecting nulls here means execute and undo never have to check for them.
        if (tree == null || newNode == null)
            throw new NullPointerException(
                    "Arguments must not be null. tree = " + tree + " newNode = " + newNode);
        tree_ = tree;
        newNode_ = newNode;
    }

    protected void executeCommand() {
        tree_.getSequence().addLast(newNode_);
    }

    protected void undoCommand() {
        Node lastNode = tree_.getSequence().removeLast();
        // A last node that is not equal to the added one means the sequence changed after execute,
        // so undo throws.
        if (!newNode_.equals(lastNode))
            throw new IllegalStateException("Cannot remove addition node. lastNode = " + lastNode + "additionNode = " + newNode_);
    }

}
