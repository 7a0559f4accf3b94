/*
 * Filter with a second operation, reverse, of the same shape.
 */
package org.cynovik.util;

public interface ReversibleFilter<T> extends Filter<T> {
    T filter(T source) throws FilterException;

    T reverse(T source) throws FilterException;
}
