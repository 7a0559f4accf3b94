/*
 * Common contract for each codec: test whether a value can be encoded, encode it to one line, and
 * decode a line.
 */
package org.cynovik.linecodec;

public interface LineCodec {
    boolean isEncodable(Object value);
    String encode(Object value);
    Object decode(String value);
}
