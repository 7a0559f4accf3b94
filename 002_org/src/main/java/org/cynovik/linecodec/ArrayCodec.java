/*
 * Adds a typed contract for codecs that turn a collection of values into one line and back into an
 * array.
 */
package org.cynovik.linecodec;

import java.util.Collection;

public interface ArrayCodec<T> extends LineCodec {
    String encode(Collection<T> values);
    T[] decode(String value);
}
