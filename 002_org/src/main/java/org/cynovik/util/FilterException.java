/*
 * Checked exception for a failed filter conversion; its four constructors pass the message and the
 * cause straight to Exception.
 */
package org.cynovik.util;

/**
 * {@link Filter}および{@link ReversibleFilter}の変換に失敗したことを表します。
 */
public class FilterException extends Exception {

    private static final long serialVersionUID = 1L;

    public FilterException() {
        super();
    }

    public FilterException(String message) {
        super(message);
    }

    public FilterException(Throwable cause) {
        super(cause);
    }

    public FilterException(String message, Throwable cause) {
        super(message, cause);
    }
}
