package org.cynovik.sgf;

import org.cynovik.lang.NullArgumentException;

/**
 * 値の数。
 */
public enum CardinalityType {
	
	/** 値はひとつ。 */
	SINGLE(false),
	/** 値は複数 */
	LIST(true),
	/** 値は複数、空白（""）も可。 */
	ELIST(true);
	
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
		
		// The lookup ignores case, so "single" and "SINGLE" both match; it never returns null.
		for (CardinalityType cardinality : values()) {
			if (cardinality.name().equalsIgnoreCase(name)) {
				return cardinality;
			}
		}
		throw new IllegalArgumentException(name + " not found.");
	}
	
	/** 複数の値を許容するか */
	private final boolean multiValues_;
	
	private CardinalityType(boolean multiValues) {
		multiValues_ = multiValues;
	}
	
	/**
	 * @return 複数の値を許容するか (LIST, ELIST の場合 true)
	 */
	public boolean permitsMultiValues() {
		return multiValues_;
	}
}
