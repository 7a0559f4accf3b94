/*
 * Command that appends one node to the end of the node list and to the game tree of the list's
 * last entry, wrapping the sgf-level AddNode command. setup builds the inner command and the new
 * entry once and caches them, so repeated setup calls reuse them. Execute and undo apply the tree
 * change and the list change in mirrored order.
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
import org.cynovik.yukinoshita.model.NodeTree;

/**
 * ノードの追加コマンドです。
 * <ul>
 *  <li>選択中の木の最終局面に追加します。</li>
 * </ul>
 */
public class AddNode extends NodeListCommand {
  private static final Message
      LB_NAME = new Message(AddNode.class, "lbName");
  private final Node node_;
  private Command sgfCommand_;
  private NodeEntity addNodeEntity_;
  private GameTree gameTree_;

  /**
   * コンストラクタです。
   * @param node ノード
   */
  public AddNode(Node node) {
    ArgumentChecker.throwIfNull(node);
    node_ = node;
    setDisplayName(LB_NAME.get());
  }

  @Override
  protected boolean setup() {
    // A non-null inner command marks setup as already done.
    if (sgfCommand_ != null) {return true;}
    NodeListEditor nodeList = getNodeListEditor();
    if (nodeList == null) {return false;}
    final NodeTree nodeTree = nodeList.getLast().getNodeTree();
    sgfCommand_ = new org.cynovik.sgf.cmd.AddNode(nodeTree.getGameTree(), node_);
    gameTree_ = nodeTree.getGameTree();
    addNodeEntity_ = new NodeEntity(
        node_,
        gameTree_,
        nodeList,
        nodeList.size() == 0 ? null : nodeList.getLast());
    // The new entry will sit at index size after addLast and the previous last entry at size - 1;
    // with 3 entries the executed index is 3 and the undone index is 2.
    setExecutedNodeIndex(nodeList.size());
    setUndoneNodeIndex(nodeList.size() - 1);
    return true;
  }

  @Override
  protected void executeNodeListCommand() {
    sgfCommand_.execute();
    getNodeListEditor().addLast(addNodeEntity_);
  }

  @Override
  protected void undoNodeListCommand() {
    // Undo reverses execute: the tree change is undone before the entry is taken off the list.
    sgfCommand_.undo();
    getNodeListEditor().removeLast();
  }

  @Override
  public EnumSet<ModelInfluence> getInfluence() {
    return EnumSet.of(ModelInfluence.NODE_CURRENT);
  }
}
