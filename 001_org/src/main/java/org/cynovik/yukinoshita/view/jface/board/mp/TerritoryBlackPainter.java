/*
 * Renders a small filled square with a one-pixel outline on a key-coloured background and returns
 * it as ImageData in which the background is transparent. createImageData draws into a temporary
 * SWT Image of getSize(), copies out its pixel data and releases the image and GC in the finally
 * block. The square comes from scaling the cell rectangle by the class-wide sizeRatio_s_, so
 * setSizeRatio changes every instance's later images.
 */
package org.cynovik.yukinoshita.view.jface.board.mp;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.jface.ColorResource;
import org.cynovik.swt.Rectangles;

/* 黒の地を表す四角 */
class TerritoryBlackPainter extends AbstractPainter {
	private static final ColorResource BODY = new ColorResource(0, 0, 0);
	private static final ColorResource BORDER = new ColorResource(0x66, 0x66, 0x66);
	private static final ColorResource TRANSPARENT = new ColorResource(0, 0xff, 0);

	/**
	 * Static, so one ratio serves every instance; it is the factor passed to
	 * Rectangles.createScaled for the body square.
	 */
	private static double sizeRatio_s_ = 0.45;

	public static void setSizeRatio(double ratio) {
		sizeRatio_s_ = ratio;
	}

	public static double getSizeRatio() {
		return sizeRatio_s_;
	}

	public TerritoryBlackPainter() {
		// No Operation
	}

	@Override
	protected ImageData createImageData() {
		Image bf = null;
		GC g = null;

		try {
			Point size = getSize();
			bf = new Image(null, size.x, size.y);
			g = new GC(bf);

			Rectangle base = Geometry.createRectangle(new Point(0, 0), size);
			Rectangle bodyRectangle = Rectangles.createScaled(base, sizeRatio_s_);

			// Filling the whole image with the key colour leaves pixel (0,0) holding it, as long
			// as the scaled body does not reach the corner; the transparentPixel line depends on
			// this.
			g.setBackground(TRANSPARENT.get());
			g.fillRectangle(bf.getBounds());

			g.setBackground(BODY.get());
			g.fillRectangle(bodyRectangle);

			g.setLineWidth(1);
			g.setLineStyle(SWT.LINE_SOLID);
			g.setForeground(BORDER.get());
			// drawRectangle covers width+1 by height+1 pixels, so subtracting one keeps the
			// outline on the filled square's edge.
			g.drawRectangle(bodyRectangle.x, bodyRectangle.y,
					bodyRectangle.width - 1, bodyRectangle.height - 1);

			final ImageData id = bf.getImageData();
			// Every pixel equal to the corner's value becomes transparent, so only the square and
			// its outline show when drawn.
			id.transparentPixel = id.getPixel(0, 0);

			return id;
		} finally {
			if (g != null) {
				g.dispose();
			}
			if (bf != null) {
				bf.dispose();
			}
		}
	}
}
