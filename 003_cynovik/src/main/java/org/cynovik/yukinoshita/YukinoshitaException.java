/*
 * Checked exception that FileManager throws when writing a collection fails, carrying a localized
 * message together with the underlying I/O cause.
 */
package org.cynovik.yukinoshita;

public class YukinoshitaException extends Exception {

    /**
     * Serial version ID.
     */
    private static final long serialVersionUID = -3668611298389806447L;

    public YukinoshitaException() {
    }

    public YukinoshitaException(String message) {
        super(message);
    }

    public YukinoshitaException(Throwable throwable) {
        super(throwable);
    }

    public YukinoshitaException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
