/*
 * Stores a list of files as their absolute paths joined by the platform path separator (':' on
 * Unix, ';' on Windows), and rebuilds a File array by splitting on the same separator. Arrays and
 * collections are both accepted for encoding, and an array is turned into a list first.
 */
package org.cynovik.linecodec;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;

import org.cynovik.lang.ArgumentChecker;

public final class FileArrayCodec implements ArrayCodec<File> {

    @Override
    public boolean isEncodable(Object value) {
        // A File array is accepted without looking at its elements.
        if (value instanceof File[]) {
            return true;
        }
        
        // Every element must be a File. An empty collection passes and later encodes to "".
        if (value instanceof Collection) {
            for (Object v : (Collection<?>) value) {
                if (!(v instanceof File)) {
                    return false;
                }
            }
            
            return true;
        }

        return false;
    }

    @SuppressWarnings("unchecked")
    public String encode(Object value) {
        ArgumentChecker.throwIfNull(value);

        if (value instanceof File[]) {
            return encode(Arrays.asList((File[])value));
        }

        if (!isEncodable(value)) {
            throw new IllegalArgumentException();
        }

        for (Object v : (Collection<?>)value) {
            if (!(v instanceof File)) {
                throw new IllegalArgumentException(v.getClass().getName());
            }
        }
        return encode((Collection<File>) value);
    }

    @Override
    public String encode(Collection<File> values) {
        ArgumentChecker.throwIfNull(values);

        StringBuilder builder = new StringBuilder();

        for (File value : values) {
            // Absolute paths make the stored line independent of the working directory at the time
            // of decoding.
            builder.append(value.getAbsolutePath()).append(File.pathSeparatorChar);
        }

        // Drops the trailing separator. For example, on Unix /a and /b give "/a:/b". An empty
        // collection gives "".
        if (builder.length() != 0) {
            builder.setLength(builder.length() - 1);
        }

        return builder.toString();
    }

    public File[] decode(String value) {
        ArgumentChecker.throwIfNull(value);

        // StringTokenizer skips empty tokens, so "/a::/b" decodes to two files and "" decodes to
        // an empty array.
        StringTokenizer tokenizer = new StringTokenizer(value, File.pathSeparator);

        List<File> files = new ArrayList<File>();
        while (tokenizer.hasMoreTokens()) {
            files.add(new File(tokenizer.nextToken()));
        }

        return files.toArray(new File[files.size()]);
    }
}
