/*
 * Singleton value for SGF properties that carry no value; its string is always empty.
 */
package org.cynovik.sgf.type;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.ValueType;

/**
 * 値を持たないプロパティ (IT, DO, KO...) の値 "" です。
 */
public final class None implements TypedString<None> {

    /** 唯一のインスタンス */
    public static final None INSTANCE = new None();

    private None() {
    }

    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        // Accepts any property whose value type is NONE.
        return ValueType.NONE.equals(sgfId.valueType());
    }

    public String getString() {
        return "";
    }

    public int compareTo(final None rhs) {
        // There is only one instance, so comparison always gives 0.
        return 0;
    }
}
