/*
 * Static arithmetic on the sizes of SWT Rectangles.
 */
package org.cynovik.swt;

import org.eclipse.swt.graphics.Rectangle;

/**
 * {@link Rectangle}の計算です。
 */
public final class Rectangles {

	private Rectangles() {
	}

	/**
	 * 中心を変えずに幅と高さを<code>ratio</code>倍した矩形を返します。
	 */
	public static Rectangle createScaled(final Rectangle r, final double ratio) {
		final int width = (int) Math.round(r.width * ratio);
		final int height = (int) Math.round(r.height * ratio);
		// Shifts by half the size change to keep the centre; e.g. width 100 with ratio 0.5 gives
		// width 50 at x + 25.
		return new Rectangle(r.x + (r.width - width) / 2, r.y + (r.height - height) / 2, width, height);
	}

	/**
	 * <code>length * ratio</code>を<code>min</code>以上<code>max</code>以下に収めて返します。
	 */
	public static int resize(final int length, final double ratio, final int min, final int max) {
		// The product is truncated toward zero before clamping, and when min exceeds max the
		// result is min.
		return Math.max(min, Math.min(max, (int) (length * ratio)));
	}
}
