/*
 * Offers five fixed time choices, each identified by a numeric string passed to UEnum as the type
 * name. The public constructor allows other durations.
 */
package org.cynovik.yukinoshita.view.jface.ann;

import org.cynovik.lang.UEnum;

/**
 * 持ち時間（秒）を持つ列挙型です。
 */
public class UEnumTime extends UEnum {
	public static final UEnumTime TEN_HOUR = new UEnumTime("36000");
	
	public static final UEnumTime THREE_HOUR = new UEnumTime("10800");

	public static final UEnumTime FIVE_MINUTE = new UEnumTime("300");

	public static final UEnumTime THREE_MINUTE = new UEnumTime("180");

	public static final UEnumTime ONE_MINUTE = new UEnumTime("60");
	
	public UEnumTime(String typeName) {
		super(typeName);
	}
}
