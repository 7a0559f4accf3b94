/*
 * Holds what AbstractStonePainter.paintStone needs to draw one stone: its color, optional label,
 * last-move flag and transient flag. Every field starts empty or false and is set through setters,
 * so a fresh instance has a null color and paints nothing.
 */
package org.cynovik.yukinoshita.view.jface.board.sp;

import org.cynovik.sgf.type.SgfColor;

/**
 * paint parameters.
 *
 */
public class StonePainterParameter {

	private SgfColor sgfColor_ = null;

	private String label_ = null;

	private boolean isLastMove_ = false;

	private boolean isTransient_ = false;

	/**
	 * @return sgf color
	 */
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

	public void setSgfColor(final SgfColor sgfColor) {
		sgfColor_ = sgfColor;
	}

	public void setLastMove(final boolean isLastMove) {
		isLastMove_ = isLastMove;
	}

	public void setTransient(final boolean isTransient) {
		isTransient_ = isTransient;
	}

	public void setLabel(final String label) {
		label_ = label;
	}

}
