/*
 * Converts nanosecond counts to milliseconds, seconds or minutes as doubles, and formats a
 * duration as minutes and seconds.
 */
package org.cynovik.util;

import org.apache.commons.lang.time.DurationFormatUtils;

/**
 * time-related util class.
 *
 */
public class Times {

  public static double toMillisecond(long nanosecond) {
    return nanosecond / 1E06;
  }

  public static double toSecond(long nanosecond) {
    return nanosecond / 1E09;
  }

  public static double toMinute(long nanosecond) {
    // 6E10 is 60 × 1E9, the number of nanoseconds in a minute.
    return nanosecond / 6E10;
  }

  public static String formatMSS(long nanoSecond) {
    // The value is truncated to whole milliseconds. For example, 75 s formats as "1:15".
    return DurationFormatUtils.formatDuration((long)toMillisecond(nanoSecond), "m:ss");
  }

  /**
   * protected constructor.
   */
  protected Times() {
  }
}
