package org.cynovik.yukinoshita.context;

import org.cynovik.ml.MessageResource;
import org.cynovik.util.Provider;

/**
 * Yukinoshita context interface.
 * 
 */
public interface Context {
    /**
     * The key for list of charsets for auto detection, ascending order.
     */
    public static final String KEY_CHARSETS = Context.class.getName() + ".charsets";

    /**
     * The key for default charset that is used the charset information is not
     * found.
     */
    public static final String KEY_DEFAULT_CHARSET = Context.class.getName() + ".defaultCharset";

    /** File dialog style. */
    public enum FileDialogStyle {
        /** Operating system's default style. */
        OS,
        /** Original. */
        ORIGINAL;

        /** {@inheritDoc}. */
        @Override
        public String toString() {
            // The text comes from a message resource keyed by this enum class and the constant's
            // name, so every constant needs its own entry, and the lookup is repeated on each
            // call. The result depends on the loaded resources, so code that needs a stable
            // identifier should use name() rather than toString().
            return new MessageResource(FileDialogStyle.class, name()).get();
        }
    };

    /** File dialog style. */
    public static final ContextValue FILE_DIALOG_STYLE
            = new ContextValue(Context.class, "fileDialogStyle", FileDialogStyle.ORIGINAL);

    /** Default game edit mode. */
    public static final ContextValue DEFAULT_EDIT_MODE = new ContextValue(Context.class, "defaultEditMode", Boolean.FALSE);

    /** Show last move mark. */
    public static final ContextValue SHOW_LAST_MOVE_MARK = new ContextValue(Context.class, "showLastMoveMark", Boolean.TRUE);

    /** Max board square size. */
    public static final IntContextValue MAX_STONE_SIZE = new IntContextValue(Context.class, "maxStoneSize", 5, 100, 200);

    /**
     * Register the specified concrete provider interface.
     * @param provider the concrete provider
     * @return boolean
     */
    boolean registerInterface(Class<?> provider);

    /**
     * Returns the provider interfaces have been registered as concrete classes.
     * @return Class[]
     */
    Class<?>[] getInterfaces();

    /**
     * Register a provider.
     * @param provider the provider.
     * @return Class[] the list of interface classes registered.
     */
    Class<?>[] registerProvider(Class<?> provider);

    /**
     * Restore the alias.
     */
    void restore();

    /**
     * Sets the name of provider for the provider interface.
     * @param providerInterface the provider interface
     * @param provider the provider class
     * @param scope the scope.
     */
    void setProvider(Class<?> providerInterface, Class<?> provider, Object scope);

    /**
     * Return the provider.
     * @param providerInterface the provider interface
     * @return the provider. null when there are no registered providers.
     * @param <T> the provider
     */
    <T extends Provider> T[] getProviders(Class<T> providerInterface);

    /**
     * Return the provider.
     * @param providerInterface the provider interface
     * @param scope the scope.
     * @return the provider. null when there are no registered provider
     * @param <T> the provider
     */
    <T extends Provider> T getProvider(Class<T> providerInterface, Object scope);

    /**
     * Sets the attribute.
     * @param key the key
     * @param attribute the attribute
     * @param scope the scope. Can be null.
     */
    void setAttribute(String key, Object attribute, Object scope);

    /**
     * Sets the attribute.
     * @param attribute the context value
     * @param scope the scope. Can be null.
     */
    void setAttribute(ContextValue attribute, Object scope);

    /**
     * Returns all attributes in the root scope
     * @return an array of keys.
     */
    String[] rootKeys();

    /**
     * Return the attribute.
     * @param key the key
     * @param scope the scope. Can be null.
     * @return the value. null when the key is not found.
     */
    Object getAttribute(String key, Object scope);

    /**
     * Returns the current context for the scope. 
     * @param scope the scope. Can be null.
     * @return the current context.
     */
    CurrentContext getCurrent(Object scope);

    /**
     * Clear the mapping. This is only effective for the mapping key object.
     * Note that, descendant of the scope can refer the scope object.
     * @param scope the scope. Can be null.
     * @return removed keys
     */
    Object[] clearCurrent(Object scope);

    /**
     * Adds the listener like "addActionListener".
     * @param listener the listener to add
     */
    void addListener(ContextListener listener);

    /**
     * Removes the listener like "removeActionListener".
     * @param listener the listener to remove
     */
    void removeListener(ContextListener listener);

    /**
     * Fires the "attributeChanged" event to the listeners.
     * @param keys the keys the values of which are changed.
     */
    void fireAttributeChanged(String[] keys);
}
