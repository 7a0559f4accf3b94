/*
 * Receives status messages with a progress rate, then completion or abort.
 */
package org.cynovik.util;

public interface SimpleTaskListener {
    void setStatus(String message, int progressrate);

    void finished();
    void abort(Exception ex);
}
