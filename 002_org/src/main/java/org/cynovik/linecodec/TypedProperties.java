/*
 * Adds typed get and set to Properties by storing each value as a line from LineCodecServer. get
 * decodes the stored line and keeps the result only when it matches the runtime type of the given
 * default, so a missing, unreadable, or wrongly typed entry falls back to the default.
 */
package org.cynovik.linecodec;

import java.util.Properties;

import org.cynovik.lang.ArgumentChecker;

public class TypedProperties extends Properties {

    private static final long serialVersionUID = -3245152572814205985L;

    public TypedProperties() {
        super();
    }

    public TypedProperties(Properties defaults) {
        super(defaults);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        // A null default is rejected because its runtime class is what the decoded value is
        // checked against.
        ArgumentChecker.throwIfNull(key, defaultValue);

        String value = getProperty(key);
        if (value == null) {
            return defaultValue;
        }

        T result = (T)LineCodecServer.instance().decode(value);
        // The decoded value must be an instance of the default's class. For example, if a key
        // holds a Boolean and get is called with Integer 0, the result is 0.
        if (result != null && defaultValue.getClass().isAssignableFrom(result.getClass())) {
            return result;
        } else {
            return defaultValue;
        }
    }

    public <T> void set(String key, T value) {
        ArgumentChecker.throwIfNull(key, value);

        // When no codec accepts the value, encode returns null, and Properties, being a Hashtable,
        // rejects the null value with a NullPointerException.
        put(key, LineCodecServer.instance().encode(value));
    }
}
