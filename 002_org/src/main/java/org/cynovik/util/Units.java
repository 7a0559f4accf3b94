/*
 * Static conversions from nanoseconds to milliseconds, seconds and minutes, m:ss formatting, and
 * byte counts to megabytes or short labels.
 */
package org.cynovik.util;

import org.apache.commons.lang.time.DurationFormatUtils;

public class Units {
    protected Units() {
    }

    public static double toMillisecond(long nanosecond) {
        return nanosecond / (double) (1000 * 1000);
    }

    public static double toSecond(long nanosecond) {
        return nanosecond / (double) (1000 * 1000 * 1000);
    }

    public static double toMinute(long nanosecond) {
        return nanosecond / (double) (60L * 1000L * 1000L * 1000L);
    }

    public static String formatMSS(long nanosecond) {
        // Fractional milliseconds are dropped before formatting, so 90 seconds gives "1:30".
        return DurationFormatUtils.formatDuration((long) toMillisecond(nanosecond), "m:ss");
    }

    public static long byteToMegabyte(long value) {
        final double ONE_MEGABYTE = 1024.0 * 1024.0;
        double result = value / ONE_MEGABYTE;
        // Rounds half up: 1572864 bytes, which is 1.5 MiB, gives 2.
        return (long) (0.5 + result);
    }

    public static String formatByte(long value) {
        int maxIndex = 0;
        long maxNum = 10240;
        String[] labels = { "", "K", "M", "G", "T", "P", "E" };
        // For 20000 bytes, maxNum grows to 10485760 with index 1, digit is 1024, and 20000 / 1024
        // gives "19K". Values below 10240 are shown as plain bytes.
        while (maxNum <= value) {
            maxNum *= 1024;
            ++maxIndex;
        }
        long digit = maxNum / 10240;
        long num = value / digit;
        return num + labels[maxIndex];
    }
}
