package org.cynovik.lang;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.lang.ArgumentChecker;

/**
 * 型安全列挙型を作成する為のスーパークラスです。
 * 生成されたインスタンスはクラスと<code>typeName</code>ごとに登録され、
 * {@link #find(Class, Comparable) find()}や{@link #getAll(Class) getAll()}で取得できます。
 * <p>
 * 例)
 * 
 * <pre>
 * class SortType extends UEnum {
 *     public static class Asc extends SortType {
 *         public Asc() {
 *             super(&quot;Asc&quot;);
 *         }
 *     }
 * 
 *     public static class Desc extends SortType {
 *         public Desc() {
 *             super(&quot;Desc&quot;);
 *         }
 *     }
 * 
 *     SortType(String typeName){
 *         super(typeName);
 *     }
 * }
 * </pre>
 * </p>
 */
abstract public class UEnum implements Comparable {

	/** Logger */
	private static final Log log_s_ = LogFactory.getLog(UEnum.class);

	/** サブクラスのマップ (Key:Class, Value:サブクラスのマップ) */
	private static final Map<Class<? extends UEnum>, Map<Comparable<?>, UEnum>> enumMap_s_ = new HashMap<Class<? extends UEnum>, Map<Comparable<?>, UEnum>>();

	/**
	 * 型属性文字列を区切る文字
	 */
	private static final char SEPARATOR = ':';

	/**
	 * 指定された型に設定された<code>typeName</code>に一致する<code>UEnum</code>を返します。
	 * 見つからない場合は<code>null</code>を返します。
	 * 
	 * @param clazz
	 *            <code>UEnum</code>のサブクラス
	 * @param typeName
	 *            <code>UEnum</code>のフィールドに設定された値
	 * @return <code>UEnum</code><code>typeName</code>に一致する<code>UEnum</code>または<code>null</code>
	 */
	public static <T extends UEnum> T find(Class<T> clazz, Comparable typeName) {
		// Both arguments must be non-null; the lookup itself never sees a null key.
		ArgumentChecker.throwIfNull(clazz, typeName);

		// A subclass whose constants have not yet been created is loaded first, so its static
		// instances exist before the lookup.
		Map<Comparable<?>, UEnum> map = getMapWithLoad(clazz, "UEnum#find");

		return (map != null) ? clazz.cast(map.get(typeName)) : null;
	}

	/**
	 * 指定された型に当てはまる型属性を配列にして返します。
	 * 
	 * @param clazz
	 *            <code>UEnum</code>のサブクラス
	 * @return 指定されたクラスに追加されている型属性配列
	 */
	@SuppressWarnings("unchecked")
	public static <T extends UEnum> T[] getAll(Class<T> clazz) {
		// A null class throws; an unregistered class yields an empty array, not null.
		ArgumentChecker.throwIfNull(clazz);

		Map<Comparable<?>, UEnum> map = getMapWithLoad(clazz, "UEnum#getAll");

		// Values come from a TreeMap, so the array is in typeName order.
		final T[] array = (T[]) Array.newInstance(clazz, (map == null) ? 0 : map.size());
		return (map == null) ? array : map.values().toArray(array);
	}

	/**
	 * 指定された型のマップを返します。 もし、マップが無かったら、クラスをロードしてから再取得します。
	 * それでも無い場合は<code>null</code>を返します。
	 * 
	 * @param clazz
	 *            指定する型
	 * @param owner
	 *            ログ出力用の呼び出し元名
	 * @return Map 指定された型のマップ
	 */
	private static Map<Comparable<?>, UEnum> getMapWithLoad(Class<? extends UEnum> clazz, final String owner) {

		// Registration happens only in the UEnum constructor, so a missing map usually means the
		// subclass was never initialised.
		Map<Comparable<?>, UEnum> map = enumMap_s_.get(clazz);

		// クラスのロード
		if (map == null) {
			try {
				// Class.forName initialises the class, which runs its static initialisers and so
				// the constructors that register each constant.
				Class.forName(clazz.getName());
				log_s_.debug(new StringBuilder("Load ").append(clazz.getName()).append(" by ").append(owner).toString());
			} catch (ClassNotFoundException cnfe) {
				log_s_.error(new StringBuilder("Class load failure: ").append(clazz.getName()).toString(), cnfe);
			}
			// A second lookup is needed because loading registers entries as a side effect; it may
			// still be null if the class creates no instances.
			map = enumMap_s_.get(clazz);
		}
		return map;
	}

	/** 型属性 */
	private final Comparable typeName_;

	/**
	 * <code>UEnum</code>を拡張したインスタンスを生成します。
	 * 生成されたクラスのインスタンスは唯一（ユニーク）でなければなりません。
	 * このクラスはインスタンスを内部に保持して、{@link #find(Class, Comparable) find()}や
	 * {@link #getAll(Class) getAll}にインスタンスを提供します。
	 * 同じクラスで同じ<code>typeName</code>が既に登録されている場合は
	 * <code>IllegalArgumentException</code>を発生します。
	 * 
	 * @param typeName
	 *            クラスの型属性
	 */
	protected UEnum(Comparable typeName) {
		// A null typeName would break the TreeMap key and hashCode.
		ArgumentChecker.throwIfNull(typeName);

		// Registration uses the runtime class, so each concrete subclass has its own namespace of
		// typeNames.
		Class<? extends UEnum> clazz = getClass();
		typeName_ = typeName;

		Map<Comparable<?>, UEnum> map = enumMap_s_.get(clazz);
		// A TreeMap is used, so all typeNames within one class must be mutually Comparable or put
		// throws.
		if (map == null) {
			map = new TreeMap<Comparable<?>, UEnum>();
			enumMap_s_.put(clazz, map);
		} else if (map.containsKey(typeName_)) {
			// Uniqueness per class and typeName is what lets find() return exactly one instance.
			throw new IllegalArgumentException(new StringBuilder().append(typeName).append("[").append(
					clazz.getName()).append("]").append(" has already registered.").toString());
		}

		// The map holds this instance strongly, so registered constants are never collected.
		map.put(typeName_, this);
	}

	/**
	 * クラスの型属性を返します。
	 * 
	 * @return クラスの型属性の文字列表現。
	 */
	public String typeName() {
		return typeName_.toString();
	}

	/**
	 * 以下の形式の文字列を返します。
	 * 
	 * <pre>
	 *    [SimpleClassName]:[TypeName]
	 *   </pre>
	 */
	public String toString() {
		// For a subclass named SortType with typeName "Asc", the form is simple class name, ':'
		// and typeName, as in "SortType:Asc".
		return Classes.simpleName(getClass()) + SEPARATOR + typeName_;
	}

	/**
	 * <code>obj</code>が同じクラスであり、かつ<code>typeName_</code>の値が等しいかどうかを判定します。
	 * 
	 * @param obj
	 *            比較対象のオブジェクト
	 */
	public boolean equals(Object obj) {

		if (obj == this)
			return true;

		if (obj == null)
			return false;

		// Exact class match: an instance of a subclass never equals its parent's instance with the
		// same typeName.
		if (obj.getClass().equals(getClass()))
			return typeName_.equals(((UEnum) obj).typeName_);
		else
			return false;

	} // equals

	/**
	 * ハッシュコードを返します。
	 */
	public int hashCode() {
		// Depends only on typeName_, consistent with equals, since equal objects share a typeName.
		return typeName_.hashCode();
	}

	/** {@inheritDoc} */
	public int compareTo(Object target) {
		// target must be a UEnum, otherwise ClassCastException; different subclasses are compared
		// by typeName alone.
		return typeName_.compareTo(((UEnum) target).typeName_);
	}
}
