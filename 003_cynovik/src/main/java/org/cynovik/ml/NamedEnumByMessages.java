/*
 * Display names are looked up on each call, not stored.
 */
package org.cynovik.ml;

import org.cynovik.lang.NamedEnum;

/**
 * 表示名をメッセージから取得する{@link NamedEnum}です。
 * キーは<code>(サブクラスの単純名).(typeName)</code>で、サブクラスのパッケージの messages から引きます。
 */
public abstract class NamedEnumByMessages extends NamedEnum {

	protected NamedEnumByMessages(String typeName) {
		super(typeName);
	}

	/**
	 * 現在のロケールの表示名を返します。
	 */
	@Override
	public String displayName() {
		// getClass() is the runtime subclass, so both the package and the key prefix follow it.
		return Messages.createByPackage(getClass()).get(Messages.createKey(getClass(), typeName()));
	}
}
