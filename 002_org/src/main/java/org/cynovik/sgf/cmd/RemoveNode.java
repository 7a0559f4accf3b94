package org.cynovik.sgf.cmd;

import java.util.Iterator;

import org.cynovik.cmd.AbstractCommand;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.Sequence;

/**
 * This command object removes {@link Node} form existing
 * node sequence.
 * 
 * <p>Removing the last node of a {@link GameTree} without child
 * trees is delegated to {@link RemoveLastNode}.
 * 
 * <p>If the node sequence becomes empty, the child trees of the
 * {@link GameTree} are moved to its parent.
 */
public class RemoveNode extends AbstractCommand {

    private final GameTree parent_;
    private final GameTree gameTree_;
    private final Node target_;
    private final Node insertPoint_;
    private final GameTree[] children_;
    private final GameTree[] siblings_;
    private final RemoveLastNode removeLastNode_;

    /**
     * Constructs the command object.
     * 
     * <p>All arguments must not be null.
     * <p>Target of removing must be contained by sequence
     * of sourceTree.
     * 
     * @param sourceTree include removing node
     * @param removeTarget node to remove
     * @throws IllegalArgumentException if sequence does't contain target
     */
    public RemoveNode(GameTree sourceTree, Node removeTarget) {
        ArgumentChecker.throwIfNull(sourceTree, removeTarget);

        gameTree_ = sourceTree;
        // parent_ is used only when the target is the sole node of the sequence.
        parent_ = gameTree_.getParent();
        Sequence sequence = gameTree_.getSequence();

        /*
         * The only node of a root tree with branches
         * cannot be removed.
         */
        if ((gameTree_ instanceof RootGameTree)
                && sequence.size() == 1
                && 1 <= gameTree_.getChildrenSize())
            throw new IllegalArgumentException("Bad argument, can't remove root sequence.");

        target_ = removeTarget;

        // Finds the target by identity and remembers the node after it. Undo reinserts before that
        // node, or appends when the target was last.
        Iterator it = sequence.iterator();
        boolean b = false;
        Node insertPoint = null;
        while (it.hasNext()) {
            Node n = (Node) it.next();
            if (n == target_) {
                if (it.hasNext()) {
                    insertPoint = (Node) it.next();
                }
                b = true;
                break;
            }
        }
        insertPoint_ = insertPoint;

        if (!b) {
            throw new IllegalArgumentException(
                    "Can't find target node(" + target_ + ") in the sequence (" + sequence + ')');
        }

        // Child and sibling snapshots are taken only for a one-node sequence, because only then
        // does execute reshape the trees.
        if (sequence.size() == 1) {
            children_ = sourceTree.getChildren();
            siblings_ = (parent_ != null) ? parent_.getChildren() : null;
        } else {
            children_ = null;
            siblings_ = null;
        }

        // The last node of a tree without children is delegated, and both execute and undo then go
        // through that command.
        if (gameTree_.getSequence().getLast() == target_ && 0 == gameTree_.getChildrenSize()) {
            removeLastNode_ = new RemoveLastNode(gameTree_);
        } else {
            removeLastNode_ = null;
        }
    }

    /*
     * @see org.cynovik.cmd.AbstractCommand#executeCommand()
     */
    protected void executeCommand() {
        if (removeLastNode_ != null) {
            removeLastNode_.execute();
            return;
        }
        Sequence sequence = gameTree_.getSequence();
        sequence.remove(target_);

        /*
         * Handle following cases
         *      A --> (B --> C --> D) --x--> E
         *       or
         *      (A --> ... --> B --> C) --x--> D
         */
        if (0 != sequence.size()) // Simple removing
            return;

        // Merging parent with child
        parent_.removeGameTree(gameTree_);
        // Each child is detached from gameTree_ before it is added to the parent, and it lands
        // after the existing siblings.
        for (int i = 0; i < children_.length; ++i) {
            GameTree child = children_[i];
            gameTree_.removeGameTree(child);
            parent_.addGameTree(child);
        }
    }

    /*
     * @see org.cynovik.cmd.AbstractCommand#undoCommand()
     */
    protected void undoCommand() {
        if (removeLastNode_ != null) {
            removeLastNode_.undo();
            return;
        }
        Sequence sequence = gameTree_.getSequence();
        if (insertPoint_ != null) {
            sequence.insert(target_, insertPoint_);
        } else {
            sequence.addLast(target_);
        }

        // A size of 1 after reinsertion means the sequence had been emptied and the trees were
        // merged.
        if (sequence.size() != 1) // undoing simple removing
            return;

        // Everything is removed and re-added so the parent's children return in snapshot order,
        // with gameTree_ back in its place, and the lifted children return under gameTree_.
        for (int i = 0; i < siblings_.length; i++) // temporary remove parent siblings
            parent_.removeGameTree(siblings_[i]);
        for (int i = 0; i < children_.length; i++) // temporary remove parent's child
            parent_.removeGameTree(children_[i]);
        for (int i = 0; i < siblings_.length; i++) // restore parent's sibling
            parent_.addGameTree(siblings_[i]);
        for (int i = 0; i < children_.length; i++) // restore gameTree's child
            gameTree_.addGameTree(children_[i]);
    }
}

/*
 * Local Variables
 * mode: java
 * tab-width: 4
 * End:
 */
