/*
 * Names the three set operations: union, intersection and difference.
 */
package org.cynovik.lang;

/**
 * 集合演算の種類です。
 */
public enum SetOperator {
    UNION,
    INTERSECT,
    EXCEPT,
}
