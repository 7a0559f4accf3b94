/*
 * TaskMonitor in which every progress callback does nothing and isCanceled always returns false.
 * It serves as TaskMonitor.NULL_OBJECT.
 */
package org.cynovik.util;

class NullTaskMonitor implements TaskMonitor {
    @Override
    public void start(int totalWork, String message) {
    }

    @Override
    public void subTaskStated(int totalWork, String message, int unitCount) {
    }

    @Override
    public void subTaskWorked(int work, int unitNanoSec, String message) {
    }

    @Override
    public void subTaskFinished(int totalElapsedNanoSec) {
    }

    @Override
    public void finished() {
    }

    @Override
    public void abort(int elapsedNanoSec, Exception ex) {
    }

    @Override
    public boolean isCanceled() {
        return false;
    }
}
