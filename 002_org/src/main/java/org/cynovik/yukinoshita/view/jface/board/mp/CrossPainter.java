/*
 * Produces an X of two green diagonal lines across a scaled box on a key-colored background, with
 * the line width tied to the image width, as image data whose background pixel is marked
 * transparent.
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
 * バツを描画するクラス。
 */
class CrossPainter
    extends AbstractPainter
{
    // ===============================================
    // 定数・指定
    // ===============================================

    /** バツの色 */
    private static final ColorResource BODY =
            new ColorResource(0, 153, 0);

    /** 透明色です。 **/
    private static final ColorResource TRANSPARENT =
            new ColorResource(0, 255, 0);


    // ===============================================
    // メソッド
    // ===============================================

    /**
     * バツの大きさの割合を設定します。
     *
     * @param sizeRatio_s_ 割合を指定します。
     */
    public static void setSizeRatio(
            final double sizeRatio_s_)
    {
        // Static and shared by all instances; it changes only images built after a painter's next
        // box-size change.
        CrossPainter.sizeRatio_s_ = sizeRatio_s_;
    }

    /**
     * バツの大きさの割合を参照します。
     *
     * @return 割合を返します。
     */
    public static double getSizeRatio() {
        return CrossPainter.sizeRatio_s_;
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

            // r is the box whose corners the diagonals join, derived from the image bounds by
            // Rectangles.createScaled with the ratio (0.4 by default).
            final Rectangle r =
                    Rectangles.createScaled(
                            Geometry.createRectangle(new Point(0, 0), size),
                            sizeRatio_s_);

            // 背景
            gc.setBackground(TRANSPARENT.get());
            gc.fillRectangle(img.getBounds());

            // バツ
            gc.setLineWidth(Rectangles.resize(size.x, lineRatio_s_, 1, Integer.MAX_VALUE));
            // The width set just above comes from Rectangles.resize with the image width,
            // lineRatio_s_ (0.1) and the bounds 1 and Integer.MAX_VALUE.
            gc.setLineStyle(SWT.LINE_SOLID);
            gc.setForeground(BODY.get());
            // For r at (10,10) with size 20 the lines run from (10,10) to (30,30) and from (30,10)
            // to (10,30).
            gc.drawLine(r.x, r.y, r.x + r.width, r.y + r.height);
            gc.drawLine(r.x + r.width, r.y, r.x, r.y + r.height);

            final ImageData data = img.getImageData();
            // Relies on pixel (0,0) still holding the key color filled above, so the background is
            // drawn as transparent.
            data.transparentPixel = data.getPixel(0, 0);
            return data;
        } finally {
            // Both resources are released on every path, the GC first.
            Swts.disposeQuietly(gc);
            Swts.disposeQuietly(img);
        }
    }


    // ===============================================
    // フィールド
    // ===============================================

    /** バツの大きさ */
    private static double sizeRatio_s_ = 0.4;

    /** バツの線の太さ */
    private static double lineRatio_s_ = 0.1;

}
