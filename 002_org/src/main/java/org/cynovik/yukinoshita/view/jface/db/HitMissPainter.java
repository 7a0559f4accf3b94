/*
 * Paints a marker image: a rectangle in the body colour, scaled from the canvas bounds by
 * sizeRatio_, on a pure green background that the returned ImageData marks as transparent.
 */
package org.cynovik.yukinoshita.view.jface.db;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.jface.ColorResource;
import org.cynovik.swt.Rectangles;
import org.cynovik.swt.Swts;
import org.cynovik.yukinoshita.view.jface.board.mp.AbstractPainter;

class HitMissPainter extends AbstractPainter
{
  private static final ColorResource TRANSPARENT = new ColorResource(0, 255, 0);

  /**
   * Default ratio shared by every new painter.
   */
  private static double sizeRatio_s_ = 0.4;

  /**
   * 大きさの割合を保持します。
   */
  private double sizeRatio_ = sizeRatio_s_;

  /**
   * 塗りつぶす色を保持します。
   */
  private final ColorResource body_;

  /**
   * コンストラクタです。
   * <p>
   * @param body 塗りつぶす色です。
   */
  public HitMissPainter(RGB body)
  {
    body_ = new ColorResource(body);
  }

  @Override
  protected ImageData createImageData()
  {
    Image image = null;
    GC gc = null;
    try {
      Point canvasSize = getSize();
      image = new Image(null, canvasSize.x, canvasSize.y);
      gc = new GC(image);

      // 横幅、縦幅を保持します。
      Rectangle area = Rectangles.createScaled(Geometry.createRectangle(new Point(0, 0), canvasSize), sizeRatio_);

      // The area is kept at least 2 pixels each way so that a very small canvas still shows a
      // mark.
      if (area.height < 2) {
        area.height = 2;
      }
      if (area.width < 2) {
        area.width = 2;
      }

      gc.setBackground(TRANSPARENT.get());
      gc.fillRectangle(image.getBounds());

      gc.setBackground(body_.get());
      gc.fillRectangle(area);

      ImageData data = image.getImageData();
      // 透明にする色をセットします。
      data.transparentPixel = data.getPixel(0, 0);
      return data;
    }
    finally {
      // Both are disposed even on failure; the returned ImageData is separate from the Image, so
      // it stays usable after disposal.
      Swts.disposeQuietly(gc);
      Swts.disposeQuietly(image);
    }
  }
}
