package org.cynovik.sgf;

/**
 * SGFの値の型の種類を定義します。括弧外は型名、括弧内は型名の略称です :
 * <ul>
 * <li>None (NONE)</li>
 * <li>Number (N)</li>
 * <li>Real (R)</li>
 * <li>Double (D)</li>
 * <li>Color (B/W)</li>
 * <li>SimpleText (S)</li>
 * <li>Text (T)</li>
 * <li>Point (P)</li>
 * <li>Move (M)</li>
 * <li>{@link #CPOINT Compressed point}</li>
 * <li>{@link #OTHER Other}</li>
 * </ul>
 */
public enum ValueType {

    /**
     * 値を保持しない (値は空文字列 "" を使用してよい)
     */
    NONE(false),

    /**
     * 数値
     */
    NUMBER(true),

    /**
     * 文字列の形をもって表現される浮動小数点数
     */
    REAL(true),

    /**
     * 文字列の形をもって表現される二重浮動小数点数
     */
    DOUBLE(true),

    /**
     * Constant names are parsed from the "type" bundle by SgfId through valueOf. Renaming a
     * constant makes matching entries fall back to OTHER.
     */
    COLOR(false),

    SIMPLE_TEXT(false),

    TEXT(false),

    POINT(false),

    CPOINT(false),

    MOVE(false),
    
    OTHER(false);

    /**
     * Only NUMBER, REAL and DOUBLE are numeric.
     */
    private final boolean isNumeric_;

    ValueType(boolean isNumeric) {
        isNumeric_ = isNumeric;
    }

    /**
     * カーディナリティが複数の値を許容するかを調べます。
     * 
     * @param cardinalityType
     *            カーディナリティ
     * @return 複数の値を許容するならtrue (LIST, ELISTの場合)
     */
    public static boolean permitsMultiValues(final CardinalityType cardinalityType) {
        return cardinalityType.permitsMultiValues();
    }

    /**
     * 数値に当たる型か否かを調べます。
     * 
     * @return 数値ならtrue (REAL, DOUBLE, NUMBERの場合)
     */
    public boolean isNumeric() {
        return isNumeric_;
    }
}
