/*
 * Command that inserts a new node at the current position of a given node list, both in the game
 * tree and in the list. Unlike the other node-list commands here, it fixes everything in the
 * constructor. The insert point, target tree, sgf insert command and both indices are all taken
 * from the position at construction time.
 */
package org.cynovik.yukinoshita.model.cmd;

import java.util.EnumSet;

import org.cynovik.cmd.Command;
import org.cynovik.ml.Message;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeListEditor;
import org.cynovik.yukinoshita.model.NodeEntity;

/**
 * ノードの挿入を表すコマンドです。
 */
public class InsertNode extends NodeListCommand {
  private static final Message LB_NAME = new Message(InsertNode.class, "lbName");
  private final Command sgfCommand_;
  private final GameTree targetTree_;
  private final NodeListEditor nodeList_;
  private final NodeEntity insertPoint_;
  private final Node newNode_;
  /**
   * Entry created by execute; undo removes this same entry.
   */
  private NodeEntity newNodeView_;

  /**
   * コンストラクタです。
   * @param nodeList 挿入対象のノードリスト。
   * @param newNode 挿入する新しいノード。
   */
  public InsertNode(NodeListEditor nodeList, Node newNode) {
    ArgumentChecker.throwIfNull(nodeList, newNode);
    nodeList_ = nodeList;
    insertPoint_ = nodeList_.getPosition();
    newNode_ = newNode;
    targetTree_ = insertPoint_.getNodeTree().getGameTree();
    Node insertNode = insertPoint_.getNode();
    sgfCommand_ = new org.cynovik.sgf.cmd.InsertNode(targetTree_, insertNode, newNode_);
    setDisplayName(LB_NAME.get());
    // Both indices are the position index at construction time.
    setExecutedNodeIndex(nodeList.getPositionIndex());
    setUndoneNodeIndex(nodeList.getPositionIndex());
  }

  @Override
  protected void executeNodeListCommand() {
    // setup is not overridden, so this runs without setNodeListEditor and uses the list given to
    // the constructor.
    sgfCommand_.execute();
    newNodeView_ = nodeList_.insert(newNode_, targetTree_, insertPoint_);
  }

  @Override
  protected void undoNodeListCommand() {
    // Undo reverses execute: the tree is restored before the list entry is removed.
    sgfCommand_.undo();
    nodeList_.remove(newNodeView_);
  }

  @Override
  public EnumSet<ModelInfluence> getInfluence() {
    return EnumSet.of(ModelInfluence.NODE_CURRENT);
  }
}
