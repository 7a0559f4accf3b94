/*
 * Draws a mark image cached per box size. paint rebuilds the opaque and the transient image data
 * only when the box size differs from the last call, then wraps the chosen data in a temporary
 * Image, draws it and disposes it. Subclasses supply the pixels through createImageData, which
 * runs inside paint right after the new size is stored, so getSize is valid there.
 */
package org.cynovik.yukinoshita.view.jface.board.mp;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.swt.AlphaBlender;
import org.cynovik.swt.Rectangles;
import org.cynovik.swt.Swts;

/**
 * 部品を描画するクラスを補助するクラス。
 */
public abstract class AbstractPainter
    implements
        Painter
{

    // ===============================================
    // メソッド
    // ===============================================

    @Override
    public void paint(
            final GC gc,
            final Rectangle boxr,
            final boolean transientMark)
    {
        ArgumentChecker.throwIfNull(gc, boxr);

        final Point size = Geometry.getSize(boxr);
        // size_ starts null, so the first call always builds; later calls with an equal size reuse
        // both cached ImageData objects.
        if (!size.equals(this.size_)) {
            this.size_ = size;
            // Order matters: size_ is set before createImageData reads it through getSize, and the
            // transient data is derived from the fresh mark_ with 128.
            this.mark_ = createImageData();
            this.transientMark_ =
                    AlphaBlender.createTransparent(this.mark_, 128);
        }

        Image image = null;
        // Only r.x and r.y are used, as the drawing origin; the image keeps the cached size.
        final Rectangle r = Rectangles.createScaled(boxr, 0.95);
        try {
            if (transientMark) {
                image = new Image(null, this.transientMark_);
            } else {
                image = new Image(null, this.mark_);
            }
            gc.drawImage(image, r.x, r.y);
        } finally {
            // The Image is released on every path, including when drawImage throws.
            Swts.disposeQuietly(image);
        }
    }

    /**
     * 描画するサイズを参照します。
     * @return 描画するサイズを返します。
     */
    protected Point getSize() {
        // Null until the first paint.
        return this.size_;
    }

    /**
     * 部品を描画するイメージです。
     *
     * @return イメージのデータを返します。
     */
    protected abstract ImageData createImageData();


    // ===============================================
    // フィールド
    // ===============================================

    /** 駒を描画するサイズです。 */
    private Point size_ = null;

    /** マーク情報です。 */
    private ImageData mark_ = null;

    /** 半透明なマーク情報です。 */
    private ImageData transientMark_ = null;

}
