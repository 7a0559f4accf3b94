/*
 * Covers a whole box with a flat tint from the JFace color registry, at a configurable alpha or
 * half of it for transient marks. Unlike the AbstractPainter subclasses it caches by box size
 * itself and draws at the box origin without scaling or a transparent key. The static block
 * registers the tint color when the class loads; create rebuilds both image data objects whenever
 * paint sees a new size.
 */
package org.cynovik.yukinoshita.view.jface.board.mp;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Classes;
import org.cynovik.swt.Swts;

/**
 * 候補点を描画するクラス。
 */
public class DimPointsPainter
    implements Painter
{
    // ===============================================
    // 定数・指定
    // ===============================================

    /** カラーレジストリのキー */
    public static final String CKEY_DIM =
            Classes.uniqueKey(
                    DimPointsPainter.class,
                    "CKEY_DIM");

    /** 既定値の透明度。 */
    private static int alpha_s_ = 0x80;


    // ===============================================
    // メソッド
    // ===============================================

    static {
        // This assignment survives only because the field's declaration further down has no
        // initializer; adding one would run after this block and overwrite the registry reference.
        colorRegistry_s_ = JFaceResources.getColorRegistry();
        // CKEY_DIM is already set here because its initializer comes earlier in the class text.
        DimPointsPainter.colorRegistry_s_.put(CKEY_DIM, new RGB(0x66, 0x33, 0));
    }

    /**
     * 透明度を参照します。
     * @return 透明度を返します。
     */
    public static int getAlpha() {
        return DimPointsPainter.alpha_s_;
    }

    /**
     * 透明度を変更します。
     * @param alpha_s_ 透明度を指定します。
     */
    public static void setAlpha(final int alpha_s_) {
        // Affects only images built afterwards, on the next box-size change; cached data keeps its
        // old alpha.
        DimPointsPainter.alpha_s_ = alpha_s_;
    }

    /** {@inheritDoc} */
    public void paint(
            final GC gc,
            final Rectangle boxr,
            final boolean transientMark)
    {
        ArgumentChecker.throwIfNull(gc, boxr);

        final Point boxp = Geometry.getSize(boxr);
        // boxSize_ starts at (0,0), so the first call with a nonzero box builds the images.
        if (!this.boxSize_.equals(boxp)) {
            this.boxSize_ = boxp;
            create();
        }

        Image img = null;
        try {
            if (transientMark) {
                img = new Image(null, this.transientDimData_);
            } else {
                img = new Image(null, this.dimData_);
            }
            // Drawn at the box origin at full box size.
            gc.drawImage(img, boxr.x, boxr.y);
        } finally {
            Swts.disposeQuietly(img);
        }
    }


    /**
     * Fills an image of boxSize_ with the registered tint, then keeps two ImageData objects that
     * differ only in alpha.
     */
    private void create() {
        Image img = null;
        GC gc = null;
        try {
            img = new Image(null, this.boxSize_.x, this.boxSize_.y);
            gc = new GC(img);

            gc.setBackground(colorRegistry_s_.get(CKEY_DIM));
            gc.fillRectangle(img.getBounds());

            this.dimData_ = img.getImageData();
            // With the default 0x80 the opaque variant gets alpha 128 and the transient one 64;
            // integer division turns an alpha of 1 into 0.
            this.dimData_.alpha = DimPointsPainter.alpha_s_;

            this.transientDimData_ = img.getImageData();
            this.transientDimData_.alpha = DimPointsPainter.alpha_s_ / 2;

        } finally {
            // Only the ImageData objects are kept; GC and image are released on every path.
            Swts.disposeQuietly(gc);
            Swts.disposeQuietly(img);
        }
    }


    // ===============================================
    // フィールド
    // ===============================================

    /** ボックスの大きさ。 */
    private Point boxSize_ = new Point(0, 0);

    /** 候補点を描画するイメージです。 */
    private ImageData dimData_ = null;

    /** 半透明の候補点を描画するイメージです。 */
    private ImageData transientDimData_ = null;

    /** レジストリです。 */
    private static ColorRegistry colorRegistry_s_;

}
