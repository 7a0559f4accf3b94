/*
 * Holds a decimal number for REAL properties, keeping both its double value and the exact text it
 * was parsed from. parseQuietly accepts only an optional sign, digits and an optional fraction
 * with digits after the point, and otherwise returns null with a debug log. So "1.", ".5" and
 * "1e3" are rejected even though Double.parseDouble would read them. getString and toString return
 * the trimmed input, while ordering, equality and hashing use only the number, so "6.5" and "6.50"
 * are equal but print differently.
 */
package org.cynovik.sgf.type;

import java.util.regex.Pattern;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.ValueType;

/**
 * 実数の値 (Real: Number ["." digit+]) です。BL, WL, TM, KM などに使います。
 */
public final class SgfReal implements TypedString<SgfReal> {

    private static final Log log_s_ = LogFactory.getLog(SgfReal.class);

    private static final Pattern condition_s_ = Pattern.compile("[+-]?\\d+(\\.\\d+)?");

    /**
     * 実数の値を解析します。
     * 
     * @param value
     *            値
     * @return 実数 (不正な値なら null)
     */
    public static SgfReal parseQuietly(final String value) {
        ArgumentChecker.throwIfNull(value);
        final String real = value.trim();
        if (!condition_s_.matcher(real).matches()) {
            log_s_.log(LogLevel.DEBUG, "Bad value for real: {0}", value);
            return null;
        }
        try {
            // The trimmed text is stored rather than a reformatted double, so writing the value
            // out reproduces the input digits.
            return new SgfReal(Double.parseDouble(real), real);
        } catch (final NumberFormatException e) {
            log_s_.log(LogLevel.DEBUG, e, "Bad value for real: {0}", value);
            return null;
        }
    }

    private final double value_;

    private final String string_;

    private SgfReal(final double value, final String string) {
        value_ = value;
        string_ = string;
    }

    /**
     * @return 値
     */
    public double getReal() {
        return value_;
    }

    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return ValueType.REAL.equals(sgfId.valueType());
    }

    public String getString() {
        return string_;
    }

    public int compareTo(final SgfReal rhs) {
        return Double.compare(value_, rhs.value_);
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj instanceof SgfReal) && Double.compare(value_, ((SgfReal) obj).value_) == 0;
    }

    @Override
    public int hashCode() {
        return Double.valueOf(value_).hashCode();
    }

    @Override
    public String toString() {
        return string_;
    }
}
