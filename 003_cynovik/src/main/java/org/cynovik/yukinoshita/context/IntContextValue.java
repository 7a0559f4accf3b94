package org.cynovik.yukinoshita.context;

import org.cynovik.ml.MessageResource;

/**
 * Integer context value with a range.
 * 
 */
public class IntContextValue extends ContextValue {
    private static final MessageResource MSG_ERROR = new MessageResource(IntContextValue.class, "msgError");
    private final int min_;
    private final int max_;
    private final int def_;

    /**
     * Constructor.
     * @param clazz the value class
     * @param key the key
     * @param min the minimum value
     * @param def the default value
     * @param max the maximum value
     */
    public IntContextValue(Class<?> clazz, String key, int min, int def, int max) {
        // The base constructor stores def in the context before the range check runs. Bounds are
        // inclusive; for example, (5, 100, 200) is accepted, while def 201 would throw.
        super(clazz, key, new Integer(def));
        min_ = min;
        max_ = max;
        def_ = def;
        if (def_ < min_ || max_ < def_) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Return the minimum value.
     * @return the minimum value
     */
    public int minInt() {
        return min_;
    }

    /**
     * Return the default value.
     * @return the default value
     */
    public int defaultInt() {
        return def_;
    }

    /**
     * Return the error message.
     * @return the error message.
     */
    public String errorMessage() {
        // The message receives the display name, min and max as its arguments.
        return MSG_ERROR.get(displayName(), new Integer(min_), new Integer(max_));
    }
}
