/*
 * Implements CurrentContext without holding any scope or state. Setters discard their arguments,
 * and getters return null or the default carried by the requested value.
 */
package org.cynovik.yukinoshita.context;

import org.cynovik.lang.Strings;
import org.cynovik.util.Provider;

/**
 * 現在のスコープを保持しないコンテキスト.
 */
class NullCurrentContext implements CurrentContext {

    /**
     * {@inheritDoc}
     */
    public String[] clearCurrent() {
        // Nothing is ever stored, so there is never anything to clear.
        return Strings.EMPTY_ARRAY;
    }

    /**
     * {@inheritDoc}
     */
    public void setAttribute(final String key, final Object attribute) {
        // ignore
    }

    /**
     * {@inheritDoc}
     */
    public <T> void setAttribute(final ContextValue<T> contextValue) {
        // ignore
    }

    /**
     * {@inheritDoc}
     */
    public <T> void setAttribute(final ContextValue<T> contextValue, final T attribute) {
        // ignore
    }

    /**
     * {@inheritDoc}
     */
    public Object getAttribute(final String key) {
        // Always null, because no value is ever kept here.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public <T> T getAttribute(final ContextValue<T> contextValue) {
        // Callers still get a usable value, the ContextValue's own default.
        return contextValue.defaultValue();
    }

    /**
     * {@inheritDoc}
     */
    public <T extends Provider> T getProvider(final Class<T> interface_) {
        // No provider is created or looked up, so callers must handle null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public <T extends Provider> void setProvider(final Class<T> interface_, final Provider provider) {
        // ignore
    }
    
    /**
     * {@inheritDoc}
     */
    public int getInteger(final IntContextValue cv) {
        // The stored range is never consulted, because the default is returned as it is.
        return cv.defaultInt();
    }

    /**
     * {@inheritDoc}
     */
    public void setInteger(final String key, final int value) {
        // ignore
    }

    /**
     * {@inheritDoc}
     */
    public void setProvider(final Class<?> interface_, final Class<?> impl) {
        // ignore
    }
}
