/*
 * Supplies fixed handicap choices from 0 to 9, each named by its decimal string. The display text
 * for each choice is taken from the matching sgf Handicap value.
 */
package org.cynovik.yukinoshita.view.jface.ann;

import org.cynovik.lang.NamedEnum;
import org.cynovik.sgf.type.Handicap;

public class UEnumHandicap extends NamedEnum {
	
	public static final UEnumHandicap HA_0 = new UEnumHandicap("0");

	public static final UEnumHandicap HA_1 = new UEnumHandicap("1");

	public static final UEnumHandicap HA_2 = new UEnumHandicap("2");

	public static final UEnumHandicap HA_3 = new UEnumHandicap("3");

	public static final UEnumHandicap HA_4 = new UEnumHandicap("4");

	public static final UEnumHandicap HA_5 = new UEnumHandicap("5");

	public static final UEnumHandicap HA_6 = new UEnumHandicap("6");

	public static final UEnumHandicap HA_7 = new UEnumHandicap("7");

	public static final UEnumHandicap HA_8 = new UEnumHandicap("8");

	public static final UEnumHandicap HA_9 = new UEnumHandicap("9");
	
	
	public UEnumHandicap(String typeName) {
		super(typeName);
	}
	
	/**
	 * Parses the type name as an int and asks a Handicap of that size for its text, so HA_3 turns
	 * "3" into 3 and shows new Handicap(3).displayName(). A non-numeric name given through the
	 * public constructor throws NumberFormatException here.
	 */
	@Override
	public String displayName() {
		// TODO 表示文字列を直接与えるようにすれば、下記のような醜いコードにはならない。
		return new Handicap(Integer.parseInt(this.typeName())).displayName();
	}
}
