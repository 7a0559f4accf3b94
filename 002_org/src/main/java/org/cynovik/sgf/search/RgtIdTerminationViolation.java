package org.cynovik.sgf.search;

import java.io.IOException;

/**
 * Thrown when a match in the suffix array runs to the end of the array without reaching an RGT_ID
 * marker or a -1 deletion marker that should close its record.
 */
public class RgtIdTerminationViolation extends IOException {
    /** serialVersionUID. */
    private static final long serialVersionUID = -9098382400312996436L;

    /**
     * Constructor.
     */
    public RgtIdTerminationViolation() {
        super();
    }

    /**
     * Constructor.
     * 
     * @param message
     *            Exception message.
     */
    public RgtIdTerminationViolation(final String message) {
        super(message);
    }

    /**
     * Constructor.
     * 
     * @param message
     *            Exception message.
     * @param cause
     *            Reason of this exception.
     */
    public RgtIdTerminationViolation(final String message, final Throwable cause) {
        super(message);
        initCause(cause);
    }

    /**
     * Constructor.
     * 
     * @param cause
     *            Reason of this exception.
     */
    public RgtIdTerminationViolation(final Throwable cause) {
        // A null cause gives a null message, not the text "null".
        super(cause == null ? null : cause.toString());
        initCause(cause);
    }
}
