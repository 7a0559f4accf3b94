/*
 * Draws an upward-pointing filled triangle with a one-pixel outline on a key-coloured background
 * and returns it as ImageData with that background transparent. The triangle is inscribed in a
 * circle whose radius is half the height of the cell rectangle scaled by the static sizeRatio_s_;
 * its apex is the top of that circle and the other corners lie 30 degrees below the horizontal.
 * The temporary Image and GC are disposed in finally.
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

/* 三角形のマーク */
class TrianglePainter extends AbstractPainter {
	private static final ColorResource BODY = new ColorResource(0, 0x99, 0);
	private static final ColorResource BORDER = new ColorResource(0, 0x66, 0);
	private static final ColorResource TRANSPARENT = new ColorResource(0, 0xff, 0);

	/**
	 * Static, so setSizeRatio changes the triangle size for every instance.
	 */
	private static double sizeRatio_s_ = 0.6;

	public static void setSizeRatio(double ratio) {
		sizeRatio_s_ = ratio;
	}

	public static double getSizeRatio() {
		return sizeRatio_s_;
	}

	public TrianglePainter() {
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

			g.setBackground(TRANSPARENT.get());
			g.fillRectangle(bf.getBounds());

			// Radius comes from the height only; e.g. a body 12 high gives radius 6 and centre
			// (x+6, y+6).
			final int radius = bodyRectangle.height / 2;
			final Point center = new Point(bodyRectangle.x + radius,
					bodyRectangle.y + radius);
			// cos 30° ≈ 0.866 and sin 30° = 0.5, truncated toward zero; radius 6 gives vec (5, 3),
			// so the lower corners are (cx-5, cy+3) and (cx+5, cy+3).
			final Point vec = new Point((int) (Math.cos(Math.PI / 6) * radius),
					(int) (Math.sin(Math.PI / 6) * radius));
			final Point p2 = new Point(center.x - vec.x, center.y + vec.y);
			final Point p3 = new Point(center.x + vec.x, center.y + vec.y);
			// First pair is the apex, at centre.x and the top edge of the body rectangle.
			final int[] points = new int[] {
				bodyRectangle.x + radius, bodyRectangle.y,
				p2.x, p2.y,
				p3.x, p3.y,
			};

			g.setBackground(BODY.get());
			g.fillPolygon(points);
			g.setLineWidth(1);
			g.setLineStyle(SWT.LINE_SOLID);
			g.setForeground(BORDER.get());
			g.drawPolygon(points);

			final ImageData id = bf.getImageData();
			// Pixel (0,0) lies outside the triangle, so it holds the key colour that becomes
			// transparent.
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
