/*
 * Receives progress for a task with sub-tasks: start, sub-task start, work and finish, then
 * finished or abort. It also reports cancellation. NULL_OBJECT ignores all of this.
 */
package org.cynovik.util;

public interface TaskMonitor {
    void start(int totalWork, String message);

    void subTaskStated(int totalWork, String message, int unitCount);

    void subTaskWorked(int work, int unitNanoSec, String message);
    void subTaskFinished(int totalElapsedNanoSec);

    void finished();
    void abort(int totalElapsedNanoSec, Exception ex);

    boolean isCanceled();

    TaskMonitor NULL_OBJECT = new NullTaskMonitor();
}
