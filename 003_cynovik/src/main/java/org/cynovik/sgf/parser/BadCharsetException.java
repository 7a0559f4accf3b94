/*
 * Checked exception for undecodable input; it optionally carries a Charset returned by
 * getNewCharset, which is null from the no-argument constructor.
 */
package org.cynovik.sgf.parser;

import java.nio.charset.Charset;

public class BadCharsetException extends Exception {
    private final Charset newCharset_;
    
    public BadCharsetException() {
        newCharset_ = null;
    }
    public BadCharsetException(Charset newCharset) {
        newCharset_ = newCharset;
    }
    public Charset getNewCharset() {
        return newCharset_;
    }

    private static final long serialVersionUID = 2470835382140594586L;
}
