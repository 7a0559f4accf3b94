package org.cynovik.yukinoshita.context;

import org.cynovik.util.Provider;

/**
 * Context value holding a default provider.
 * 
 */
public class ProviderContextValue<T extends Provider> extends ContextValue {
    private final T defaultValue_;

    /**
     * Constructor.
     * @param clazz the value class
     * @param defaultValue the default value
     */
    public ProviderContextValue(Class<T> clazz, T defaultValue) {
        // The default must be non-null because the base class requires it. It is also kept typed
        // as T, so defaultProvider() needs no cast.
        super(clazz, "", defaultValue);
        defaultValue_ = defaultValue;
    }

    /**
     * The default provider value.
     * @return the default provider value
     */
    public T defaultProvider() {
        return defaultValue_;
    }
}
