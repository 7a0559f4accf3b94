package org.cynovik.yukinoshita.context;

import org.cynovik.lang.Classes;
import org.cynovik.lang.NameDisplayable;
import org.cynovik.ml.MessageResource;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.Yukinoshita;

/**
 * A context value with a key and a default value.
 * 
 */
public class ContextValue implements NameDisplayable {
    private final String id_;
    private final Class<?> clazz_;
    private final MessageResource messageResource_;
    private final Object defaultValue_;

    /**
     * Constructor.
     * @param clazz the context provider
     * @param key the key
     * @param defaultValue the default value
     */
    public ContextValue(Class<?> clazz, String key, Object defaultValue) {
        // All three arguments must be non-null; the root scope cannot store a null default anyway.
        ArgumentChecker.throwIfNull(clazz, key, defaultValue);
        clazz_ = clazz;
        messageResource_ = new MessageResource(clazz, key);
        // The id depends only on the package of clazz and the resource key, not on clazz itself.
        id_ = Classes.packageName(clazz) + '.' + messageResource_.getKey();
        defaultValue_ = defaultValue;
        // Construction writes into the global context, so Yukinoshita.context() must already be
        // usable when any ContextValue constant is initialized.
        Context context = Yukinoshita.context();
        // The check keeps a value stored earlier under the same id; the default is written only
        // when the id is still absent.
        if (context.getAttribute(id_, null) == null) {
            // Stores the default value if the current context does not have
            // the value.
            context.setAttribute(id_, defaultValue_, null);
        }
    }

    /**
     * Returns the id.
     * @return the id.
     */
    public String id() {
        return id_;
    }

    /**
     * Returns the context class.
     * @return the context class.
     */
    public Class<?> getContextClass() {
        return clazz_;
    }

    /**
     * Returns the default value.
     * @return the default value.
     */
    public Object defaultValue() {
        return defaultValue_;
    }

    /** {@inheritDoc}. */
    public String displayName() {
        return messageResource_.get();
    }
}
