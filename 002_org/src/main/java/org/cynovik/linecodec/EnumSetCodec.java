/*
 * Stores an EnumSet as its element type's class name, then '@', then the member names separated by
 * commas, and rebuilds an EnumSet from such a line. Because the type name is always written, even
 * an empty set can be restored with its element type. Unknown class names or a missing '@' are
 * logged and give null, while names that match no constant are silently left out.
 */
package org.cynovik.linecodec;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class EnumSetCodec implements LineCodec {

    private static final Log log_s_ = LogFactory.getLog(EnumSetCodec.class);

    // Separates member names after the '@'. Enum constant names cannot contain a comma.
    private static final String DELIMITER = ",";

    //================================================================================
    // LineCodec
    //================================================================================
    
    @Override
    public boolean isEncodable(Object value) {
        return value instanceof EnumSet<?>;
    }

    @Override
    public String encode(Object value) {
        ArgumentChecker.throwIfNull(value);

        if (!isEncodable(value)) {
            throw new IllegalArgumentException();
        }

        return encode((EnumSet)value);
    }

    public <E extends Enum<E>> String encode(EnumSet<E> value) {
        ArgumentChecker.throwIfNull(value);

        // An empty set still needs its element type, so take it from the complement.
        EnumSet<E> set;
        if (!value.isEmpty()) {
            set = value;
        } else {
            set = EnumSet.complementOf(value);
        }

        // The complement can be empty only when the enum has no constants. Then no element is
        // available to name the type, and the result is "".
        if (set.isEmpty()) {
            return "";
        }
        
        E enumValue = set.iterator().next();

        StringBuilder builder = new StringBuilder();
        builder.append(enumValue.getDeclaringClass().getName()).append(LineCodecServer.SEPARATOR);
        // Iterates the original set, not the complement, so an empty set of a.b.Color gives just
        // "a.b.Color@". A set of RED and BLUE gives "a.b.Color@RED,BLUE" in declaration order.
        for (E v : value) {
            builder.append(v.name()).append(DELIMITER);
        }
        // Removes the trailing comma, which exists only when at least one member was written.
        if (!value.isEmpty()) {
            builder.setLength(builder.length() - 1);
        }
        
        return builder.toString();
    }

    @Override
    public Object decode(String value) {
        ArgumentChecker.throwIfNull(value);

        // The split is made at the first '@', and the class name is before it. "" (the form
        // written for a constant-less enum) has no '@' and returns null.
        int sepIndex = value.indexOf(LineCodecServer.SEPARATOR);
        if (sepIndex == -1) {
            log_s_.log(LogLevel.WARN, "[IGNORE] Unknown type value: {0}", value);
            
            return null;
        }
        String className = value.substring(0, sepIndex);
        String enumNames = (sepIndex + 1 < value.length()) ? value.substring(sepIndex + 1) : "";
        
        // Using a set ignores duplicate names. The tokenizer also skips empty tokens, so
        // "RED,,BLUE" reads as RED and BLUE.
        Set<String> names = new HashSet<String>();
        StringTokenizer tokenizer = new StringTokenizer(enumNames, DELIMITER);
        while (tokenizer.hasMoreTokens()) {
            names.add(tokenizer.nextToken());
        }

        try {
            Class<?> enumClass = Class.forName(className);
            Enum<?>[] enumeratedValues = 
                ((Class<? extends Enum<?>>)enumClass).getEnumConstants();
            if (enumeratedValues == null) {
                log_s_.log(LogLevel.WARN, "[IGNORE] Unknown type value: {0}", value);
                
                return null;
            }

            List<Enum<?>> list = new ArrayList<Enum<?>>();
            // Walks the enum's constants instead of the names, so names with no matching constant
            // are dropped without a warning.
            for (Enum<?> v : enumeratedValues) {
                if (names.contains(v.name())) {
                    list.add(v);
                }
            }

            // EnumSet.copyOf cannot take an empty plain list, because it has no element from which
            // to learn the type. An empty result is therefore built from the class.
            if (list.isEmpty()) {
                return EnumSet.noneOf((Class) enumClass);
            }
            return EnumSet.copyOf((List) list);

        } catch (ClassNotFoundException e) {
            log_s_.log(LogLevel.WARN, "[IGNORE] {0}@{1}", value, e.getLocalizedMessage());
        }

        return null;
    }

}
