package org.cynovik.sgf;

import org.cynovik.lang.NullArgumentException;
import org.cynovik.lang.UEnum;

/**
 * 値の数。
 */
public final class CardinalityType extends UEnum {
	
	/** 値はひとつ。 */
	public static final CardinalityType SINGLE = new CardinalityType("single");
	/** 値は複数 */
	public static final CardinalityType LIST = new CardinalityType("list");
	/** 値は複数、空白（""）も可。 */
	public static final CardinalityType ELIST = new CardinalityType("elist");
	
	/**
	 * CardinalityTypeを取得します。
	 * @param name 名前
	 * @return CardinalityType
	 * @throws NullArgumentException name = null の場合
	 * @throws IllegalArgumentException 指定された name に一致するものがない場合
	 */
	public static CardinalityType get(String name) {
		// A null name is rejected with NullArgumentException before any lookup is tried.
		if (name == null) {
			throw new NullArgumentException();
		}
		
		// A null result means no constant matched, and it becomes an IllegalArgumentException, so
		// this method never returns null.
		CardinalityType cardinality = (CardinalityType) find(CardinalityType.class, name);
		if (cardinality == null) {
			throw new IllegalArgumentException(name + " not found.");
		}
		
		return cardinality;
	}
	
	/**
	 * The constructor is private, so SINGLE, LIST and ELIST are the only instances.
	 */
	private CardinalityType(String name) {
		super(name);
	}
}
