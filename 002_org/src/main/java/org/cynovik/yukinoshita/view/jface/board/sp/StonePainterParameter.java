/*
 * Mutable bundle of per-stone drawing inputs, filled through setters and read by paintStone.
 */
package org.cynovik.yukinoshita.view.jface.board.sp;

import org.cynovik.sgf.type.SgfColor;

/**
 * 石の描画パラメータを保持するクラス。
 */
public class StonePainterParameter {
  /**
   * If left null or set to any colour other than black or white, paintStone draws nothing.
   */
  private SgfColor sgfColor_ = null;
  /**
   * Null or empty means no label, and a last-move stone then gets the mark instead.
   */
  private String label_ = null;
  private boolean isLastMove_ = false;
  private boolean isTransient_ = false;

  public SgfColor getSgfColor() {
    return sgfColor_;
  }

  public boolean isLastMove() {
    return isLastMove_;
  }

  public boolean isTransient() {
    return isTransient_;
  }

  public String getLabel() {
    return label_;
  }

  public void setSgfColor(SgfColor sgfColor) {
    this.sgfColor_ = sgfColor;
  }

  public void setLastMove(boolean lastMove) {
    this.isLastMove_ = lastMove;
  }

  public void setTransient(boolean value) {
    this.isTransient_ = value;
  }

  public void setLabel(String text) {
    label_ = text;
  }
}
