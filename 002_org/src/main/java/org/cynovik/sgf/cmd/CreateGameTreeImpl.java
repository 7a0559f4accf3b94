package org.cynovik.sgf.cmd;

import java.util.Iterator;

import org.cynovik.cmd.AbstractCommand;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;

/**
 * The command object creating new (empty) {@link GameTree} form
 * existing one.
 * 
 * <p>This command object make a {@link GameTree} into branch of
 * existing single {@link GameTree}. The newlly created side of branch
 * is called sub-tree. Subideary created side of branch
 * is called main-sequence.
 * 
 * <p>The {@link Node} between main-sequence and sub-tree is called
 * extensionPoint.
 */
class CreateGameTreeImpl extends AbstractCommand {

    private final GameTree parent_;
    private final Node extensionPoint_;
    private final GameTree child_;

    private final GameTree mainstream_;

    /**
     * Creates the command object.
     * 
     * <p>Arguments must not be null.
     * 
     * @param originalGameTree
     * @param extensionPoint a node in originalGameTree
     * @param child
     */
    CreateGameTreeImpl(GameTree originalGameTree, Node extensionPoint, GameTree child) {
        ArgumentChecker.throwIfNull(originalGameTree, extensionPoint, child);
        parent_ = originalGameTree;
        extensionPoint_ = extensionPoint;
        child_ = child;

        // Created once and reused. Undo empties it again, so a later execute starts from an empty
        // tree.
        mainstream_ = new GameTree();
    }

    protected void executeCommand() {
        // Pops nodes back to the extension point, compared by identity. addFirst keeps their
        // order: sequence A,B,C,D with extension point B leaves A,B in the parent and C,D in
        // mainstream_.
        Node node = parent_.getSequence().removeLast();
        while (node != extensionPoint_) {
            mainstream_.getSequence().addFirst(node);
            node = parent_.getSequence().removeLast();
        }
        // The last removeLast popped the extension point itself, so it goes back to end the
        // parent's sequence.
        parent_.getSequence().addLast(node);

        // The parent's former children move under mainstream_ before the parent is cleared, so
        // they hang below the main sequence.
        GameTree[] children = parent_.getChildren();
        for (int i = 0; i < children.length; i++) {
            mainstream_.addGameTree(children[i]);
        }

        parent_.clearGameTree();
        // mainstream_ is added before child_, so the existing line stays the first branch.
        parent_.addGameTree(mainstream_);
        parent_.addGameTree(child_);
    }

    protected void undoCommand() {
        // Undo appends the moved nodes back in order, then returns mainstream_'s children to the
        // parent and empties mainstream_ for a later execute.
        Iterator it = mainstream_.getSequence().iterator();
        while (it.hasNext()) {
            Node node = (Node) it.next();
            parent_.getSequence().addLast(node);
        }
        parent_.clearGameTree();
        GameTree[] children = mainstream_.getChildren();
        for (int i = 0; i < children.length; i++) {
            parent_.addGameTree(children[i]);
        }
        mainstream_.clearGameTree();
        mainstream_.getSequence().clear();
    }


}

/*
 * Local Variables
 * mode: java
 * tab-width: 4
 * End:
 */
