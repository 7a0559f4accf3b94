/*
 * Checked exception for a failed database operation that always carries the underlying cause, with
 * or without its own message.
 */
package org.cynovik.yukinoshita.model.db;

/**
 * データベースの操作に失敗した。
 */
public class DatabaseException extends Exception {
    private static final long serialVersionUID = 1L;

    public DatabaseException(final Throwable cause) {
        super(cause);
    }

    public DatabaseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
