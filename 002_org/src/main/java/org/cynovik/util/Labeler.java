/*
 * Turns an object into a display string.
 */
package org.cynovik.util;

public interface Labeler<T> {
    String label(T obj);
}
