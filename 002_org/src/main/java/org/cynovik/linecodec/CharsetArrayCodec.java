/*
 * Stores a list of charsets as one line of their canonical names separated by ';', and rebuilds a
 * Charset array from such a line. encode(Object) accepts either a Charset array or a collection,
 * turning an array into a list so both paths share the same joining code. decode resolves each
 * name through Charset.forName and logs and drops names that cannot be resolved, so the array it
 * returns can be shorter than the encoded list.
 */
package org.cynovik.linecodec;

import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;

public final class CharsetArrayCodec implements ArrayCodec<Charset> {

    private static final char SEPARATOR = ';';

    private static final Log log_s_ = LogFactory.getLog(CharsetArrayCodec.class);

    //================================================================================
    // ArrayCodec
    //================================================================================

    @Override
    public boolean isEncodable(Object value) {
        // A Charset array is accepted without looking at its elements.
        if (value instanceof Charset[]) {
            return true;
        }
        
        // Every element must be a Charset. An empty collection passes, and so does a collection
        // with null elements only if it has none, since null fails instanceof.
        if (value instanceof Collection) {
            for (Object v : (Collection<?>) value) {
                if (!(v instanceof Charset)) {
                    return false;
                }
            }
            
            return true;
        }

        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public String encode(Object value) {
        ArgumentChecker.throwIfNull(value);

        // The array is wrapped as a list so that arrays and collections are joined by the same
        // code.
        if (value instanceof Charset[]) {
            return encode(Arrays.asList((Charset[])value));
        }

        if (!isEncodable(value)) {
            throw new IllegalArgumentException();
        }

        for (Object v : (Collection<?>) value) {
            if (!(v instanceof Charset)) {
                throw new IllegalArgumentException();
            }
        }
        return encode((Collection<Charset>)value);
    }

    @Override
    public String encode(Collection<Charset> values) {
        ArgumentChecker.throwIfNull(values);

        StringBuilder builder = new StringBuilder();
        for (Charset value : values) {
            // name() gives the canonical charset name, which is what Charset.forName resolves in
            // decode.
            builder.append(value.name()).append(SEPARATOR);
        }

        // Drops the trailing separator. For UTF-8 and US-ASCII the builder holds "UTF-8;US-ASCII;"
        // and this gives "UTF-8;US-ASCII". An empty collection gives "".
        if (builder.length() != 0) {
            builder.setLength(builder.length() - 1);
        }

        return builder.toString();
    }

    @Override
    public Charset[] decode(String value) {
        ArgumentChecker.throwIfNull(value);

        // StringTokenizer skips empty tokens, so ";;UTF-8;" yields only UTF-8.
        StringTokenizer tokenizer = new StringTokenizer(value, String.valueOf(SEPARATOR));

        List<Charset> charsets = new ArrayList<Charset>();
        while (tokenizer.hasMoreTokens()) {
            try {
                charsets.add(Charset.forName(tokenizer.nextToken()));

            } catch (IllegalCharsetNameException e) {
                // Names that cannot be resolved are logged and skipped rather than failing the
                // whole line.
                log_s_.log(LogLevel.WARN, "Illegal charset name: {0}", e.getCharsetName());
            } catch (UnsupportedCharsetException e) {
                log_s_.log(LogLevel.WARN, "Unsupported charset: {0}", e.getCharsetName());
            }
        }

        return charsets.toArray(new Charset[charsets.size()]);
    }
}
