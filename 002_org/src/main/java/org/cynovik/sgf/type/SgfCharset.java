/*
 * Wraps a Java Charset as the value of the SGF CA property. parseQuietly turns a charset name into
 * a value or null, logging the failure at debug level, and getString writes back the charset's
 * canonical name; equality, hashing and ordering delegate to the wrapped Charset.
 */
package org.cynovik.sgf.type;

import java.nio.charset.Charset;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.SgfId;

/**
 * 文字コード (CA) の値です。
 */
public final class SgfCharset implements TypedString<SgfCharset> {

    private static final Log log_s_ = LogFactory.getLog(SgfCharset.class);

    /**
     * CAの値を解析します。
     * 
     * @param value
     *            文字コード名
     * @return 文字コード (不明、または使えない文字コードなら null)
     */
    public static SgfCharset parseQuietly(final String value) {
        ArgumentChecker.throwIfNull(value);
        try {
            // Charset.forName throws IllegalArgumentException subclasses for a malformed or
            // unsupported name, both caught below; the value is trimmed first, so " UTF-8 " is
            // accepted.
            return new SgfCharset(Charset.forName(value.trim()));
        } catch (final IllegalArgumentException e) {
            log_s_.log(LogLevel.DEBUG, e, "Unknown charset: {0}", value);
            return null;
        }
    }

    private final Charset charset_;

    /**
     * @param charset
     *            文字コード
     */
    public SgfCharset(final Charset charset) {
        ArgumentChecker.throwIfNull(charset);
        charset_ = charset;
    }

    /**
     * @return 文字コード
     */
    public Charset getCharset() {
        return charset_;
    }

    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return SgfId.CHARSET.equals(sgfId);
    }

    public String getString() {
        // The canonical name can differ from the parsed text, e.g. "utf8" is written back as
        // "UTF-8".
        return charset_.name();
    }

    public int compareTo(final SgfCharset rhs) {
        return charset_.compareTo(rhs.charset_);
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj instanceof SgfCharset) && charset_.equals(((SgfCharset) obj).charset_);
    }

    @Override
    public int hashCode() {
        return charset_.hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
