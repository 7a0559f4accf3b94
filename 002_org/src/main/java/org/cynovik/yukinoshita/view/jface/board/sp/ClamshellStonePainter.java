/*
 * Builds shaded clam-shell stones for AbstractStonePainter: six textured white variants and one
 * black stone. Each is drawn with a layered grey gradient, given an oval alpha mask and laid over
 * a drop shadow toward the bottom right. The stone fills the box minus a shadow offset of one
 * eleventh of its width. The label and last-move mark use that same reduced rectangle so they stay
 * on the stone. Every temporary Image, GC and Color is disposed in finally blocks or right after
 * use.
 */
package org.cynovik.yukinoshita.view.jface.board.sp;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.cynovik.jface.ColorResource;
import org.cynovik.jface.FontResource;
import org.cynovik.jface.ImageResource;
import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.swt.AlphaBlender;
import org.cynovik.swt.Rectangles;
import org.cynovik.swt.Swts;

public class ClamshellStonePainter extends AbstractStonePainter {

  private static final Message LB_DISPLAY_NAME = new Message(
    ClamshellStonePainter.class,
    "lbDisplayName"
  );

  /**
   * One white image is built per texture, so AbstractStonePainter spreads these six variants over
   * the board by cell position.
   */
  private static final ImageResource[] TEXTURES = new ImageResource[] {
    new ImageResource(ClamshellStonePainter.class, "Meretrix_lusoria_yuki_01.png"),
    new ImageResource(ClamshellStonePainter.class, "Meretrix_lusoria_yuki_02.png"),
    new ImageResource(ClamshellStonePainter.class, "Meretrix_lusoria_yuki_03.png"),
    new ImageResource(ClamshellStonePainter.class, "Meretrix_lusoria_yuki_04.png"),
    new ImageResource(ClamshellStonePainter.class, "Meretrix_lusoria_yuki_05.png"),
    new ImageResource(ClamshellStonePainter.class, "Meretrix_lusoria_yuki_06.png")
  };

  private static final ColorResource COLOR_WHITE_BODY = new ColorResource(255, 255, 255);
  private static final ColorResource COLOR_BLACK_BODY = new ColorResource(0, 0, 0);
  private static final ColorResource COLOR_WHITE_LABEL = new ColorResource(0, 0, 0);
  private static final ColorResource COLOR_BLACK_LABEL = new ColorResource(255, 255, 255);
  private static final ColorResource COLOR_LAST_LABEL = new ColorResource(255, 0, 0);
  private static final ColorResource COLOR_LAST = new ColorResource(204, 0, 0);

  private static final FontResource FONT_MOVE_NUMBER = new FontResource("Helvetica", 10, SWT.NONE);

  // 石の直径に対する影の割合 (1/SHADOW_OFFSET)
  private static final int SHADOW_OFFSET = 11;


  public String displayName() {
    return LB_DISPLAY_NAME.get();
  }

  @Override
  public ImageData[] createWhiteStone(Point size) {
    ImageData[] images = new ImageData[TEXTURES.length];
    for (int i = 0; i < images.length; i++) {
      // Texture blending comes first; createStoneImpl then needs the alpha data that
      // createWhiteStoneImpl sets.
      ImageData aImage = createWhiteStoneImpl(size, TEXTURES[i].getImageData());
      aImage = createStoneImpl(size, aImage);
      images[i] = aImage;
    }

    return images;
  }

  @Override
  public ImageData[] createBlackStone(Point size) {
    ImageData aImage = createStoneImage(size, COLOR_BLACK_BODY.get(), 0);
    // Black has no texture, so the oval mask is applied directly, giving the alphaData that the
    // shadow step reads.
    byte[] alpha = createStoneAlpha(size, 255);
    aImage.setAlphas(0, 0, alpha.length, alpha, 0);
    aImage = createStoneImpl(size, aImage);
    return new ImageData[] {aImage};
  }

  /**
   * Blends the scaled texture at mask level 80 over a white gradient base. It then replaces the
   * alpha with the full-strength oval mask, so only the area outside the stone stays see-through.
   */
  private ImageData createWhiteStoneImpl(Point size, ImageData texture) {
    // テクスチャを石の大きさに合わせる
    ImageData aTexture = texture.scaledTo(size.x, size.y);
    // テクスチャの透過度を設定
    byte[] alpha = createStoneAlpha(size, 80);
    aTexture.setAlphas(0, 0, alpha.length, alpha, 0);

    // 石の形を合成
    ImageData aWhite = createStoneImage(size, COLOR_WHITE_BODY.get(), 190);
    Image baseImage = null;
    Image texImage = null;
    GC base = null;
    try {
      baseImage = new Image(null, aWhite);
      base = new GC(baseImage);
      texImage = new Image(null, aTexture);
      base.drawImage(texImage, 0, 0);

      // 透過度を設定
      ImageData id = baseImage.getImageData();
      alpha = createStoneAlpha(size, 255);
      id.setAlphas(0, 0, alpha.length, alpha, 0);
      return id;
    } finally {
      Swts.disposeQuietly(texImage);
      Swts.disposeQuietly(base);
      Swts.disposeQuietly(baseImage);
    }
  }

  /**
   * Draws the stone over its shadow and merges their alpha per pixel with AlphaBlender.opaquer.
   * Both images are built from the same size, so the two alpha arrays line up index by index.
   */
  private ImageData createStoneImpl(Point size, ImageData stoneImg) {
    ImageData shadow = createShadow(size);

    // 二つのイメージをアルファ合成し、石の完成系を生成
    byte[] alpha = new byte[stoneImg.alphaData.length];
    for (int i = 0; i < alpha.length; i++) {
      alpha[i] = AlphaBlender.opaquer(stoneImg.alphaData[i], shadow.alphaData[i]);
    }

    Image shadowImage = null;
    GC base = null;
    Image stoneImage = null;
    try {
      // 影の上に石を重ねる
      shadowImage = new Image(null, shadow);
      base = new GC(shadowImage);
      stoneImage = new Image(null, stoneImg);
      base.drawImage(stoneImage, 0, 0);

      // 透過度を設定
      ImageData id = shadowImage.getImageData();
      id.setAlphas(0, 0, alpha.length, alpha, 0);

      return id;
    } finally {
      Swts.disposeQuietly(stoneImage);
      Swts.disposeQuietly(base);
      Swts.disposeQuietly(shadowImage);
    }
  }

  /**
   * Paints the box black and the stone oval, one pixel larger than getStoneRect, in the given grey
   * level. AlphaBlender.createAlphaByPixels then turns those pixels into the alpha array.
   */
  private byte[] createStoneAlpha(Point size, int alpha) {
    Image img = null;
    GC gc = null;
    try {
      img = new Image(null, size.x, size.y);
      gc = new GC(img);

      gc.setBackground(ColorResource.get(new RGB(0, 0, 0)));
      gc.fillRectangle(img.getBounds());
      gc.setBackground(ColorResource.get(new RGB(alpha, alpha, alpha)));

      Point rect = getStoneRect(size);
      gc.fillOval(0, 0, rect.x + 1, rect.y + 1);

      return AlphaBlender.createAlphaByPixels(img.getImageData());
    } finally {
      Swts.disposeQuietly(gc);
      Swts.disposeQuietly(img);
    }
  }

  /**
   * Shadow oval starts three offsets in from the top-left and reaches the bottom-right edge. For a
   * 44-pixel box the offset is 4, so it spans 12 to 44 and shows beyond the stone, whose oval ends
   * at 40.
   */
  private ImageData createShadow(Point size) {
    Image img = null;
    GC gc = null;
    int offset = getShadowOffset(size);
    try {
      img = new Image(null, size.x, size.y);
      gc = new GC(img);
      // 上に乗る影の出っ張りを作る
      gc.setBackground(ColorResource.get(new RGB(0, 0, 0)));
      gc.fillRectangle(img.getBounds());
      gc.setBackground(ColorResource.get(new RGB(160, 160, 160)));
      gc.fillOval(offset * 3,
                  offset * 3,
                  size.x - offset * 3,
                  size.y - offset * 3);
      gc.setLineWidth(1);
      gc.setLineStyle(SWT.LINE_SOLID);
      gc.setForeground(ColorResource.get(new RGB(80, 80, 80)));
      gc.drawOval(offset * 3,
                  offset * 3,
                  size.x - offset * 3 - 1,
                  size.y - offset * 3 - 1);

      // 透過度を設定
      byte[] alpha = AlphaBlender.createAlphaByPixels(img.getImageData());
      // The alpha was read from the grey shading above; the pixels are now repainted as a black
      // oval on the transparent colour, and the saved alpha is applied to them.
      gc.setBackground(COLOR_TRANSPARENT.get());
      gc.fillRectangle(img.getBounds());
      gc.setBackground(ColorResource.get(new RGB(0, 0, 0)));
      gc.fillOval(offset * 3,
                  offset * 3,
                  size.x - offset * 3 + 1,
                  size.y - offset * 3 + 1);
      ImageData id = img.getImageData();
      id.setAlphas(0, 0, alpha.length, alpha, 0);
      return id;
    } finally {
      Swts.disposeQuietly(gc);
      Swts.disposeQuietly(img);
    }
  }

  /**
   * A 44-pixel box gives a 40-pixel stone.
   */
  private Point getStoneRect(Point bounds) {
    // 石の描画サイズはエリア全体 * 0.95 で作られる
    int offset = getShadowOffset(bounds);
    return new Point(bounds.x - offset, bounds.y - offset);
  }

  /**
   * Uses the width only; a box narrower than 11 pixels gets offset 0 and so no visible shadow.
   */
  private int getShadowOffset(Point size) {
    int offset = size.x / SHADOW_OFFSET;
    return offset;
  }

  /**
   * 指定した大きさの Image を作成し、石を描画する。
   */
  private ImageData createStoneImage(Point size, Color color, int value) {

    Image img = null;
    GC gc = null;
    int offset = getShadowOffset(size);

    try {
      img = new Image(null, size.x, size.y);
      gc = new GC(img);

      // 基本図形を描画
      gc.setBackground(COLOR_TRANSPARENT.get());
      gc.fillRectangle(img.getBounds());
      gc.setBackground(color);
      gc.fillOval(0, 0, size.x - offset, size.y - offset);
      // Stays -1 until the first ring, where value2 is 0 and the grey equals value. The outline is
      // therefore 190 grey for white and black for black.
      int strokeColor = -1;
      // 擬似グラデーション処理
      int x = size.x - offset + 1;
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
      gc.drawOval(0, 0, size.x - offset, size.y - offset);
      work.dispose();

      ImageData data = img.getImageData();
      // Corner (0,0) lies outside the oval, so its cyan background becomes the transparent pixel.
      data.transparentPixel = data.getPixel(0, 0);
      return data;

    } finally {
      Swts.disposeQuietly(gc);
      Swts.disposeQuietly(img);
    }
  }

  @Override
  protected void paintLabel(GC gc, Rectangle rectangle, String label, SgfColor color, boolean emphasize) {
    Point size = Geometry.getSize(rectangle);
    Point stoneSize = getStoneRect(size);
    // Font is sized to fit the label inside the stone's circle, not the whole box.
    gc.setFont(FONT_MOVE_NUMBER.getInCircle(gc, label, stoneSize.x));
    Point extent = gc.textExtent(label);

    Color labelColor = null;
    if (emphasize) {
      labelColor = COLOR_LAST_LABEL.get();
    } else if (SgfColor.BLACK.equals(color)) {
      labelColor = COLOR_BLACK_LABEL.get();
    } else {
      labelColor = COLOR_WHITE_LABEL.get();
    }

    // Half the shadow offset moves the text up and left so it sits on the stone, which fills the
    // top-left part of the box.
    int offset = getShadowOffset(size);
    offset = offset / 2;
    gc.setForeground(labelColor);
    gc.drawText(label,
                rectangle.x + rectangle.width / 2 - extent.x / 2 - offset,
                rectangle.y + rectangle.height / 2 - extent.y / 2 - offset,
                true);
  }

  @Override
  protected void paintLastMoveMark(GC gc, Rectangle rectangle, SgfColor color) {
    // 描画するのは Rect ぴったり
    Point size = Geometry.getSize(rectangle);
    // The mark is fitted to the stone's own rectangle at the same origin before being scaled to 40
    // percent.
    size = getStoneRect(size);
    rectangle = Geometry.createRectangle(Geometry.getLocation(rectangle), size);

    gc.setLineWidth(2);
    gc.setLineStyle(SWT.LINE_SOLID);
    gc.setBackground(COLOR_LAST.get());
    rectangle = Rectangles.createScaled(rectangle, 0.4);
    gc.fillOval(rectangle.x, rectangle.y, rectangle.width + 1, rectangle.height + 1);
  }
}
