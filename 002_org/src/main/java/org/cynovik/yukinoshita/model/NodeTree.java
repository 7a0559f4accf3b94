package org.cynovik.yukinoshita.model;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.Sgfs;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.type.Style;

/**
 * The place of one node in the SGF tree.
 * 
 * <p>
 * Children style (ST 0, 2, or no ST): the variations are the child trees, shown at the last node
 * of a sequence. Sibling style (ST 1, 3): the variations are the sibling trees, shown at the
 * first node of a sequence.
 * </p>
 */
public class NodeTree {
    private final Node node_;
    private final GameTree gameTree_;

    public NodeTree(Node node, GameTree tree) {
        ArgumentChecker.throwIfNull(node, tree);
        node_ = node;
        gameTree_ = tree;
    }

    /**
     * @return the tree whose sequence holds the node
     */
    public GameTree getGameTree() {
        return gameTree_;
    }

    public GameTree getParentGameTree() {
        return gameTree_.getParent();
    }

    public RootGameTree getRootGameTree() {
        return (RootGameTree) Sgfs.getRoot(gameTree_);
    }

    public SgfSize getSize() {
        return getRootGameTree().getSize();
    }

    public int getVariationSize() {
        return getVariation().length;
    }

    /**
     * @return the variations shown at the node, empty when there is no branch
     */
    public GameTree[] getVariation() {
        if (isChildrenStyle()) {
            if (isLastNode()) {
                return gameTree_.getChildren();
            }
        } else if (gameTree_.getSequence().getFirst() == node_ && getParentGameTree() != null) {
            return getParentGameTree().getChildren();
        }
        return new GameTree[0];
    }

    public boolean isChildrenStyle() {
        Style style = getRootGameTree().getStyle();
        return !Style.SIBLINGS.equals(style) && !Style.SIBLINGS_WITH_MARKUP.equals(style);
    }

    /**
     * @return true if the node is the last of its sequence
     */
    public boolean isLastNode() {
        return gameTree_.getSequence().getLast() == node_;
    }
}
