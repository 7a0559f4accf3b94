/*
 * Offers five fixed komi choices, each identified by its decimal string passed to UEnum as the
 * type name. The public constructor allows further values.
 */
package org.cynovik.yukinoshita.view.jface.ann;

import org.cynovik.lang.UEnum;

/**
 * SGFの規格にはない目数を持つ列挙型です。
 */
public class UEnumKomi extends UEnum {
	public static final UEnumKomi KM_0 = new UEnumKomi("0");
	
	public static final UEnumKomi KM_4_5 = new UEnumKomi("4.5");

	public static final UEnumKomi KM_5_5 = new UEnumKomi("5.5");

	public static final UEnumKomi KM_6_5 = new UEnumKomi("6.5");

	public static final UEnumKomi KM_7_5 = new UEnumKomi("7.5");
	
	public UEnumKomi(String typeName) {
		super(typeName);
	}
}
