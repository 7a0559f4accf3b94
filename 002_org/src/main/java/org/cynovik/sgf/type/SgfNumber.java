/*
 * Wraps a signed int as the Number value type, accepted by every property whose value type is
 * NUMBER. parse trims the text and reads it with Integer.parseInt, throwing TypeParseException on
 * failure; parseQuietly logs that failure at debug level and returns null instead. getString
 * writes the canonical decimal form, so "+07" parses to 7 and is written back as "7".
 */
package org.cynovik.sgf.type;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.ValueType;

/**
 * 整数の値 (Number: ["+"|"-"] digit+) です。
 */
public class SgfNumber implements TypedString<SgfNumber> {

    private static final Log log_s_ = LogFactory.getLog(SgfNumber.class);

    /**
     * 整数の値を解析します。
     * 
     * @param value
     *            値
     * @return 整数
     * @throws TypeParseException
     *             整数でない場合
     */
    public static SgfNumber parse(final String value) throws TypeParseException {
        ArgumentChecker.throwIfNull(value);
        String number = value.trim();
        // Integer.parseInt accepts a leading '-' or '+', as the SGF Number grammar does.
        try {
            // Values outside the int range, such as "2147483648", also raise NumberFormatException
            // and so become a TypeParseException.
            return new SgfNumber(Integer.parseInt(number));
        } catch (final NumberFormatException e) {
            throw new TypeParseException("Bad argument value = " + value);
        }
    }

    /**
     * 整数の値を解析します。
     * 
     * @param value
     *            値
     * @return 整数 (不正な値なら null)
     */
    public static SgfNumber parseQuietly(final String value) {
        try {
            return parse(value);
        } catch (final TypeParseException e) {
            log_s_.log(LogLevel.DEBUG, e, "Bad value for number: {0}", value);
            return null;
        }
    }

    private final int value_;

    /**
     * @param value
     *            値
     */
    public SgfNumber(final int value) {
        value_ = value;
    }

    /**
     * @return 値
     */
    public int getIntValue() {
        return value_;
    }

    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return ValueType.NUMBER.equals(sgfId.valueType());
    }

    public String getString() {
        return String.valueOf(value_);
    }

    public int compareTo(final SgfNumber rhs) {
        return Integer.compare(value_, rhs.value_);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Comparing exact classes keeps equals symmetric, since the class is not final: a subclass
        // instance never equals a plain SgfNumber with the same value.
        if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }
        return value_ == ((SgfNumber) obj).value_;
    }

    @Override
    public int hashCode() {
        return value_;
    }

    @Override
    public String toString() {
        return getString();
    }
}
