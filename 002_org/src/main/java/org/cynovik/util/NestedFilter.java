/*
 * Base filter that can wrap an optional prefilter. filter rejects a null source, then passes the
 * source through the prefilter, or returns it unchanged when no prefilter was given. Subclasses
 * reach the prefilter through getPrefilter.
 */
package org.cynovik.util;

import org.cynovik.lang.ArgumentChecker;

public abstract class NestedFilter<T> implements Filter<T> {
    public NestedFilter() {
        this(null);
    }

    public NestedFilter(Filter<T> prefilter) {
        prefilter_ = prefilter;
    }

    protected Filter<T> getPrefilter() {
        return prefilter_;
    }

    @Override
    public T filter(T source) throws FilterException {
        ArgumentChecker.throwIfNull(source);

        if (null != prefilter_) {
            return prefilter_.filter(source);
        } else {
            return source;
        }
    }

    private final Filter<T> prefilter_;
}
