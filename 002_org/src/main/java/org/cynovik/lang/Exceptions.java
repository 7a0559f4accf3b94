/*
 * Static helpers for exception messages: a MessageFormat shortcut and a walk to the innermost
 * cause.
 */
package org.cynovik.lang;

import java.text.MessageFormat;

/**
 * 例外に関する共通機能です。
 */
public final class Exceptions {

    private Exceptions() {
    }

    public static String format(String pattern, Object... args) {
        return MessageFormat.format(pattern, args);
    }

    /**
     * 最も内側の原因のメッセージを返します。
     */
    public static String getRootMessage(Throwable t) {
        Throwable root = t;
        // Stops when the cause is null or points back to itself, so a self-referencing cause does
        // not loop.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        return root.getMessage();
    }
}
