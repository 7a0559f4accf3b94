package org.cynovik.sgf.cmd;

import org.cynovik.cmd.AbstractCommand;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Sequence;

/**
 * This command object inserts {@link Node} into existing
 * {@link GameTree}.
 * 
 * <p>The new node will be inserted at the specified insert point
 * of the sequence.
 * 
 * <p>The newly inserted node is not contained by sub-{@link GameTree}.
 * In other word, all descendants of the inserting node will be stays.
 */
public class InsertNode extends AbstractCommand {

    private final GameTree tree_;
    private final Node insertPoint_;
    private final Node newNode_;

    /**
     * Constructs the command object.
     * 
     * <p>Arguments must not be null, and source{@link GameTree} must
     * contains {@link Sequence} object which contains insertPoint.
     * 
     * <p>Parameter forms following structure.
     * <pre>
     * (source or self) --> [Node1] --> [Node2] --> (insertPoint) --> ...
     * </pre>
     * 
     * @param source new child of this
     * @param insertPoint place to insert new node
     * @param newNode the new node to insert
     */
    public InsertNode(GameTree source, Node insertPoint, Node newNode) {
        ArgumentChecker.throwIfNull(source, insertPoint, newNode);
        // Containment is checked once, by identity, at construction. Execute does not check it
        // again.
        if (!contain(source.getSequence(), insertPoint)) {
            throw new IllegalArgumentException("insertPoint doesn't contain tree!");
        }
        tree_ = source;
        insertPoint_ = insertPoint;
        newNode_ = newNode;
    }


    private boolean contain(Sequence sequence, Node b) {
        ArgumentChecker.throwIfNull(sequence, b);
        for (Node n : sequence) {
            // Identity, not equals: two equal nodes in one sequence stay distinct.
            if (n == b)
                return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see org.cynovik.cmd.AbstractCommand#executeCommand()
     */
    protected void executeCommand() {
        // The node goes into the same sequence, so no sub-tree is created and the tree's children
        // stay attached after the last node. It lands before insertPoint_, the same way
        // RemoveNode's undo reinserts a node before its follower.
        tree_.getSequence().insert(newNode_, insertPoint_);
    }

    /* (non-Javadoc)
     * @see org.cynovik.cmd.AbstractCommand#undoCommand()
     */
    protected void undoCommand() {
        /*
         * Always removing inserted node will not break
         * parent-child relationship. Because newNode is always inserted
         * in the middle of sequence.
         */
        tree_.getSequence().remove(newNode_);
    }
}

/*
 * Local Variables
 * mode: java
 * tab-width: 4
 * End:
 */
