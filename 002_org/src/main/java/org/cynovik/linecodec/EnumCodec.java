/*
 * Stores an enum constant as its enum's class name and its constant name joined by '@', and turns
 * such a line back into the constant by loading the class and matching the name. Input that cannot
 * be resolved is logged and yields null instead of an exception.
 */
package org.cynovik.linecodec;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;

public final class EnumCodec implements LineCodec {

    private static final Log log_s_ = LogFactory.getLog(EnumCodec.class);

    //================================================================================
    // LineCodec
    //================================================================================
    
    @Override
    public boolean isEncodable(Object value) {
        return value instanceof Enum<?>;
    }

    @Override
    public String encode(Object value) {
        ArgumentChecker.throwIfNull(value);

        if (!isEncodable(value)) {
            throw new IllegalArgumentException();
        }

        return encode((Enum<?>)value);
    }

    public String encode(Enum<?> value) {
        ArgumentChecker.throwIfNull(value);

        StringBuilder builder = new StringBuilder();
        // getDeclaringClass gives the enum type even for constants that have their own body. For
        // example, RED of an enum a.b.Color becomes "a.b.Color@RED".
        builder.append(value.getDeclaringClass().getName()).append(LineCodecServer.SEPARATOR).append(value.name());

        return builder.toString();
    }

    @Override
    public Object decode(String value) {
        ArgumentChecker.throwIfNull(value);

        // The split is made at the first '@'. Class names contain no '@', so the rest of the line
        // is the constant name.
        int sepIndex = value.indexOf(LineCodecServer.SEPARATOR);
        if (sepIndex == -1) {
            log_s_.log(LogLevel.WARN, "[IGNORE] Unknown type value: {0}", value);
            
            return null;
        }
        String className = value.substring(0, sepIndex);
        // A trailing '@' leaves an empty name, which matches no constant, so the method returns
        // null.
        String enumName = (sepIndex + 1 < value.length()) ? value.substring(sepIndex + 1) : "";

        try {
            Object[] enumeratedValues = Class.forName(className).getEnumConstants();
            // getEnumConstants is null when the loaded class is not an enum.
            if (enumeratedValues == null) {
                log_s_.log(LogLevel.WARN, "[IGNORE] Unknown type value: {0}", value);
                
                return null;
            }
            
            // The search compares names exactly and case-sensitively, so a missing or renamed
            // constant falls through to null.
            for (Object v : enumeratedValues) {
                if (((Enum<?>)v).name().equals(enumName)) {
                    return v;
                }
            }

        } catch (ClassNotFoundException e) {
            log_s_.log(LogLevel.WARN, "[IGNORE] {0}@{1}", value, e.getLocalizedMessage());
        }

        return null;
    }
}
