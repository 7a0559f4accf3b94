/*
 * Environment helpers: a Windows version flag and a text dump of the current call stack.
 */
package org.cynovik.lang;

import org.apache.commons.lang.SystemUtils;

/**
 * 実行環境に関する共通機能です。
 */
public final class Runtimes {

    /**
     * True on Windows unless one of the listed older releases is detected, so an unrecognised
     * Windows counts as Vista or later.
     */
    public static final boolean IS_WINDOWS_VISTA_OR_LATER = SystemUtils.IS_OS_WINDOWS
            && !SystemUtils.IS_OS_WINDOWS_XP && !SystemUtils.IS_OS_WINDOWS_2000
            && !SystemUtils.IS_OS_WINDOWS_NT && !SystemUtils.IS_OS_WINDOWS_ME
            && !SystemUtils.IS_OS_WINDOWS_98 && !SystemUtils.IS_OS_WINDOWS_95;

    private Runtimes() {
    }

    /**
     * 呼び出し元のスタックトレースを整形します。
     * 
     * @param skipFrames
     *            先頭から飛ばすフレームの数
     */
    public static String formatStackTrace(int skipFrames) {
        // Frame 0 is formatStackTrace itself, so a skipFrames of 1 starts at its caller.
        final StackTraceElement[] elements = new Throwable().getStackTrace();
        final StringBuilder builder = new StringBuilder();
        for (int i = skipFrames; i < elements.length; i++) {
            builder.append("\tat ").append(elements[i]).append('\n');
        }
        return builder.toString();
    }
}
