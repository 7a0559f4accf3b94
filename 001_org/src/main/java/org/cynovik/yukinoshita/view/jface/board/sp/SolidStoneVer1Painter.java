/*
 * Shaded stone painter: each stone is the body colour overlaid with a series of grey ovals that
 * grow lighter as they shrink and move toward the upper left, then outlined in the first grey
 * drawn. The key-coloured background is made transparent through pixel (0,0). White starts the
 * greys at 190 and black at 0. Labels are bold text centred on the stone, and without a label the
 * last move gets a small filled dot.
 */
package org.cynovik.yukinoshita.view.jface.board.sp;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.cynovik.jface.ColorResource;
import org.cynovik.jface.FontResource;
import org.cynovik.ml.MessageResource;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.swt.Rectangles;
import org.cynovik.swt.Swts;

public class SolidStoneVer1Painter extends AbstractStonePainter {
	private static final MessageResource LB_DISPLAY_NAME = new MessageResource(SolidStoneVer1Painter.class, "lbDisplayName");
	private static final ColorResource COLOR_WHITE_BODY = new ColorResource(255, 255, 255);
	private static final ColorResource COLOR_BLACK_BODY = new ColorResource(0, 0, 0);
	private static final ColorResource COLOR_WHITE_LABEL = new ColorResource(0, 0, 0);
	private static final ColorResource COLOR_BLACK_LABEL = new ColorResource(255, 255, 255);
	private static final ColorResource COLOR_LAST_LABEL = new ColorResource(255, 0, 0);
	private static final ColorResource COLOR_LAST = new ColorResource(0xcc, 0, 0);

	private static final FontResource FONT_MOVE_NUMBER = new FontResource("Helvetica", 10, SWT.BOLD);

	public String displayName() {
		return LB_DISPLAY_NAME.get();
	}

	@Override
	protected ImageData createWhiteStone(Point boxSize) {
		// 190 is the starting grey level; the loop brightens from it.
		return createStoneImage(boxSize, COLOR_WHITE_BODY.get(), 190);
	}

	@Override
	protected ImageData createBlackStone(Point boxSize) {
		return createStoneImage(boxSize, COLOR_BLACK_BODY.get(), 0);
	}

	private ImageData createStoneImage(Point boxSize, Color color, int base) {
		Image bf = null;
		GC g = null;

		try {
			bf = new Image(null, boxSize.x, boxSize.y);
			g = new GC(bf);

			// Key colour first, so the corner outside the oval becomes the transparent pixel.
			g.setBackground(COLOR_TRANSPARENT.get());
			g.fillRectangle(bf.getBounds());

			g.setBackground(color);
			g.fillOval(0, 0, boxSize.x, boxSize.y);
			
			// -1 means not yet set; the first loop pass, at height 0, stores the base grey for the
			// outline.
			int startLineColor = -1;
			final int boxWidth = boxSize.x;
			final int half = boxWidth / 2;
			// Runs half times with height rising 0..half-1; e.g. boxWidth 20 gives half 10 and
			// heights 0 to 9.
			for (double r = half; r >= 1; --r) {
				final int height = (int) (half - r);
				// Grey rises with height and is clamped to 255. White, width 20: height 0 gives
				// 190, height 9 gives 9/20*160+190 = 262, clamped to 255.
				int light = (int) ((double)(height) / boxWidth * 160 + base);
				if (255 < light) {
					light = 255;
				}

				if (startLineColor == -1) {
					startLineColor = light;
				}

				// A fresh Color for each pass, disposed right after its oval is filled.
				Color c = new Color(Display.getCurrent(), light, light, light);
				g.setForeground(c);
				g.setBackground(c);
				// オフセットは値は整数で持っておく（計算と描画のエラー調整）。
				final double size = boxWidth - (height * 4) / 3.0;
				final int origin = (int)(height * 0.75);
				g.fillOval(origin, origin, (int)(size - origin), (int)(size - origin));
				c.dispose();
			}

			g.setLineWidth(1);
			g.setLineStyle(SWT.LINE_SOLID);
			// The outline uses the first, darkest grey of the shading.
			Color c = new Color(Display.getCurrent(), startLineColor, startLineColor, startLineColor);
			g.setForeground(c);
			g.drawOval(0, 0, boxSize.x - 1, boxSize.y - 1);
			c.dispose();

			final ImageData id = bf.getImageData();
			id.transparentPixel = id.getPixel(0, 0);

			return id;
		} finally {
			Swts.disposeQuietly(g);
			Swts.disposeQuietly(bf);
		}
	}

	@Override
	protected void paintLabel(GC g, Rectangle rect, String label, SgfColor color, boolean isLast) {
		// Font fitted by getInCircle to the label and stone width, then measured for centring.
		g.setFont(FONT_MOVE_NUMBER.getInCircle(g, label, rect.width));

		Point extent = g.textExtent(label);

		Color labelColor;
		// The last move's label uses COLOR_LAST_LABEL regardless of stone colour.
		if (isLast) {
			labelColor = COLOR_LAST_LABEL.get();
		} else {
			labelColor = SgfColor.BLACK.equals(color) ? COLOR_BLACK_LABEL.get() : COLOR_WHITE_LABEL.get();
		}
		g.setForeground(labelColor);
		// Centred on rect; true keeps the shaded stone visible behind the text.
		g.drawText(label,
				rect.x + rect.width / 2 - extent.x / 2,
				rect.y + rect.height / 2 - extent.y / 2, true);
	}

	@Override
	protected void paintLastMoveMark(GC g, Rectangle rect, SgfColor color) {
		g.setLineWidth(2);
		g.setLineStyle(SWT.LINE_SOLID);
		g.setBackground(COLOR_LAST.get());
		
		// Dot is the stone rectangle scaled by 0.4, filled with COLOR_LAST.
		Rectangle r = Rectangles.createScaled(rect, 0.4);
		g.fillOval(r.x, r.y, r.width, r.height);
	}
}
