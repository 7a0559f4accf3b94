/*
 * Command that adds a one-move variation at the current position. It branches a new game tree off
 * the base node, moves the node list onto the new branch and selects it. On undo it puts back the
 * list entries that followed the base. The move node is built in the constructor, and setup fixes
 * the base entry and indices on its first call; displayName may trigger that setup. Execution
 * saves the tail of the list in lastChain_, which undo needs to rebuild the list.
 */
package org.cynovik.yukinoshita.model.cmd;

import java.util.EnumSet;
import java.util.LinkedList;

import org.cynovik.cmd.Command;
import org.cynovik.ml.Message;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.Sgfs;
import org.cynovik.sgf.cmd.CreateGameTree;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.Stone;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.model.NodeListEditor;
import org.cynovik.yukinoshita.model.NodeEntity;

/**
 * 変化図追加を実行するコマンドです。
 * <ul>
 *  <li>move以外のノードの追加はsupport対象外</li>
 * </ul>
 *
 */
public class AddVariation extends NodeListCommand {
  private static final Message
      LB_NAME = new Message(AddVariation.class, "lbName"),
      LB_NO_MOVE = new Message(AddVariation.class, "lbNoMove");

  /**
   * 実際に追加する変化図です。
   */
  private final GameTree newTree_;

  /**
   * Entries that followed the base before execute, kept in list order; a non-null value marks
   * setup as done.
   */
  private LinkedList<NodeEntity> lastChain_;
  private NodeEntity baseEntity_;
  private Command sgfCommand_;
  private EnumSet<ModelInfluence> influences_;
  /**
   * The base's selected variation before execute, which undo restores.
   */
  private int baseVariationIndex_;

  /**
   * コンストラクタです。
   *
   * @param color 着手の色
   * @param point 着手座標
   */
  public AddVariation(SgfColor color, SgfPoint point) {
    ArgumentChecker.throwIfNull(color, point);
    final Node n = Node.makeMoveNode(color, point);
    GameTree tree = new GameTree();
    tree.getSequence().addFirst(n);
    newTree_ = tree;
    lastChain_ = null;
    baseEntity_ = null;
    sgfCommand_ = null;
    influences_ = null;
  }

  @Override
  protected boolean setup() {
    if (lastChain_ != null) {return true;}
    NodeListEditor nodeList = getNodeListEditor();
    if (nodeList == null) {return false;}
    baseEntity_ = nodeList.getPosition();
    lastChain_ = new LinkedList<>();
    // Children-style trees report the change as affecting the previous variation, others as
    // affecting the current one.
    influences_ = baseEntity_.getNodeTree().isChildrenStyle() ?
        EnumSet.of(ModelInfluence.NODE_PEVIOUS) :
        EnumSet.of(ModelInfluence.NODE_CURRENT);
    // The base sits at the position index, so the first new node lands one past it; position 4
    // gives 5 for both indices.
    setExecutedNodeIndex(nodeList.getPositionIndex() + 1);
    setUndoneNodeIndex(nodeList.getPositionIndex() + 1);
    return true;
  }

  @Override
  public String displayName() {
    // The label is rebuilt on each call; if setup cannot run or the stone is invalid, the no-move
    // label stays.
    composeDisplayName();
    return super.displayName();
  }

  private void composeDisplayName() {
    setDisplayName(LB_NAME.get(LB_NO_MOVE.get()));
    if (newTree_.getSequence().size() == 0) {return;}
    if (!setup()) {return;}
    final Stone stone = Stone.create(newTree_.getSequence().getFirst(), getNodeListEditor().getSize());
    if (!stone.isValid()) {return;}
    final CoordinatesLabelProvider provider = Yukinoshita.context(baseEntity_.getNodeTree().getRootGameTree()).getProvider(CoordinatesLabelProvider.class);
    setDisplayName(LB_NAME.get(stone.getColor().displayName() + ':' + provider.getMoveLabel(stone.getPoint())));
  }

  @Override
  protected void executeNodeListCommand() {
    final NodeListEditor nodeList = getNodeListEditor();
    baseVariationIndex_ = baseEntity_.getSelectedVariationIndex();
    lastChain_.clear();
    // Entries are popped down to and including the base, and those after it are saved in their
    // original order for undo. The base must be in the list. This is done before the tree is
    // split, while the entries still match it.
    NodeEntity current = nodeList.removeLast();
    while (!current.equals(baseEntity_)) {
      lastChain_.addFirst(current);
      current = nodeList.removeLast();
    }
    nodeList.addLast(baseEntity_);
    // Attaches newTree_ as a child of the base node in the base's game tree.
    sgfCommand_ = new CreateGameTree(baseEntity_.getNodeTree().getGameTree(), baseEntity_.getNode(), newTree_);
    sgfCommand_.execute();
    assert Sgfs.getRoot(newTree_) instanceof RootGameTree : "Bad type";
    NodeEntity firstAdded = null;
    // Every node of the new tree is appended after the base, and the first resulting entry is kept
    // for selection.
    for (Node node : newTree_.getSequence()) {
      NodeEntity addedEntity = nodeList.addLast(node, newTree_);
      firstAdded = (firstAdded == null) ? addedEntity : firstAdded;
    }
    // The new tree is the last child, so its index is the child count minus one; with two existing
    // children it becomes 2.
    final int index = baseEntity_.getNodeTree().getGameTree().getChildrenSize() - 1;
    // After the pop loop, current equals the base. A children-style tree selects the variation on
    // it, others on the first added entry.
    if (current.getNodeTree().isChildrenStyle()) {
      current.setSelectedVariationIndex(index);
    } else if (firstAdded != null) {
      firstAdded.setSelectedVariationIndex(index);
    }
  }

  @Override
  protected void undoNodeListCommand() {
    // The added nodes are dropped back to the base, then the saved chain is restored after it,
    // and the tree is joined again (the reverse order of execute).
    NodeEntity current = getNodeListEditor().removeLast();
    while (!current.equals(baseEntity_)) {
      current = getNodeListEditor().removeLast();
    }
    getNodeListEditor().addLast(baseEntity_);
    getNodeListEditor().addLast(lastChain_.toArray(new NodeEntity[lastChain_.size()]));
    sgfCommand_.undo();
    // The base's earlier selection is restored only after the tree has been joined again.
    baseEntity_.setSelectedVariationIndex(baseVariationIndex_);
  }

  @Override
  public EnumSet<ModelInfluence> getInfluence() {
    return influences_;
  }
}
