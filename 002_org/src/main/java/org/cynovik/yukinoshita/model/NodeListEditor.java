package org.cynovik.yukinoshita.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.yukinoshita.model.board.IgoBoard;
import org.cynovik.yukinoshita.model.board.MarkupIgoBoard;

/**
 * The line of nodes shown for a game: the entities from the root to a leaf, following the selected
 * variations, and the current position in it.
 * 
 * <p>
 * All entities share one board. It is moved to an entity by replaying the entities forward or
 * taking them back, so a board got from an entity is valid only until the next call.
 * </p>
 */
public class NodeListEditor implements NodeList {
    private final RootGameTree root_;
    private final List<NodeEntity> entities_;
    private int position_;
    private MarkupIgoBoard board_;
    /**
     * Index of the entity the board shows; -1 is the empty board before the first node.
     */
    private int boardIndex_;

    /**
     * Builds the line from the root, following the first variation at each branch.
     * 
     * @param root the tree
     */
    public NodeListEditor(RootGameTree root) {
        ArgumentChecker.throwIfNull(root);
        root_ = root;
        entities_ = new ArrayList<NodeEntity>();
        position_ = 0;
        board_ = new MarkupIgoBoard(root_.getSize());
        boardIndex_ = -1;
        if (!root_.getSequence().isEmpty()) {
            addLast(root_);
        }
    }

    public RootGameTree getRoot() {
        return root_;
    }

    public SgfSize getSize() {
        return root_.getSize();
    }

    public int size() {
        return entities_.size();
    }

    public NodeEntity get(int index) {
        return entities_.get(index);
    }

    public NodeEntity getLast() {
        return entities_.get(entities_.size() - 1);
    }

    public int indexOf(NodeEntity entity) {
        return entities_.indexOf(entity);
    }

    public boolean contains(NodeEntity entity) {
        return entities_.contains(entity);
    }

    public int getPositionIndex() {
        return position_;
    }

    public void setPositionIndex(int index) {
        position_ = index;
    }

    public NodeEntity getPosition() {
        return entities_.get(position_);
    }

    public NodeView getNodeView(int index) {
        return entities_.get(index).getNodeView();
    }

    public NodeView getCurrentNodeView() {
        return getNodeView(position_);
    }

    public NodeView getLastNodeView() {
        return getLast().getNodeView();
    }

    /**
     * Appends the entity after the last one.
     */
    public void addLast(NodeEntity entity) {
        ArgumentChecker.throwIfNull(entity);
        entity.setPrevious(entities_.isEmpty() ? null : getLast());
        entities_.add(entity);
    }

    public void addLast(NodeEntity[] entities) {
        ArgumentChecker.throwIfNull((Object) entities);
        for (NodeEntity entity : entities) {
            addLast(entity);
        }
    }

    /**
     * Appends a new entity of the node in the tree.
     * 
     * @return the new entity
     */
    public NodeEntity addLast(Node node, GameTree tree) {
        NodeEntity entity = new NodeEntity(node, tree, this, entities_.isEmpty() ? null : getLast());
        entities_.add(entity);
        return entity;
    }

    /**
     * Appends the nodes of the tree, then of its first child tree and so on down to a leaf.
     */
    public void addLast(GameTree tree) {
        ArgumentChecker.throwIfNull(tree);
        for (GameTree gt = tree; gt != null; gt = (gt.getChildrenSize() == 0) ? null : gt.getChild(0)) {
            for (Node node : gt.getSequence()) {
                addLast(node, gt);
            }
        }
    }

    public NodeEntity removeLast() {
        int index = entities_.size() - 1;
        takeBack(index - 1);
        return entities_.remove(index);
    }

    /**
     * Inserts a new entity of the node before the insert point.
     * 
     * @return the new entity
     */
    public NodeEntity insert(Node newNode, GameTree tree, NodeEntity insertPoint) {
        int index = indexOf(insertPoint);
        if (index == -1) {
            throw new IllegalArgumentException("Not in the list: " + insertPoint);
        }
        takeBack(index - 1);
        NodeEntity entity = new NodeEntity(newNode, tree, this, insertPoint.getPrevious());
        entities_.add(index, entity);
        insertPoint.setPrevious(entity);
        return entity;
    }

    public void remove(NodeEntity entity) {
        int index = indexOf(entity);
        if (index == -1) {
            throw new IllegalArgumentException("Not in the list: " + entity);
        }
        takeBack(index - 1);
        entities_.remove(index);
        if (index < entities_.size()) {
            entities_.get(index).setPrevious(entity.getPrevious());
        }
    }

    /**
     * Moves the shared board to the entity.
     * 
     * @return the shared board; unchanged if the entity is not in the list
     */
    public IgoBoard updateIgoBoard(NodeEntity entity) {
        int index = indexOf(entity);
        if (index == -1) {
            return board_;
        }
        takeBack(index);
        while (boardIndex_ < index) {
            ++boardIndex_;
            entities_.get(boardIndex_).forwardUpdate(boardIndex_ == 0 ? null : entities_.get(boardIndex_ - 1), board_);
        }
        return board_;
    }

    /**
     * The properties of the entity's node have changed: the board is taken back before it.
     */
    public void update(NodeEntity entity) {
        int index = indexOf(entity);
        if (index != -1) {
            takeBack(index - 1);
        }
    }

    /**
     * After property edits. The size and the style change the whole line: the board starts again
     * and the variation indexes are brought in range.
     * 
     * @param ids the edited ids
     * @return true if the whole line was refreshed, false if the caller must update the edited
     *         entity
     */
    public boolean refresh(Set<SgfId> ids) {
        ArgumentChecker.throwIfNull(ids);
        if (!ids.contains(SgfId.SIZE) && !ids.contains(SgfId.STYLE)) {
            return false;
        }
        board_ = new MarkupIgoBoard(getSize());
        boardIndex_ = -1;
        for (NodeEntity entity : entities_) {
            entity.updateVariationIndex();
        }
        return true;
    }

    private void takeBack(int index) {
        while (index < boardIndex_) {
            entities_.get(boardIndex_).backwardUpdate(board_);
            --boardIndex_;
        }
    }
}
