/*
 * Creates a Log wrapping the Commons Logging log named after the given class.
 */
package org.cynovik.lang;

/**
 * {@link Log}を作るクラスです。
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        return new Log(org.apache.commons.logging.LogFactory.getLog(clazz));
    }
}
