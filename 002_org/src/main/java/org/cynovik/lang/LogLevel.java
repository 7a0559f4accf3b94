/*
 * Log levels from least to most severe, mapped one to one in Log.
 */
package org.cynovik.lang;

/**
 * ログの出力レベルです。
 */
public enum LogLevel {
    TRACE,
    DEBUG,
    INFO,
    WARN,
    ERROR,
    FATAL,
}
