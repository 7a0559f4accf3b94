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
		// Two nulls count as equal; a null against a non-null is false in either order, and
		// obj1.equals is never called on null.
		return (obj1 == null) ? (obj2 == null) : obj1.equals(obj2) ;
	}

	/**
	 * ハッシュコードを返します。nullの場合は0が返されます。
	 */
	public static int hashCodeIncludeNull(Object obj) {
		// Matches equalsIncludeNull: any two values it calls equal, including two nulls, get the
		// same hash.
		return (obj != null) ? obj.hashCode() : 0 ;
	}
}
