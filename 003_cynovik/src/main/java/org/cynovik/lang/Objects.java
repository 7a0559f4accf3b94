/*
 * Static null-tolerant helpers for equality, hashing, clamping and ordering; the protected
 * constructor leaves the class as a holder of static methods.
 */
package org.cynovik.lang;

/**
 * 各種オブジェクトを操作するメソッド群です。
 * 
 * @see Objects
 * @see java.lang.Class
 * @see java.lang.Object
 */
public class Objects {

	/**
	 * コンストラクタをprotectedとして、<b>インスタンスの生成を禁止</b>しています。
	 */
	protected Objects() {
	}

	/**
	 * 二つのオブジェクトが等しいか、もしくは双方がnullかどうかを判定します。 それ以外でのnullに関してはfalseを返します。
	 * 
	 * @see Object#equals(Object)
	 */
	public static boolean equalsIncludeNull(Object obj1, Object obj2) {
		return (obj1 == null) ? (obj2 == null) : obj1.equals(obj2) ;
	}

	/**
	 * ハッシュコードを返します。nullの場合は0が返されます。
	 */
	public static int hashCodeIncludeNull(Object obj) {
		return (obj != null) ? obj.hashCode() : 0 ;
	}

	/**
	 * 値を<code>min</code>以上<code>max</code>以下の範囲に収めて返します。
	 */
	public static int preventOverRange(int value, int min, int max) {
		// Clamps by applying min then max: value 15 with range 0..10 gives 10. If min exceeds max,
		// min wins: value 5 with min 10 and max 0 gives 10.
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * nullを含めて二つの値を比較します。nullは値より後(大きい)とし、双方がnullの場合は0を返します。
	 * 
	 * @see Comparable#compareTo(Object)
	 */
	public static <T extends Comparable<? super T>> int compateIncludeNull(T obj1, T obj2) {
		// Because a null ranks above any value, an ascending sort with this comparison puts nulls
		// last.
		if (obj1 == null)
			return (obj2 == null) ? 0 : 1;
		return (obj2 == null) ? -1 : obj1.compareTo(obj2);
	}
}
