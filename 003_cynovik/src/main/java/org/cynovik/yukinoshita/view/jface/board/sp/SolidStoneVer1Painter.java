/*
 * Draws stones as shaded discs for AbstractStonePainter. Each image is filled with a key color,
 * covered by a body oval and a stack of concentric ovals that grow lighter and shift toward the
 * top left, then outlined, and the key color's pixel is marked transparent. Labels are centered
 * text in a color that contrasts with the stone, or red on the last move. A last move without a
 * label gets a filled red dot.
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

/**
 * Plain stone painter. black and white.
 *
 */
public class SolidStoneVer1Painter extends AbstractStonePainter {

    private static final MessageResource LB_DISPLAY_NAME = new MessageResource(SolidStoneVer1Painter.class, "lbDisplayName");

    private static final ColorResource COLOR_WHITE_BODY = new ColorResource(255, 255, 255);
    private static final ColorResource COLOR_BLACK_BODY = new ColorResource(0, 0, 0);

    private static final ColorResource COLOR_WHITE_LABEL = new ColorResource(0, 0, 0);
    private static final ColorResource COLOR_BLACK_LABEL = new ColorResource(255, 255, 255);

    /**
     * the stone label for the last move.
     */
    private static final ColorResource COLOR_LAST_LABEL = new ColorResource(255, 0, 0);

    private static final ColorResource COLOR_LAST = new ColorResource(204, 0, 0);

    /**
     * font for board move number.
     */
    private static final FontResource FONT_MOVE_NUMBER = new FontResource("Helvetica", 10, SWT.BOLD);

    public String displayName() {
        return LB_DISPLAY_NAME.get();
    }

    @Override
    protected ImageData createWhiteStone(final Point boxSize) {
        // A shift of 190 starts the white shading at gray 190, and inner rings soon reach the 255
        // clamp.
        return createStoneImage(boxSize, COLOR_WHITE_BODY.get(), 190);
    }

    @Override
    protected ImageData createBlackStone(final Point boxSize) {
        // A shift of 0 starts the black shading at pure black at the rim.
        return createStoneImage(boxSize, COLOR_BLACK_BODY.get(), 0);
    }

    private ImageData createStoneImage(final Point boxSize_, final Color body, final int colorShift) {
        Image img = null;
        GC imgGc = null;
        try {
            // The temporary Image and GC are disposed in the finally block, and only the ImageData
            // taken from them is returned.
            img = new Image(null, boxSize_.x, boxSize_.y);
            imgGc = new GC(img);

            // The whole box is filled with the key color first, so the corners outside the oval
            // keep it and can be made transparent at the end.
            imgGc.setBackground(COLOR_TRANSPARENT.get());
            imgGc.fillRectangle(img.getBounds());

            imgGc.setBackground(body);
            imgGc.fillOval(0, 0, boxSize_.x, boxSize_.y);

            int boundColor = -1;
            // The shading loop uses only the width; the height is used just for the body and
            // border ovals.
            final int size   = boxSize_.x;
            final int center = size / 2;
            // concentric ovals, getting lighter toward the center
            for (double radius = center; radius >= 1; radius--) {
                final int slide = (int) (center - radius);

                // Gray rises 160 levels over the full width. For example, with size 40 and shift
                // 0, slide 0 gives 0 and the last ring (slide 19) gives 76; with shift 190 that
                // ring would be 266, so it is clamped to 255.
                int c = (int) (slide/ (double) size * 160 + colorShift);
                if (255 < c) {
                    c = 255;
                }

                // The outermost ring's gray is kept for the border line drawn after the loop.
                if (boundColor == -1) {
                    boundColor = c;
                }

                // Each ring's Color is created on the current display and disposed at the end of
                // the iteration, so the loop must run on the UI thread.
                final Color color = new Color(Display.getCurrent(), c, c, c);
                imgGc.setForeground(color);
                imgGc.setBackground(color);

                // The offset grows at 0.75 per step while the diameter shrinks by 4/3 per step,
                // pulling rings toward the top left. For size 40 and slide 9: offset 6, diameter
                // 40 - 12 - 6 = 22, so the oval fills (6,6) with size 22.
                final double axis = (int) (slide * 0.75);
                final double radius1 = size - slide*4/3.;
                final int tl = (int) axis;
                int br = (int) (radius1 - axis);

                imgGc.fillOval(tl, tl, br, br);
                color.dispose();
            }

            //bound line.
            imgGc.setLineWidth(1);
            imgGc.setLineStyle(SWT.LINE_SOLID);
            final Color color = new Color(Display.getCurrent(), boundColor, boundColor, boundColor);
            imgGc.setForeground(color);
            // Width and height minus one keep the one-pixel outline inside the image bounds.
            imgGc.drawOval(0, 0, boxSize_.x - 1, boxSize_.y - 1);
            color.dispose();

            final ImageData ret = img.getImageData();
            // Pixel (0,0) lies outside the oval, so it still holds the key color filled at the
            // start.
            ret.transparentPixel = ret.getPixel(0, 0);
            return ret;
         }
        finally {
            Swts.disposeQuietly(imgGc);
            Swts.disposeQuietly(img);
        }
    }

	/**
     * move number / last sign.
     */
    @Override
    protected void paintLabel(final GC gc, final Rectangle r,
            final String label, final SgfColor color, final boolean isLastMove) {
    	// The font is chosen from the label and the cell width before the text is measured, so the
    	// extent below matches the drawn text.
    	gc.setFont(FONT_MOVE_NUMBER.getInCircle(gc, label, r.width));
		final Point p = gc.textExtent(label);

		Color fontColor;
    	// The last-move color overrides the stone-contrast color.
    	if (isLastMove) {
			fontColor = COLOR_LAST_LABEL.get();
    	} else if (SgfColor.BLACK.equals(color)) {
    		fontColor = COLOR_BLACK_LABEL.get();
		} else {
			fontColor = COLOR_WHITE_LABEL.get();
		}

        gc.setForeground(fontColor);
		// Centered by half the text extent on each axis; the final true draws without filling the
		// text background.
		gc.drawText(label, r.x + r.width/2 - p.x/2, r.y + r.height/2 - p.y/2, true);
	}

    @Override
    protected void paintLastMoveMark(final GC gc, final Rectangle r, final SgfColor color) {
        gc.setLineWidth(2);
        gc.setLineStyle(SWT.LINE_SOLID);
        gc.setBackground(COLOR_LAST.get());
        // The dot is 40% of the stone rectangle, centered as Rectangles.createScaled returns it.
        final Rectangle lastrect = Rectangles.createScaled(r, 0.4);
        gc.fillOval(lastrect.x, lastrect.y, lastrect.width, lastrect.height);
	}
}
