/*
 * Lets a type supply a name for display; several SGF enums here implement it.
 */
package org.cynovik.lang;

/**
 * 表示名を持つものです。
 */
public interface NameDisplayable {

    String displayName();
}
