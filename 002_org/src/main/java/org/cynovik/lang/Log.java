/*
 * Wraps a Commons Logging log and maps each LogLevel onto its matching method. Callers check
 * isEnabled or call log, which returns early for a disabled level, so the MessageFormat pattern is
 * formatted only when output will happen. Instances come from LogFactory, since the constructor is
 * package-private.
 */
package org.cynovik.lang;

import java.text.MessageFormat;

/**
 * ログ出力の窓口です。メッセージは{@link MessageFormat}のパターンで、出力するレベルの時だけ整形します。
 */
public final class Log {

    private final org.apache.commons.logging.Log log_;

    Log(org.apache.commons.logging.Log log) {
        log_ = log;
    }

    public boolean isEnabled(LogLevel level) {
        switch (level) {
            case TRACE:
                return log_.isTraceEnabled();
            case DEBUG:
                return log_.isDebugEnabled();
            case INFO:
                return log_.isInfoEnabled();
            case WARN:
                return log_.isWarnEnabled();
            case ERROR:
                return log_.isErrorEnabled();
            // FATAL falls to the default branch, so any level not listed above is treated as
            // fatal.
            default:
                return log_.isFatalEnabled();
        }
    }

    public void log(LogLevel level, String pattern, Object... args) {
        // Delegates with a null throwable, so no stack trace is attached.
        log(level, null, pattern, args);
    }

    public void log(LogLevel level, Throwable t, String pattern, Object... args) {
        if (!isEnabled(level)) {
            return;
        }
        // With no arguments the pattern is logged verbatim and MessageFormat is not run.
        final String message = (args == null || args.length == 0) ? pattern : MessageFormat.format(pattern, args);
        switch (level) {
            case TRACE:
                log_.trace(message, t);
                break;
            case DEBUG:
                log_.debug(message, t);
                break;
            case INFO:
                log_.info(message, t);
                break;
            case WARN:
                log_.warn(message, t);
                break;
            case ERROR:
                log_.error(message, t);
                break;
            default:
                log_.fatal(message, t);
                break;
        }
    }
}
