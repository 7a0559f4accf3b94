/*
 * Stores a Boolean as its text form and reads it back with the standard Boolean parsing.
 */
package org.cynovik.linecodec;

import org.cynovik.lang.ArgumentChecker;

public final class BooleanCodec implements LineCodec {
    @Override
    public boolean isEncodable(Object value) {
        return value instanceof Boolean;
    }

    @Override
    public String encode(Object value) {
        ArgumentChecker.throwIfNull(value);
        
        if (!isEncodable(value)) {
            throw new IllegalArgumentException();
        }

        return encode((Boolean)value);
    }

    public String encode(Boolean value) {
        return value.toString();
    }

    @Override
    public Boolean decode(String value) {
        // Boolean.valueOf is true only for "true" in any case; any other text, including null,
        // gives false instead of an error.
        return Boolean.valueOf(value);
    }
}
