/*
 * Produces a green filled rectangle with a darker one-pixel border, scaled from the image bounds,
 * on a key-colored background marked transparent, for AbstractPainter to cache per box size and
 * draw.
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
 * 四角形のマークを描画するクラス。
 */
class SquarePainter
    extends AbstractPainter {

    // ===============================================
    // 定数・指定
    // ===============================================

    /** 透明色です。 **/
    private static final ColorResource TRANSPARENT =
            new ColorResource(0, 255, 0);

    /** 塗りつぶす色 */
    private static final ColorResource BODY =
            new ColorResource(0, 0x99, 0);

    /** 境界線の色 */
    private static final ColorResource BORDER =
            new ColorResource(0, 0x66, 0);


    // ===============================================
    // メソッド
    // ===============================================

    /**
     * 塗りつぶし範囲の大きさの割合を設定します。
     *
     * @param sizeRatio_s_ 割合を指定します。
     */
    public static void setSizeRatio(
            final double sizeRatio_s_)
    {
        // Static and shared by all instances; already cached images keep the old ratio until the
        // box size changes.
        SquarePainter.sizeRatio_s_ = sizeRatio_s_;
    }

    /**
     * 塗りつぶし範囲の大きさの割合を参照します。
     *
     * @return 割合を返します。
     */
    public static double getSizeRatio() {
        return SquarePainter.sizeRatio_s_;
    }

    /** コンストラクタ */
    public SquarePainter() {
    }

    /**
     * Builds the mark at the size stored by AbstractPainter.paint: key color over the whole image,
     * then the fill and the border inside r.
     */
    @Override
    protected ImageData createImageData() {
        Image img = null;
        GC gc = null;
        try {
            final Point size = getSize();
            img = new Image(null, size.x, size.y);
            gc = new GC(img);

            // r comes from the image bounds through Rectangles.createScaled with the ratio, 0.45
            // by default.
            final Rectangle r =
                    Rectangles.createScaled(
                            Geometry.createRectangle(new Point(0, 0), size),
                            sizeRatio_s_);

            // 背景
            gc.setBackground(TRANSPARENT.get());
            // The key color must cover the corner, because the transparent pixel is read from
            // (0,0) below.
            gc.fillRectangle(img.getBounds());

            // 塗りつぶし
            gc.setBackground(BODY.get());
            gc.fillRectangle(r);

            // 枠線
            gc.setLineWidth(1);
            gc.setLineStyle(SWT.LINE_SOLID);
            gc.setForeground(BORDER.get());
            // One is subtracted since drawRectangle spans width plus one pixels; with r.width 20
            // the border covers exactly the 20 filled columns.
            gc.drawRectangle(r.x, r.y, r.width - 1, r.height - 1);

            final ImageData data = img.getImageData();
            // Background pixels match the corner value and so are not drawn, as long as r does not
            // reach (0,0).
            data.transparentPixel = data.getPixel(0, 0);
            return data;
        } finally {
            // Both are disposed on every path, even when drawing throws, the GC first.
            Swts.disposeQuietly(gc);
            Swts.disposeQuietly(img);
        }
    }


    // ===============================================
    // フィールド
    // ===============================================

    /** 塗りつぶしの大きさ */
    private static double sizeRatio_s_ = 0.45;

}
