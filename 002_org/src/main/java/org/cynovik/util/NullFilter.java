/*
 * Filter with no prefilter, so filter and reverse return their non-null input.
 */
package org.cynovik.util;

public final class NullFilter<T> extends NestedRevesibleFilter<T> {
}
