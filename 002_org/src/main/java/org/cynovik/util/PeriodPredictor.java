/*
 * Keeps the most recent lap durations in a fixed-size ring buffer and averages them. start clears
 * the buffer and restarts the StopWatch, lap stores the nanoseconds since the previous lap, and
 * passing gives the time since start.
 */
package org.cynovik.util;

import java.util.Arrays;

import org.cynovik.lang.ArgumentChecker;

public class PeriodPredictor {
    public PeriodPredictor() {
        this(1000);
    }

    public PeriodPredictor(int maxSize) {
        // With maxSize 0 the array is empty, and the first lap throws when it writes.
        ArgumentChecker.throwIfNegative(maxSize);

        nanos_ = new long[maxSize];
        index_ = 0;
        count_ = 0;
        stopWatch_ = new StopWatch(false);
    }

    public void start() {
        Arrays.fill(nanos_, 0);
        index_ = 0;
        count_ = 0;
        stopWatch_.start();
    }

    public void lap() {
        nanos_[index_] = stopWatch_.lap();
        // Past maxSize laps the index wraps and overwrites the oldest entry.
        index_ = (index_ + 1) % nanos_.length;
        ++count_;
    }

    public long average() {
        if (0 == count_) {
            return 0;
        } else {
            long sum = 0;
            // Divides by the number of filled slots. For example, laps of 10, 20 and 30 ns average
            // 20. With no laps the result is 0.
            int size = Math.min(count_, nanos_.length);
            for (int i = 0; i < size; ++i) {
                sum += nanos_[i];
            }
            return sum / size;
        }
    }

    public long passing() {
        return stopWatch_.passing();
    }

    // private members

    private final long[] nanos_;
    private int index_;
    private int count_;
    private final StopWatch stopWatch_;
}
