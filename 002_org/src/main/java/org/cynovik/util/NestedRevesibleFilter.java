/*
 * Adds reverse to NestedFilter. reverse rejects a null source, then runs it through the
 * prefilter's filter method, or returns it unchanged when there is no prefilter.
 */
package org.cynovik.util;

import org.cynovik.lang.ArgumentChecker;

public abstract class NestedRevesibleFilter<T> extends NestedFilter<T>
        implements ReversibleFilter<T> {
    public NestedRevesibleFilter() {
        this(null);
    }

    public NestedRevesibleFilter(Filter<T> prefilter) {
        super(prefilter);
    }

    @Override
    public T reverse(T source) throws FilterException {
        ArgumentChecker.throwIfNull(source);

        if (null != getPrefilter()) {
            return getPrefilter().filter(source);
        } else {
            return source;
        }
    }
}
