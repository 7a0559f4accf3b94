/*
 * Converts a Provider to and from a line of text. Encoding writes the fully qualified class name.
 * Decoding loads that class by name and creates an instance with its no-argument constructor.
 * decode returns null for a class that is not a Provider, cannot be found, cannot be instantiated
 * or is not accessible, and logs a warning in the last three cases.
 */
package org.cynovik.util;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.linecodec.LineCodec;

public final class ProviderCodec implements LineCodec {
    @Override
    public boolean isEncodable(Object obj) {
        return obj instanceof Provider;
    }

    public String encode(Object obj) {
        ArgumentChecker.throwIfNull(obj);
        // A non-null object that is not a Provider is rejected with IllegalArgumentException.
        if (!isEncodable(obj)) {
            throw new IllegalArgumentException();
        }
        return encode((Provider) obj);
    }

    public String encode(Provider provider) {
        ArgumentChecker.throwIfNull(provider);
        return provider.getClass().getName();
    }

    @Override
    public Object decode(String source) {
        ArgumentChecker.throwIfNull(source);

        try {
            Class clazz = Class.forName(source);
            // A loaded class that does not implement Provider yields null without a log entry.
            if (!Provider.class.isAssignableFrom(clazz)) {
                return null;
            }

            Object instance = clazz.newInstance();
            return instance;
        } catch (ClassNotFoundException ex) {
            log_s_.log(LogLevel.WARN, "[IGNORE] ClassNotFoundException for ''{0}''.", source);
            return null;
        } catch (InstantiationException ex) {
            log_s_.log(LogLevel.WARN, "[IGNORE] InstantiationException for ''{0}''.", source);
            return null;
        } catch (IllegalAccessException ex) {
            log_s_.log(LogLevel.WARN, "[IGNORE] IllegalAccessException for ''{0}''.", source);
            return null;
        }
    }

    private static final Log log_s_ = LogFactory.getLog(ProviderCodec.class);
}
