package org.cynovik.yukinoshita.model.cmd;

/**
 * コマンドが影響を与えるMVC-Modelのデータです。
 */
public enum ModelInfluence {
  /**
   * コレクションに影響します。
   */
  COLLECTION,
  /**
   * ルートゲームツリーに影響します。
   */
  ROOT_GAME_TREE,
  /**
   * 一つ前の変化に影響します。
   */
  NODE_PEVIOUS,
  /**
   * 現在の変化より分岐が深い変化に影響します。
   */
  NODE_DOWNWARD,
  /**
   * 現在局面に影響します。
   */
  NODE_CURRENT,
  /**
   * ゲーム情報ノードに影響します。
   */
  NODE_GAMEINFO,
}
