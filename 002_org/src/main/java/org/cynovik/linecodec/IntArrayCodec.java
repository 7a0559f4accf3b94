/*
 * Stores an int array as its decimal values separated by commas, and parses such a line back into
 * an int array. Tokens that fail to parse are logged and dropped, so decoding never fails on bad
 * numbers.
 */
package org.cynovik.linecodec;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;

public final class IntArrayCodec implements LineCodec {

    private static final Log log_s_ = LogFactory.getLog(IntArrayCodec.class);

    /**
     * The delimiter is used both to join values in encode and to split them in decode, so both
     * must keep the same value.
     */
    private static String DELIMITER_ARRAY = ",";

    //================================================================================
    // LineCodec
    //================================================================================

    @Override
    public boolean isEncodable(Object value) {
        return (value instanceof int[]);
    }

    @Override
    public String encode(Object value) {
        ArgumentChecker.throwIfNull(value);
        
        if (!isEncodable(value)) {
            throw new IllegalArgumentException();
        }

        return encode((int[])value);
    }

    public String encode(int[] value) {
        // An empty array gives "", which decodes back to an empty array.
        if (value.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int component : value) {
            builder.append(component).append(DELIMITER_ARRAY);
        }
        // Removes the trailing delimiter, so {1, 2, 3} gives "1,2,3".
        builder.delete(builder.length() - DELIMITER_ARRAY.length(), builder.length());

        return builder.toString();
    }

    @Override
    public int[] decode(String value) {
        List<Integer> values = new ArrayList<Integer>();
        StringTokenizer tokenizer = new StringTokenizer(value, DELIMITER_ARRAY);
        while (tokenizer.hasMoreTokens()) {
            String str = tokenizer.nextToken();
            try {
                // Integer.decode accepts a sign and hex or octal forms, so "0x10" reads as 16 and
                // "010" as 8. trim lets " 1, 2" parse.
                values.add(Integer.decode(str.trim()));
            } catch (NumberFormatException e) {
                // A bad token is skipped, so "1,x,3" gives {1, 3}.
                log_s_.log(LogLevel.WARN, e, "Bad value: {0}", str);
            }
        }
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            array[i] = values.get(i);
        }

        return array;
    }
}
