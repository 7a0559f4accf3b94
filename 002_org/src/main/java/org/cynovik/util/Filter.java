/*
 * Transforms a value in one step, which may fail with FilterException.
 */
package org.cynovik.util;

public interface Filter<T> {
    T filter(T source) throws FilterException;
}
