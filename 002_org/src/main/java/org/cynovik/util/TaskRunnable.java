/*
 * Runnable that can be given a TaskMonitor.
 */
package org.cynovik.util;

public interface TaskRunnable extends Runnable {
    void setTaskMonitor(TaskMonitor monitor);
}
