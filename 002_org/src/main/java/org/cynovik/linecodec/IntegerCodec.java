/*
 * Stores an Integer as its decimal text and parses it back, returning null when the text is not a
 * valid decimal int.
 */
package org.cynovik.linecodec;

import org.cynovik.lang.ArgumentChecker;

public final class IntegerCodec implements LineCodec {

    @Override
    public boolean isEncodable(Object value) {
        return value instanceof Integer;
    }

    @Override
    public String encode(Object value) {
        ArgumentChecker.throwIfNull(value);

        if (!isEncodable(value)) {
            throw new IllegalArgumentException();
        }

        return encode((Integer)value);
    }

    public String encode(Integer value) {
        ArgumentChecker.throwIfNull(value);

        return value.toString();
    }

    @Override
    public Integer decode(String value) {
        try {
            // Only plain decimal text is parsed here. "0x10", out-of-range values, and null all
            // end in the catch and return null.
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
