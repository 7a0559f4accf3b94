/*
 * Holds a single-line text value for SIMPLE_TEXT and TEXT properties. Construction replaces every
 * line break with one space, so the stored text never contains CR or LF. parse reports a null
 * argument as TypeParseException, while the constructor leaves null to ArgumentChecker. Ordering,
 * equality and hashing follow the stored string.
 */
package org.cynovik.sgf.type;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.ValueType;

/**
 * 改行を含まない文字列 (SimpleText) です。改行は空白として扱います。
 */
public class SimpleText implements TypedString<SimpleText> {

    /**
     * 文字列を SimpleText にします。
     * 
     * @param value
     *            値
     * @return SimpleText
     * @throws TypeParseException
     *             値が null の場合
     */
    public static SimpleText parse(final String value) throws TypeParseException {
        if (value == null) {
            throw new TypeParseException("value is null.");
        }
        return new SimpleText(value);
    }

    private final String text_;

    /**
     * @param text
     *            文字列 (改行は空白に置き換えます)
     */
    public SimpleText(final String text) {
        ArgumentChecker.throwIfNull(text);
        // The two-character breaks come first in the alternation, so a CR LF pair becomes one
        // space rather than two.
        text_ = text.replaceAll("\r\n|\n\r|\r|\n", " ");
    }

    /**
     * @return 文字列
     */
    public String getText() {
        return text_;
    }

    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return ValueType.SIMPLE_TEXT.equals(sgfId.valueType()) || ValueType.TEXT.equals(sgfId.valueType());
    }

    public String getString() {
        return text_;
    }

    public int compareTo(final SimpleText rhs) {
        return text_.compareTo(rhs.text_);
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj instanceof SimpleText) && text_.equals(((SimpleText) obj).text_);
    }

    @Override
    public int hashCode() {
        return text_.hashCode();
    }

    @Override
    public String toString() {
        return text_;
    }
}
