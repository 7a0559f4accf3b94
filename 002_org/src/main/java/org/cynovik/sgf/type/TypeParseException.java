/*
 * Checked exception thrown by the value-type parsers when text cannot be converted, with an
 * optional message.
 */
package org.cynovik.sgf.type;

/**
 * SGFの値を型に変換できない場合に発生します。
 */
public class TypeParseException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * メッセージなしの例外を作成します。
     */
    public TypeParseException() {
        super();
    }

    /**
     * @param message
     *            メッセージ
     */
    public TypeParseException(final String message) {
        super(message);
    }
}
