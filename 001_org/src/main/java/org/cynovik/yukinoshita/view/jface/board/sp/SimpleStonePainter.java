/*
 * Flat stone painter: each stone is a solid oval with a one-pixel outline on a key-coloured
 * background that is made transparent. Labels are bold text centred on the stone, in
 * COLOR_LAST_NUMBER for the last move and otherwise in a colour chosen against the stone. Without
 * a label, the last move gets a small filled dot. Images are built once per box size through
 * AbstractStonePainter's cache.
 */
package org.cynovik.yukinoshita.view.jface.board.sp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.jface.ColorResource;
import org.cynovik.jface.FontResource;
import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.swt.Rectangles;
import org.cynovik.swt.Swts;

public class SimpleStonePainter extends AbstractStonePainter {
	private static final Message LB_DISPLAY_NAME = new Message(SimpleStonePainter.class, "lbDisplayName");
	private static final ColorResource COLOR_WHITE_BODY = new ColorResource(255, 255, 255);
	private static final ColorResource COLOR_WHITE_BORDER = new ColorResource(0, 0, 0);
	private static final ColorResource COLOR_WHITE_NUMBER = new ColorResource(0, 0, 0);
	private static final ColorResource COLOR_BLACK_BODY = new ColorResource(0, 0, 0);
	private static final ColorResource COLOR_BLACK_BORDER = new ColorResource(0, 0, 0);
	private static final ColorResource COLOR_BLACK_NUMBER = new ColorResource(255, 255, 255);
	private static final ColorResource COLOR_LAST_NUMBER = new ColorResource(255, 0, 0);
	private static final ColorResource COLOR_LAST = new ColorResource(0xcc, 0, 0);

	/**
	 * Base font; paintLabel asks it via getInCircle for a version fitted to the label and stone
	 * width.
	 */
	private static final FontResource FONT_MOVE_NUMBER = new FontResource("Helvetica", 10, SWT.BOLD);

	public String displayName() {
		return LB_DISPLAY_NAME.get();
	}

	/**
	 * White and black differ only in the body and border colours passed to createStoneImage.
	 */
	@Override
	protected ImageData[] createWhiteStone(Point boxSize) {
		return new ImageData[] {createStoneImage(boxSize, COLOR_WHITE_BODY.get(), COLOR_WHITE_BORDER.get())};
	}

	@Override
	protected ImageData[] createBlackStone(Point boxSize) {
		return new ImageData[] {createStoneImage(boxSize, COLOR_BLACK_BODY.get(), COLOR_BLACK_BORDER.get())};
	}

	/**
	 * Works in a temporary Image and GC released in finally; the returned ImageData does not
	 * depend on them.
	 */
	private ImageData createStoneImage(Point boxSize, Color body, Color border) {
		Image bf = null;
		GC g = null;

		try {
			bf = new Image(null, boxSize.x, boxSize.y);
			g = new GC(bf);

			// Corners outside the oval keep this key colour, and pixel (0,0) is then made
			// transparent. Without antialiasing no edge pixel is a blend with the key colour.
			g.setAntialias(SWT.OFF);
			g.setBackground(COLOR_TRANSPARENT.get());
			g.fillRectangle(bf.getBounds());

			g.setBackground(body);
			// The fill covers the whole box, while drawOval below uses size minus one because it
			// spans width+1 pixels.
			g.fillOval(0, 0, boxSize.x, boxSize.y);

			g.setLineWidth(1);
			g.setLineStyle(SWT.LINE_SOLID);
			g.setForeground(border);
			g.drawOval(0, 0, boxSize.x - 1, boxSize.y - 1);

			final ImageData id = bf.getImageData();
			// For boxes large enough that the oval misses the corner, pixel (0,0) holds the key
			// colour and becomes transparent.
			id.transparentPixel = id.getPixel(0, 0);

			return id;
		} finally {
			Swts.disposeQuietly(g);
			Swts.disposeQuietly(bf);
		}
	}

	@Override
	protected void paintLabel(GC g, Rectangle rect, String label, SgfColor color, boolean isLast) {
		g.setFont(FONT_MOVE_NUMBER.getInCircle(g, label, rect.width));

		// Measured after setting the fitted font, so the centring below uses that font's extent.
		Point extent = g.textExtent(label);

		Color labelColor;
		// The last-move colour overrides the colour based on the stone.
		if (isLast) {
			labelColor = COLOR_LAST_NUMBER.get();
		} else {
			labelColor = SgfColor.BLACK.equals(color) ? COLOR_BLACK_NUMBER.get() : COLOR_WHITE_NUMBER.get();
		}
		g.setForeground(labelColor);
		// Centres the text; e.g. rect.x 10, width 20, extent.x 8 gives x = 10+10-4 = 16. The final
		// true leaves the stone visible behind the text.
		g.drawText(label,
				rect.x + rect.width / 2 - extent.x / 2,
				rect.y + rect.height / 2 - extent.y / 2, true);
	}

	@Override
	protected void paintLastMoveMark(GC g, Rectangle rect, SgfColor color) {
		g.setLineWidth(2);
		g.setLineStyle(SWT.LINE_SOLID);
		g.setBackground(COLOR_LAST.get());
		
		// The dot is the stone rectangle scaled by 0.4, filled with COLOR_LAST.
		Rectangle r = Rectangles.createScaled(rect, 0.4);
		g.fillOval(r.x, r.y, r.width, r.height);
	}
}
