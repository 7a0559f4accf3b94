package org.cynovik.sgf.type;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.ValueType;

/**
 * 強調の値 (Double: "1" 普通, "2" 強調) です。GB, GW, DM, UC, HO, TE, BM に使います。
 */
public enum SgfDouble implements TypedString<SgfDouble> {
    /** 普通 ("1") */
    NORMAL("1"),
    /** 強調 ("2") */
    EMPHASIZED("2");

    /**
     * 強調の値を解析します。
     * 
     * @param value
     *            値
     * @return 強調の値 (不正な値なら null)
     */
    public static SgfDouble parseQuietly(final String value) {
        if (value == null) {
            return null;
        }
        final String text = value.trim();
        for (final SgfDouble sgfDouble : values()) {
            if (sgfDouble.string_.equals(text)) {
                return sgfDouble;
            }
        }
        return null;
    }

    private final String string_;

    private SgfDouble(final String string) {
        string_ = string;
    }

    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return ValueType.DOUBLE.equals(sgfId.valueType());
    }

    public String getString() {
        return string_;
    }
}
