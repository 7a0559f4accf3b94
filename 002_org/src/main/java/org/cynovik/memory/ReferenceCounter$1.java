/*
 * Declares an empty package-private class with no members or behavior.
 */
package org.cynovik.memory;

class ReferenceCounter$1 {}
