/*
 * Renders a small filled square with a one-pixel outline for a territory point and returns it as
 * ImageData whose key-coloured background is transparent. createImageData paints into a temporary
 * SWT Image sized by getSize(), reads its pixels back and disposes the Image and GC in finally.
 * The square is the cell rectangle scaled by sizeRatio_s_, a static shared by every instance, so
 * setSizeRatio changes images built afterwards.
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

/* 白の地を表す四角 */
class TerritoryWhitePainter extends AbstractPainter {
	private static final ColorResource BODY = new ColorResource(0xff, 0xff, 0xff);
	private static final ColorResource BORDER = new ColorResource(0x99, 0x99, 0x99);
	private static final ColorResource TRANSPARENT = new ColorResource(0, 0xff, 0);

	/**
	 * Scale factor for Rectangles.createScaled; static, so changing it affects all instances at
	 * once.
	 */
	private static double sizeRatio_s_ = 0.45;

	public static void setSizeRatio(double ratio) {
		sizeRatio_s_ = ratio;
	}

	public static double getSizeRatio() {
		return sizeRatio_s_;
	}

	public TerritoryWhitePainter() {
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

			// Background first, in the key colour, so the corner pixel read later holds it unless
			// the body covers the corner.
			g.setBackground(TRANSPARENT.get());
			g.fillRectangle(bf.getBounds());

			g.setBackground(BODY.get());
			g.fillRectangle(bodyRectangle);

			g.setLineWidth(1);
			g.setLineStyle(SWT.LINE_SOLID);
			g.setForeground(BORDER.get());
			// Subtracting one because drawRectangle spans width+1 pixels; the outline then sits on
			// the filled area's border.
			g.drawRectangle(bodyRectangle.x, bodyRectangle.y,
					bodyRectangle.width - 1, bodyRectangle.height - 1);

			final ImageData id = bf.getImageData();
			// Pixels matching the corner value become transparent, hiding the background.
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
