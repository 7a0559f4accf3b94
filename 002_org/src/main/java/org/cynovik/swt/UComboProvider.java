/*
 * Gives each combo item a display label and an id.
 */
package org.cynovik.swt;

public interface UComboProvider<T> {
	
	/**
	 * 各項目のラベルとなる文字列を返します。
	 */
	public String getString(final T item);
	
	/**
	 * 各項目のIDとして利用する文字列を返します。
	 */
	public String getId(final T element);
	
}
