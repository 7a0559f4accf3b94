/*
 * Paints flat stones with no texture or shadow, one image per colour. Each is a gradient oval
 * filling the whole box and made see-through only by a transparent pixel. Labels and the last-move
 * mark are centred on the full cell rectangle.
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
import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.swt.Rectangles;
import org.cynovik.swt.Swts;

public class SolidStoneVer1Painter extends AbstractStonePainter {

  private static final Message LB_DISPLAY_NAME = new Message(
    SolidStoneVer1Painter.class,
    "lbDisplayName"
  );

  private static final ColorResource COLOR_WHITE_BODY = new ColorResource(255, 255, 255);
  private static final ColorResource COLOR_BLACK_BODY = new ColorResource(0, 0, 0);
  private static final ColorResource COLOR_WHITE_LABEL = new ColorResource(0, 0, 0);
  private static final ColorResource COLOR_BLACK_LABEL = new ColorResource(255, 255, 255);
  private static final ColorResource COLOR_LAST_LABEL = new ColorResource(255, 0, 0);
  private static final ColorResource COLOR_LAST = new ColorResource(204, 0, 0);

  /**
   * Bold, unlike the clamshell painter's plain move-number font.
   */
  private static final FontResource FONT_MOVE_NUMBER = new FontResource("Helvetica", 10, SWT.BOLD);

  public String displayName() {
    return LB_DISPLAY_NAME.get();
  }

  @Override
  protected ImageData[] createWhiteStone(Point size) {
    return new ImageData[] {createStoneImage(size, COLOR_WHITE_BODY.get(), 190)};
  }

  @Override
  protected ImageData[] createBlackStone(Point size) {
    return new ImageData[] {createStoneImage(size, COLOR_BLACK_BODY.get(), 0)};
  }

  /**
   * Same layered gradient as the clamshell painter, but over the full box width. For a 40-pixel
   * box cx is 20 and value2 runs 0 to 19, so white rises from 190 toward 266, clamped to 255.
   * Black rises from 0 to 76.
   */
  private ImageData createStoneImage(Point size, Color color, int value) {
    Image img = null;
    GC gc = null;
    try {
      img = new Image(null, size.x, size.y);
      gc = new GC(img);

      // 基本図形を描画
      gc.setBackground(COLOR_TRANSPARENT.get());
      gc.fillRectangle(img.getBounds());
      gc.setBackground(color);
      gc.fillOval(0, 0, size.x, size.y);
      // Takes the first ring's grey, which equals value, and uses it for the outline.
      int strokeColor = -1;
      // 擬似グラデーション処理
      int x = size.x;
      int cx = x / 2;
      for (double i = cx; 1 <= i; i -= 1) {
        int value2 = (int) (cx - i);

        // 現在の幅に対するパーセンテージ + 初期値 (指紋処理種類) で擬似グラデーション
        int gColor = (int) (value2 / (double) x * 160 + value);
        if (0xff < gColor) {
          gColor = 0xff;
        }
        if (strokeColor == -1) {
          strokeColor = gColor;
        }
        Color work = new Color(Display.getCurrent(), gColor, gColor, gColor);
        gc.setForeground(work);
        gc.setBackground(work);
        // 1/3 だけ領域を削る
        int sx = (int) (value2 * 0.75);
        double sy = x - value2 * 4 / 3.0;
        gc.fillOval(sx, sx, (int) (sy - sx), (int) (sy - sx));
        work.dispose();
      }
      // 枠が有った方がよさそう
      gc.setLineWidth(1);
      gc.setLineStyle(SWT.LINE_SOLID);
      Color work = new Color(Display.getCurrent(), strokeColor, strokeColor, strokeColor);
      gc.setForeground(work);
      // The outline is drawn one pixel short so it stays inside the image.
      gc.drawOval(0, 0, size.x - 1, size.y - 1);
      work.dispose();

      ImageData data = img.getImageData();
      // The cyan corner pixel, outside the oval, becomes the transparent pixel.
      data.transparentPixel = data.getPixel(0, 0);
      return data;

    } finally {
      Swts.disposeQuietly(gc);
      Swts.disposeQuietly(img);
    }
  }

  @Override
  protected void paintLabel(GC gc, Rectangle rectangle, String label, SgfColor color, boolean emphasize) {

    // Text is fitted to a circle as wide as the whole cell.
    gc.setFont(FONT_MOVE_NUMBER.getInCircle(gc, label, rectangle.width));
    Point extent = gc.textExtent(label);

    Color labelColor = null;
    if (emphasize) {
      labelColor = COLOR_LAST_LABEL.get();
    } else if (SgfColor.BLACK.equals(color)) {
      labelColor = COLOR_BLACK_LABEL.get();
    } else {
      labelColor = COLOR_WHITE_LABEL.get();
    }

    gc.setForeground(labelColor);
    gc.drawText(label,
                rectangle.x + rectangle.width / 2 - extent.x / 2,
                rectangle.y + rectangle.height / 2 - extent.y / 2,
                true);
  }

  @Override
  protected void paintLastMoveMark(GC gc, Rectangle rectangle, SgfColor color) {

    gc.setLineWidth(2);
    gc.setLineStyle(SWT.LINE_SOLID);
    gc.setBackground(COLOR_LAST.get());
    // The mark is 40 percent of the cell rectangle passed in.
    rectangle = Rectangles.createScaled(rectangle, 0.4);
    gc.fillOval(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
  }
}
