/*
 * Base for undoable commands that edit a NodeListEditor. A subclass supplies the execute and undo
 * steps and reports which model data it affects. Before either step the base runs setup(). The
 * steps record the node index to show afterwards, which RgtProxy's listener reads to move the
 * current position. A command holds no copy of the list, so its editor must be bound before it
 * runs, and it can be bound only once.
 */
package org.cynovik.yukinoshita.model.cmd;

import java.util.EnumSet;

import org.cynovik.cmd.AbstractCommand;
import org.cynovik.lang.NameDisplayable;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeListEditor;

/**
 * {@link NodeListEditor}を変更する抽象コマンドです。
 * <ul>
 *  <li>内部にコピーを持ちません。従って、変更に先立って{@link #setNodeListEditor(NodeListEditor)}を呼び出す必要があります。</li>
 * </ul>
 */
public abstract class NodeListCommand extends AbstractCommand implements NameDisplayable {
  private NodeListEditor nodeListEditor_ = null;
  private String displayName_ = "";
  /**
   * Both indices default to 0, so a command that never sets them leaves the position at node 0
   * after it runs.
   */
  private int executedNodeIndex_ = 0;
  private int undoneNodeIndex_ = 0;

  /**
   * 編集対象のノードリストを返します。
   * @return {@link NodeListEditor}
   */
  public final NodeListEditor getNodeListEditor() {return this.nodeListEditor_;}

  /**
   * 編集対象のノードリストを設定します。
   * @param nodeList NodeList
   */
  public final void setNodeListEditor(NodeListEditor nodeList) {
    ArgumentChecker.throwIfNull(nodeList);
    // Binding the same editor again, as checked by equals, does nothing, while binding a different
    // one after the first throws.
    if (nodeList.equals(this.nodeListEditor_)) {return;}
    if (this.nodeListEditor_ != null) {
      throw new IllegalStateException(
          "nodeListEditor has already set. last: " +
          this.nodeListEditor_ +
          ", now: " +
          nodeList);
    }
    this.nodeListEditor_ = nodeList;
  }

  /**
   * コマンドの表示名を設定します。
   * @param name コマンドの表示名
   */
  public void setDisplayName(String name){
    ArgumentChecker.throwIfNull(name);
    this.displayName_ = name;
  }

  @Override
  public String displayName(){return this.displayName_;}

  /**
   * Executeが終了した時点でのノードインデックスを記録します。
   * @param index ノードインデックス
   */
  protected void setExecutedNodeIndex(int index){
    // Negative indices are rejected, so a recorded index is never below 0.
    ArgumentChecker.throwIfNegative(index);
    this.executedNodeIndex_ = index;
  }

  /**
   * execute終了時のノードインデックスを返します。
   * @return execute終了時のノードインデックス
   */
  public int getExecutedNodeIndex() {return this.executedNodeIndex_;}

  /**
   * Undoが終了した時点でのノードインデックスを記録します。
   * @param index ノードインデックス
   */
  protected void setUndoneNodeIndex(int index){
    ArgumentChecker.throwIfNegative(index);
    this.undoneNodeIndex_ = index;
  }

  /**
   * undo終了時のノードインデックスを返します。
   * @return undo終了時のノードインデックス
   */
  public int getUndoneNodeIndex() {return this.undoneNodeIndex_;}

  /**
   * execute/undo前に呼び出されます。
   * <ul>
   *  <li>{@link #setup()}が失敗すると、execute/undoは例外をスローします。</li>
   * </ul>
   * @return 成功すればtrue。
   */
  protected boolean setup(){return true;}

  @Override
  protected final void executeCommand() {
    // A failed setup throws before any change is made, and undo does the same.
    if (!setup()) {throw new IllegalStateException("Can't setup.");}
    executeNodeListCommand();
  }

  @Override
  protected final void undoCommand() {
    if (!setup()) {throw new IllegalStateException("Can't setup.");}
    undoNodeListCommand();
  }

  /**
   * {@link #setup()}の成功後に、コマンドを実行します。
   */
  protected abstract void executeNodeListCommand();

  /**
   * {@link #setup()}の成功後に、コマンドを取り消します。
   */
  protected abstract void undoNodeListCommand();

  /**
   * コマンドが変更に影響するデータの表現を返します。
   * @return コマンドが変更に影響するデータの表現。
   */
  public abstract EnumSet<ModelInfluence> getInfluence();
}
