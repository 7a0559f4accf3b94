package org.cynovik.yukinoshita.context;

import org.cynovik.util.Provider;

/**
 * Interface for the current context. The instance is managed with
 * weak reference.
 * 
 */
public interface CurrentContext {

    /**
     * Null current context.
     */
    CurrentContext nullContext = new DefaultContext.NullCurrentContext();

    /**
     * Return a provider which has been registered before.
     * @param providerInterface the interface
     * @return the provider
     * @param <T> the type of the returned provider
     */
    <T extends Provider> T getProvider(Class<T> providerInterface);

    /**
     * Register the provider for the interface.
     * @param providerInterface the interface class
     * @param provider the provider
     * @param <T> the provider
     */
    <T extends Provider> void setProvider(Class<T> providerInterface, Provider provider);

    /**
     * Return the attribute value with the key.
     * @param key the key
     * @return the attribute.
     */
    boolean getBoolean(String key);

    /**
     * Return the attribute value with the resource.
     * @param resource the resource
     * @return the attribute.
     */
    int getInteger(IntContextValue resource);

    /**
     * Return the attribute value with the key.
     * @param key the key
     * @param defaultValue the default value
     * @return the attribute.
     */
    int getInteger(String key, int defaultValue);

    /**
     * Sets the attribute value with the key.
     * @param key the key
     * @param value the attribute.
     */
    void setInteger(String key, int value);

    /**
     * Return the attribute value with the key.
     * @param key the key
     * @param defaultValue the default value
     * @return the attribute.
     */
    int[] getIntArray(String key, int[] defaultValue);

    /**
     * Return the attribute value with the context value.
     * @param size the context value
     * @return the attribute.
     */
    int[] getIntArray(IntArrayContextValue size);

    /**
     * Sets the attribute value with the key.
     * @param key the key
     * @param value the attribute value
     */
    void setIntArray(String key, int[] value);
}
