/*
 * Produces a green filled circle with a darker one-pixel outline on a key-colored background, as
 * image data whose background pixel is marked transparent, for AbstractPainter to cache and draw.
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
import org.cynovik.swt.Swts;

/**
 * 円形のマークを描画するクラス。
 */
class CirclePainter
    extends AbstractPainter
{
    // ===============================================
    // 定数・指定
    // ===============================================

    /** 円の色 */
    private static final ColorResource BODY =
            new ColorResource(0, 0x99, 0);

    /** 境界線の色 */
    private static final ColorResource BORDER =
            new ColorResource(0, 0x66, 0);

    /** 透明色です。 **/
    private static final ColorResource TRANSPARENT =
            new ColorResource(0, 255, 0);


    // ===============================================
    // メソッド
    // ===============================================

    /**
     * 円の大きさの割合を設定します。
     *
     * @param sizeRatio_s_ 割合を指定します。
     */
    public static void setSizeRatio(
            final double sizeRatio_s_)
    {
        // The ratio is static, so it applies to every instance, and it only affects images built
        // afterwards, that is when a painter next sees a new box size.
        CirclePainter.sizeRatio_s_ = sizeRatio_s_;
    }

    /**
     * 円の大きさの割合を参照します。
     *
     * @return 割合を返します。
     */
    public static double getSizeRatio() {
        return CirclePainter.sizeRatio_s_;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ImageData createImageData() {
        Image img = null;
        GC gc = null;
        try {
            // Stored by AbstractPainter.paint before this method runs.
            final Point size = getSize();
            img = new Image(null, size.x, size.y);
            gc = new GC(img);

            // r is the circle's bounding box, derived from the whole image by
            // Rectangles.createScaled with the shared ratio (0.5 by default).
            final Rectangle r =
                    Rectangles.createScaled(
                            Geometry.createRectangle(new Point(0, 0), size),
                            sizeRatio_s_);

            // 背景
            gc.setBackground(TRANSPARENT.get());
            // Filling the whole image first puts the key color at every pixel the circle leaves
            // uncovered, including the corner read below.
            gc.fillRectangle(img.getBounds());

            // 円
            gc.setBackground(BODY.get());
            gc.fillOval(r.x, r.y, r.width, r.height);

            // 枠線
            gc.setLineWidth(1);
            gc.setLineStyle(SWT.LINE_SOLID);
            gc.setForeground(BORDER.get());
            // Width and height drop by one because drawOval spans one pixel more than its
            // arguments; with r.width 20 the outline covers the same 20 columns as the fill.
            gc.drawOval(r.x, r.y, r.width - 1, r.height - 1);

            final ImageData data = img.getImageData();
            // The corner pixel's value becomes the transparent pixel, so key-colored background is
            // not drawn; this holds while the scaled circle leaves (0,0) uncovered.
            data.transparentPixel = data.getPixel(0, 0);
            return data;
        } finally {
            // The GC that draws into img is disposed before img, on every path.
            Swts.disposeQuietly(gc);
            Swts.disposeQuietly(img);
        }
    }


    // ===============================================
    // フィールド
    // ===============================================

    /** 円の大きさ */
    private static double sizeRatio_s_ = 0.5;

}
