/*
 * Undoable command that attaches one game tree to another, choosing how at execute time. If the
 * target already has children, the child is added as one more child tree. Otherwise the child's
 * nodes are appended to the target's own sequence and the child's subtrees are re-added under the
 * target. The flag and the target's former last node record which path ran, so undoCommand can
 * reverse exactly that path.
 */
package org.cynovik.sgf.cmd;

import org.cynovik.cmd.AbstractCommand;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Sequence;

/**
 * an user adds a new gameTree.
 * 
 * <pre>
 * | o      <- resultGameTree
 * |
 * | o - x  <- childGameTree
 * |
 * | o      <- targetGameTree
 * </pre>
 */
public class AddGameTree extends AbstractCommand {

    private final GameTree target_;
    private final GameTree child_;
    private Node additionPoint_;
    private boolean appendAsSequence_;

    /**
     * constructor.
     * 
     * @param target in first, it is called as targetGameTree.<br>
     *            in last, it is called as resultGameTree.
     * @param child it is called as childGameTree
     */
    public AddGameTree(final GameTree target, final GameTree child) {
        ArgumentChecker.throwIfNull(target, child);
        target_ = target;
        child_ = child;
        additionPoint_ = null;
    }

    @Override
    protected void executeCommand() {
        // A target that already branches only takes the child as another child tree, so undo just
        // has to remove that child.
        if (0 < target_.getChildren().length) {
            target_.addGameTree(child_);
            appendAsSequence_ = false;
        } else {
            final Sequence sequence = target_.getSequence();
            appendAsSequence_ = true;
            final Node addition = sequence.getLast();
            additionPoint_ = addition;
            for (final Node node : child_.getSequence()) {
                target_.getSequence().addLast(node);
            }
            for (final GameTree tree : child_.getChildren()) {
                target_.addGameTree(tree);
            }
        }
    }

    @Override
    protected void undoCommand() {
        if (!appendAsSequence_) {
            target_.removeGameTree(child_);
        } else {
            // Nodes are popped until the recorded former last node comes off, which removes that
            // node as well, so it is pushed back below; e.g. target a,b plus child c,d pops d, c,
            // b and then re-adds b.
            Node node = target_.getSequence().removeLast();
            while (node != additionPoint_) {
                node = target_.getSequence().removeLast();
            }
            if (additionPoint_ != null) {
                target_.getSequence().addLast(node);
            }
            for (final GameTree tree : target_.getChildren()) {
                child_.addGameTree(tree);
            }
            additionPoint_ = null;
        }
    }
}
