/*
 * Compares two primitive int values, with no boxing to Integer objects.
 */
package org.cynovik.lang;

/**
 * int値を比較します。
 */
public interface IntComparator {

    int compare(int a, int b);
}
