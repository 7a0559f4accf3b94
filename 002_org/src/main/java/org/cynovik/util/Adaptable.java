/*
 * Declares one lookup that maps a requested class to an object.
 */
package org.cynovik.util;

public interface Adaptable {
    Object getAdapter(Class<?> adapter);
}
