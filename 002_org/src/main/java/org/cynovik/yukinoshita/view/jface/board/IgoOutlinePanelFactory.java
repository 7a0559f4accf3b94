package org.cynovik.yukinoshita.view.jface.board;

/**
 * {@link IgoOutlinePanel IgoOutlinePanel}を生成する
 * FactoryMethod パターンのクラスの宣言です。
 */

public interface IgoOutlinePanelFactory <T extends IgoOutlinePanel> {

  /**
   * Returns a new panel on each call.
   */
  public T create();
}
