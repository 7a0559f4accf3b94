/*
 * Holds the board canvas cursors as static constants, each loaded by create from a PNG next to
 * this class with the shared hotspot (15, 15). The three ColorCursorResource constants combine a
 * white, a black and a neutral cursor; MOVE reuses MOVE_WHITE and MOVE_BLACK instead of loading
 * new images. The private constructor keeps the class from being instantiated.
 */
package org.cynovik.yukinoshita.view.jface.resource;

import org.eclipse.swt.graphics.Point;
import org.cynovik.jface.CursorResource;
import org.cynovik.yukinoshita.view.jface.util.ColorCursorResource;

/**
 * 碁盤のキャンバスで使うカーソル。画像はこのクラスと同じパッケージにある。
 */
public final class CanvasCursor {

    /** カーソル画像の大きさは 32x32、ホットスポットは中央。 */
    private static final Point HOTSPOT = new Point(15, 15);

    /**
     * Static fields initialize in textual order, and create reads HOTSPOT, so HOTSPOT must stay
     * declared above every constant that calls create.
     */
    public static final CursorResource MARK_CROSS = create("markCross.png");
    public static final CursorResource MARK_CIRCLE = create("markCircle.png");
    public static final CursorResource MARK_SQUARE = create("markSquare.png");
    public static final CursorResource MARK_TRIANGLE = create("markTriangle.png");
    public static final CursorResource MARK_SELECT = create("markSelect.png");
    public static final CursorResource MARK_LABEL = create("markLabel.png");
    public static final CursorResource MARK_LINE = create("markLine.png");
    public static final CursorResource MARK_TERRITORY_WHITE = create("markTerritoryWhite.png");
    public static final CursorResource MARK_TERRITORY_BLACK = create("markTerritoryBlack.png");
    public static final CursorResource MARK_DIMMED = create("markDimmed.png");
    public static final CursorResource MARK_DIMMED_ERASE = create("markDimmedErase.png");
    public static final CursorResource MARK_TERRITORY_AREA_BLACK = create("markTerritoryAreaBlack.png");
    public static final CursorResource MARK_TERRITORY_AREA_WHITE = create("markTerritoryAreaWhite.png");
    public static final CursorResource MARK_TERRITORY_AREA_EMPTY = create("markTerritoryAreaEmpty.png");

    /**
     * These two are also the white and black parts of MOVE below.
     */
    public static final CursorResource MOVE_BLACK = create("moveBlack.png");
    public static final CursorResource MOVE_WHITE = create("moveWhite.png");

    public static final CursorResource SET_BLACK = create("setBlack.png");
    public static final CursorResource SET_WHITE = create("setWhite.png");
    public static final CursorResource SET_BLACK_ERASE = create("setBlackErase.png");
    public static final CursorResource SET_WHITE_ERASE = create("setWhiteErase.png");

    /** 着手。色は次の手番の色、色がなければ中立。 */
    public static final ColorCursorResource MOVE =
        new ColorCursorResource(MOVE_WHITE, MOVE_BLACK, create("move.png"));

    /** パス (盤の外)。 */
    public static final ColorCursorResource PASS =
        new ColorCursorResource(create("passWhite.png"), create("passBlack.png"), create("pass.png"));

    /** 変化の追加。 */
    public static final ColorCursorResource VARIATION =
        new ColorCursorResource(create("variationWhite.png"), create("variationBlack.png"),
            create("variation.png"));

    private CanvasCursor() {
        // holder
    }

    private static CursorResource create(final String fileName) {
        // The file name is resolved relative to this class, so each image must sit in this
        // package; the same hotspot is used for every cursor.
        return new CursorResource(CanvasCursor.class, fileName, HOTSPOT);
    }
}
