package org.cynovik.sgf.cmd;

import org.cynovik.cmd.AbstractCommand;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;

/**
 * The coomand removing existing {@link GameTree}.
 * 
 * <p>{@link Node Nodes} of sub-removing {@link GameTree} will be merged
 * into upper path {@link GameTree} if one child left. Otherwise there is
 * no merging, just became single top {@link GameTree}.
 */
public class RemoveGameTree extends AbstractCommand {

    private final GameTree parent_;
    private final GameTree target_;
    /**
     * Set by execute and cleared by undo; they hold meaning only between the two.
     */
    private GameTree[] children_;
    private Node extensionPoint_;

    /**
     * Constructs the command object.
     * 
     * <p>Both arguments must not be null and parent must have
     * the sequence which contains target_.
     * 
     * @param parent
     * @param target
     */
    public RemoveGameTree(GameTree parent, GameTree target) {
        ArgumentChecker.throwIfNull(parent, target);

        if (!parent.containsDirectly(target))
            throw new IllegalArgumentException(target + " is not a child of " + parent);

        parent_ = parent;
        target_ = target;
        children_ = null;
        extensionPoint_ = null;
    }

    /*
     * @see org.cynovik.cmd.AbstractCommand#executeCommand()
     */
    protected void executeCommand() {
        // The children are taken in order before removal, so undo can restore the original branch
        // order.
        children_ = parent_.getChildren();
        parent_.removeGameTree(target_);

        GameTree[] gts = parent_.getChildren();
        // Only when exactly one child is left are its nodes and children merged into the parent.
        if (gts.length != 1) {
            // No single child left, so nothing is merged.
            extensionPoint_ = null;
        } else {
            GameTree child = gts[0];
            // The last node before merging marks the join. Parent A,B with surviving child C,D
            // becomes A,B,C,D with join point B.
            extensionPoint_ = parent_.getSequence().getLast();

            for (Node node : child.getSequence()) {
                parent_.getSequence().addLast(node);
            }
            parent_.clearGameTree();
            for (GameTree gt : child.getChildren()) {
                parent_.addGameTree(gt);
            }
        }
    }

    /*
     * @see org.cynovik.cmd.AbstractCommand#undoCommand()
     */
    protected void undoCommand() {
        if (extensionPoint_ != null) {
            // rollback tree merging.

            Node node = parent_.getSequence().getLast();
            while (node != extensionPoint_) {
                // This pops every merged node, including the join point, which the next line
                // re-appends.
                node = parent_.getSequence().removeLast();
            }
            parent_.getSequence().addLast(node);

            // The surviving child is whichever of the first two snapshot children is not target_.
            // It gets back the grandchildren that were lifted into the parent.
            GameTree original = (children_[0] == target_) ? children_[1] : children_[0];
            GameTree[] gts = parent_.getChildren();
            for (GameTree gt : gts) {
                original.addGameTree(gt);
            }
            extensionPoint_ = null;
        }
        // The parent's children are restored from the snapshot, in their original order.
        parent_.clearGameTree();
        for (int i = 0; i < children_.length; i++) {
            parent_.addGameTree(children_[i]);
        }
        children_ = null;
    }
}

/*
 * Local Variables
 * mode: java
 * tab-width: 4
 * End:
 */
