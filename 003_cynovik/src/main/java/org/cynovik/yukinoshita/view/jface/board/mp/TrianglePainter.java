/*
 * Renders the triangle mark as image data: a green filled triangle with a darker outline, inside
 * an area scaled by a ratio shared by all instances. The triangle sits on a background colour that
 * is marked transparent.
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

class TrianglePainter extends AbstractPainter {
  private static final ColorResource BODY = new ColorResource(0, 153, 0);
  private static final ColorResource BORDER = new ColorResource(0, 102, 0);
  private static final ColorResource TRANSPARENT = new ColorResource(0, 0xff, 0);

  /**
   * Static, so a change affects the images every instance creates afterwards; the value is the
   * scale passed to Rectangles.createScaled.
   */
  private static double sizeRatio_s_ = 0.6;

  public static void setSizeRatio(final double newSizeRatio) {
    sizeRatio_s_ = newSizeRatio;
  }

  public static double getSizeRatio() {
    return sizeRatio_s_;
  }

  public TrianglePainter() {
  }

  @Override
  protected ImageData createImageData() {
    Image img = null;
    GC imgGc = null;
    try {
      final Point size = getSize();
      img = new Image(null, size.x, size.y);
      imgGc = new GC(img);

      Rectangle area = Geometry.createRectangle(new Point(0, 0), size);
      area = Rectangles.createScaled(area, sizeRatio_s_);

      imgGc.setBackground(TRANSPARENT.get());
      imgGc.fillRectangle(img.getBounds());

      // length is the circumradius: the apex sits at top centre and the base corners 30 degrees
      // below centre on either side, giving an equilateral triangle; e.g. height 30 gives length
      // 15 and offset (12, 7) after truncation.
      final int length = area.height / 2;
      Point center = new Point(area.x + length, area.y + length);
      final Point offset =
          new Point((int)(Math.cos(Math.PI / 6) * length), (int)(Math.sin(Math.PI / 6) * length));

      final Point p1 = new Point(center.x - offset.x, center.y + offset.y);
      final Point p2 = new Point(center.x + offset.x, center.y + offset.y);

      final int[] pos = new int[] {area.x + length, area.y, p1.x, p1.y, p2.x, p2.y};

      imgGc.setBackground(BODY.get());
      imgGc.fillPolygon(pos);
      imgGc.setLineWidth(1);
      imgGc.setLineStyle(SWT.LINE_SOLID);
      imgGc.setForeground(BORDER.get());
      imgGc.drawPolygon(pos);
      final ImageData ret = img.getImageData();
      // Pixel (0,0) was filled with the background colour, so that colour becomes the transparent
      // one.
      ret.transparentPixel = ret.getPixel(0, 0);
      return ret;
    } finally {
      // Both resources are disposed even when drawing fails; the ImageData returned from
      // getImageData stays usable after the Image is gone.
      if (imgGc != null) {
        imgGc.dispose();
      }
      if (img != null) {
        img.dispose();
      }
    }
  }
}
