package org.cynovik.yukinoshita.view.jface.board.ol;

/**
 * {@link BasicOutlinePanel BasicOutlinePanel}を生成する
 * FactoryMethod パターンのクラスの宣言です。
 */

public interface IgoOutlinePanelFactory <T extends BasicOutlinePanel> {

  /**
   * Returns a new panel on each call.
   */
  public T create();
}
