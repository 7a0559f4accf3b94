package org.cynovik.util;

/**
 * 標準でパブリックのサブクラスを準備しておく
 * 
 * @param <T>filtered
 *            object
 */
public final class NullFilter<T> extends NestedFilter<T> {
    // NOP
}
