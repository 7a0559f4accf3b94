package org.cynovik.util;

import org.cynovik.lang.ArgumentChecker;

/**
 * デコレータとして実装される変換フィルタのスーパークラス Constructs Filter chain by nesting in using constructor.
 * 
 * @param <T>filtered
 *            object
 */
public abstract class NestedFilter<T> implements Filter<T> {

    /** parent filter. */
    protected final Filter<T> parent_;

    /**
     * 親フィルターを持たないコンストラクタです。
     */
    public NestedFilter() {
        this(null);
    }

    /**
     * 親フィルターを設定するコンストラクタです。
     * 
     * @param parent
     *            親フィルター
     */
    public NestedFilter(Filter<T> parent) {
        parent_ = parent;
    }

    /**
     * @see org.cynovik.util.Filter#filter(java.lang.Object)
     */
    public T filter(final T obj) throws FilterException {
        // Null input is rejected at every level of the chain, even when there is no parent.
        ArgumentChecker.throwIfNull(obj);

        // Without a parent the object passes through unchanged.
        return parent_ != null ? parent_.filter(obj) : obj;
    }
}
