/*
 * Measures elapsed nanoseconds with System.nanoTime. start and stop return the time since the
 * previous start and move the start point. lap returns the time since the previous lap or start.
 * passing reads the elapsed time without resetting anything. The methods that give seconds format
 * them with at least six fraction digits in the default locale.
 */
package org.cynovik.util;

import java.text.NumberFormat;

import org.cynovik.lang.ArgumentChecker;

public final class StopWatch {
    private long start_;
    private long stop_;
    private long lap_;
    private final NumberFormat format_;

    public StopWatch() {
        this(true);
    }

    public StopWatch(boolean autoStart) {
        start_ = 0;
        stop_ = 0;
        lap_ = 0;
        format_ = NumberFormat.getNumberInstance();
        format_.setMinimumFractionDigits(6);

        if (autoStart) {
            start();
        }
    }

    public long start() {
        stop_ = System.nanoTime();
        // On the first call start_ is still 0, so the returned value is the raw nanoTime reading.
        long result = stop_ - start_;
        start_ = stop_;
        lap_ = start_;
        return result;
    }

    public long passing() {
        return System.nanoTime() - start_;
    }

    public long lap() {
        long current = System.nanoTime();
        long result = current - lap_;
        lap_ = current;
        return result;
    }

    public String lapSecond() {
        return format_.format(Units.toSecond(lap()));
    }

    public long stop() {
        stop_ = System.nanoTime();
        long result = stop_ - start_;
        // stop moves the start point but not the lap point, so a later lap still measures from the
        // previous lap.
        start_ = stop_;
        return result;
    }

    public String stopSecond() {
        return format_.format(Units.toSecond(stop()));
    }

    public String stopSecond(Object... that) {
        ArgumentChecker.throwIfNull((Object) that);
        StringBuilder result = new StringBuilder();
        // The result looks like "[0.123456] " followed by each argument's toString, with no
        // separator between them.
        result.append('[')
                .append(stopSecond())
                .append(']')
                .append(' ');
        for (Object obj : that) {
            result.append(obj.toString());
        }
        return result.toString();
    }
}
