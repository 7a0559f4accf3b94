package org.cynovik.sgf;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.cynovik.util.ArgumentChecker;

/**
 * 名前と値のリスト。<br>
 * 
 * <p>C*プロパティがノードの先頭に置かれることは Node が保証します。<br>
 * （このクラスは正しさを判断しません）<br>
 */
public final class Property {
	/** プロパティ名（識別子）。 ""は未設定を意味します。 */
	private String entireId_;
	/** 識別子→SGFIDの変換結果 */
	private SgfId sgfId_;
	/** 値のリスト */
	private final LinkedHashMap<String, Value> valueMap_;
	/** 開き丸カッコ前の文字 */
	private String openUtr_;
	/** 閉じ丸カッコ前の文字列 */
	private String closeUtr_;
	/** ハッシュ値 */
	private int hashCode_;
	
	/**
	 * 空のプロパティを構築します。
	 */
	public Property() {
		entireId_ = "";
		// sgfId_ always follows entireId_, and every place that sets entireId_ resolves it again.
		sgfId_ = SgfId.find("");
		valueMap_ = new LinkedHashMap<String, Value>(1);
		openUtr_ = "";
		closeUtr_ = "";
		hashCode_ = 0;
	}
	
	/**
	 * コピーコンストラクタです。<br>
	 * 
	 * @param property copy from this.
	 * @throws ArgumentIsNullException property == null の場合
	 */
	public Property(Property property) {
		ArgumentChecker.throwIfNull(property);
		
		entireId_ = property.entireId_;
		sgfId_ = property.sgfId_;
		// The map is new, but the Value objects in it are shared with the source.
		valueMap_ = new LinkedHashMap<String, Value>(property.valueMap_);
		openUtr_ = property.openUtr_;
		closeUtr_ = property.closeUtr_;
		// The cached hash stays valid because every field compared by equals is copied unchanged.
		hashCode_ = property.hashCode_;
	}
	
	/**
	 * Propertyを構築します。
	 * @param id Property識別子
	 * @param value 値
	 * @throws ArgumentIsNullException id == null || value == null の場合
	 */
	public Property(SgfId id, String value) {
		ArgumentChecker.throwIfNull(id, value);
		entireId_ = id.id();
		sgfId_ = id;
		valueMap_ = new LinkedHashMap<String, Value>(1);
		openUtr_ = "";
		closeUtr_ = "";
		hashCode_ = 0;
		// For a single-value id, addValue(Value[]) and removeValue throw IllegalStateException,
		// and for a list id setValue does. The cardinality therefore picks setValue or addValue.
		if (ValueType.permitsMultiValues(sgfId_.cardinalityType())) {
			addValue(new Value(value));
		} else {
			setValue(new Value(value));
		}
	}
	
	/**
	 * Propertyを構築します。
	 * @param id Property識別子
	 * @param value 値
	 * @throws ArgumentIsNullException id == null || value == null の場合
	 * @throws IllegalArgumentException id が不正な場合
	 */
	public Property(String id, String value) {
		ArgumentChecker.throwIfNull(id, value);
		// The entire id is validated here. The SgfId constructor skips this check.
		if (!Sgfs.isValidEntireId(id)) {
			throw new IllegalArgumentException("Invalid entireId = " + id);
		}
		entireId_ = id;
		sgfId_ = SgfId.find(id);
		valueMap_ = new LinkedHashMap<String, Value>(1);
		openUtr_ = "";
		closeUtr_ = "";
		hashCode_ = 0;
		if (ValueType.permitsMultiValues(sgfId_.cardinalityType())) {
			addValue(new Value(value));
		} else {
			setValue(new Value(value));
		}
	}
	
	/**
	 * property type(ID)を変更します。
	 * より強力な変換ロジックが必要な場合は、クライアント側で実装してください。
	 * @param id プロパティタイプ
	 * @throws IllegalArgumentException id == null または id が不正な場合
	 */
	public void setId(String id) {
		// Only the plain id form is accepted here, while setEntireId checks the entire-id form.
		if (!Sgfs.isValidId(id)) {
			throw new IllegalArgumentException("Bad id = " + id);
		}
		entireId_ = id;
		sgfId_ = SgfId.find(id);
		hashCode_ = 0;
		// If the new id allows only one value, a property that held several keeps just its first.
		singularizeIfNeeds();
	}
	
	/**
	 * property type(ID)を設定します。
	 * @param id プロパティ識別子
	 * @throws IllegalArgumentException id == null または id が不正な場合
	 */
	public void setEntireId(String id) {
		if (! Sgfs.isValidEntireId(id)) {
			throw new IllegalArgumentException("Bad entireId='" + id + "'");
		}
		entireId_ = id;
		sgfId_ = SgfId.find(id);
		hashCode_ = 0;
		singularizeIfNeeds();
	}
	
	/**
	 * 全ての値と識別子を削除します。
	 */
	public void clear() {
		entireId_ = "";
		sgfId_ = SgfId.find("");
		valueMap_.clear();
		openUtr_ = "";
		closeUtr_ = "";
		hashCode_ = 0;
	}
	
	/**
	 * 値を設定します。
	 * @param value
	 * @exception ArgumentIsNullException value が null の場合
	 * @exception IllegalStateException 複数の値を許すプロパティの場合
	 */
	public void setValue(Value value) {
		checkValue(value, false);
		valueMap_.clear();
		// Values are keyed by their string, so a property never holds two values with equal text.
		valueMap_.put(value.getString(), value);
		hashCode_ = 0;
	}
	
	/**
	 * 値を追加[list or elist]します。 valuesには、""プロパティ（消去用）も設定可能です。
	 * <p>
	 * prop_typeがElistかつvalue[0]が"" ならこの識別子を「クリア」したと見做します。
	 * @param values
	 * @return 追加したプロパティの数。消しているだけの場合も1です。
	 * @exception ArgumentIsNullException values == null の場合
	 * @exception IllegalStateException 複数の値を許さないプロパティの場合
	 */
	public int addValue(Value[] values) {
		checkValue(values, true);
		hashCode_ = 0;
		
		// 消去用の"[]"が指定された場合
		if (sgfId_.cardinalityType().equals(CardinalityType.ELIST)) {
			// An empty array adds nothing and returns 0.
			if (values.length != 0) {
				if ("".equals(values[0].getString())) {
					valueMap_.clear();
					// This returns 1 even if "" was already present. The elements after the first
					// are ignored, so ["", "aa"] leaves only "".
					valueMap_.put(values[0].getString(), new Value(values[0]));
					return 1;
				}
				// 既存の消去用の値は取り除く
				valueMap_.remove("");
			}
		}
		
		int count = 0;
		for (int ii = 0; ii < values.length; ii++) {
			// Values already present are skipped and not counted. For example, with "aa" already
			// held, adding ["aa", "bb", "bb"] returns 1.
			if (!valueMap_.containsKey(values[ii].getString())) {
				valueMap_.put(values[ii].getString(), new Value(values[ii]));
				count++;
			}
		}
		return count;
	}
	
	/**
	 * 値を追加[list or elist]します。 valueには、""プロパティ（消去用）も設定可能です。
	 * <p>
	 * prop_typeがElistかつvalueが"" ならこの識別子を「クリア」したと見做します。
	 * @param value
	 * @exception ArgumentIsNullException value == null の場合
	 */
	public void addValue(Value value) {
		// Unlike the array form, this performs no cardinality check, and the Value is stored as
		// given rather than copied.
		ArgumentChecker.throwIfNull(value);
		hashCode_ = 0;
		
		// 消去用の"[]"が指定された場合
		if (sgfId_.cardinalityType().equals(CardinalityType.ELIST)) {
			// "" clears every value and then remains as the only entry. Any other value first
			// drops an existing "".
			if ("".equals(value.getString())) {
				valueMap_.clear();
			}
			// 既存の消去用の値は取り除く
			valueMap_.remove("");
		}
		
		// Putting an existing key replaces its Value, but the LinkedHashMap keeps its original
		// position.
		valueMap_.put(value.getString(), value);
	}
	
	/**
	 * 指定された値を削除します。
	 * 
	 * @param value
	 * @return false=なかった, true=あった
	 * @exception ArgumentIsNullException value == null の場合
	 * @exception IllegalStateException 複数の値を許さないプロパティの場合
	 */
	public boolean removeValue(Value value) {
		checkValue(value, true);
		hashCode_ = 0;
		// The value is matched by its string, not by the Value object.
		return valueMap_.remove(value.getString()) != null;
	}
	
	/**
	 * 値を一つしか許さないプロパティが二つ以上の値を持っている場合、
	 * 先頭の値だけを残して他を削除します。
	 */
	public void singularizeIfNeeds() {
		if (1 < valueMap_.size() && !ValueType.permitsMultiValues(sgfId_.cardinalityType())) {
			// The first value in insertion order is the one kept.
			Value value = valueMap_.values().toArray(new Value[valueMap_.size()])[0];
			valueMap_.clear();
			valueMap_.put(value.getString(), value);
			hashCode_ = 0;
		}
	}
	
	/**
	 * 全ての値を削除します。識別子は変更しません。
	 */
	public void clearValue() {
		valueMap_.clear();
		hashCode_ = 0;
	}
	
	/**
	 * 開き丸カッコ前の文字を保持します。
	 * 
	 * @param openUtr 開き丸カッコ前の文字。
	 */
	public void setOpenUtr(String openUtr) {
		ArgumentChecker.throwIfNull(openUtr);
		this.openUtr_ = openUtr;
		hashCode_ = 0;
	}
	
	/**
	 * 閉じ丸カッコ前の文字を保持します。
	 * 
	 * @param closeUtr 閉じ丸カッコ前の文字。
	 */
	public void setCloseUtr(String closeUtr) {
		ArgumentChecker.throwIfNull(closeUtr);
		this.closeUtr_ = closeUtr;
		hashCode_ = 0;
	}
	
	/**
	 * ＩＤを取得します。
	 * @return ＩＤ
	 */
	public String getId() {
		// This returns the id of the resolved SgfId, which may differ from entireId_.
		return sgfId_.id();
	}
	
	/**
	 * ＥＩＤを取得します。
	 * @return ＥＩＤ
	 */
	public String getEntireId() {
		return entireId_;
	}
	
	/**
	 * SGF固有ＩＤを取得します。
	 * @return SGF固有ＩＤ
	 */
	public SgfId sgfId() {
		return sgfId_;
	}
	
	/**
	 * このプロパティが「有効なプロパティ」であれば、trueを戻します。
	 * @return 有効であれば true
	 */
	public boolean isValid() {
		// Both the entire id and the values, checked against the cardinality, must pass.
		return Sgfs.isValidEntireId(entireId_) && ValueType.isVaild(sgfId_.cardinalityType(), getValues());
	}
	
	/**
	 * このオブジェクトを SGF 形式に変換します。
	 * 値は保存用にエスケープされます。
	 * 
	 * @return SGFプロパティ文字列
	 */
	public String toSgf() {
		StringBuilder sb = new StringBuilder();
		sb.append(openUtr_);
		sb.append(entireId_);
		// Values are written in insertion order, each preceded by its own utr text. Only the value
		// text is escaped.
		for (Value value : valueMap_.values()) {
			sb.append(value.getOpenUtr());
			sb.append('[');
			sb.append(Sgfs.escapeForStore(value.getString()));
			sb.append(']');
		}
		sb.append(closeUtr_);
		
		return sb.toString();
	}
	
	/**
	 * 開き丸カッコ前の文字を取得します。
	 * 
	 * @return 開き丸カッコ前の文字。
	 */
	public String getOpenUtr() {
		return openUtr_;
	}
	
	/**
	 * 閉じ丸カッコ前の文字を取得します。
	 * 
	 * @return 閉じ丸カッコ前の文字。
	 */
	public String getCloseUtr() {
		return closeUtr_;
	}
	
	/**
	 * 指定された識別子と値が一致するプロパティかを判定します。
	 * 
	 * @param id 識別子
	 * @param value 値
	 * @return 一致したらtrue
	 * @throws ArgumentIsNullException id == null || value == null の場合
	 */
	public boolean contains(SgfId id, String value) {
		ArgumentChecker.throwIfNull(id, value);
		if (!id.equals(sgfId_)) {
			return false;
		}
		return contains(value);
	}
	
	/**
	 * 値を設定[非list or list]する時のチェックです。
	 * 
	 * @param newValues
	 * @param wantMulti
	 * @exception ArgumentIsNullException newValues == null の場合
	 * @exception IllegalStateException wantMulti != value_type_.permitsMultiValues()
	 *            セットしようと思った型と、プロパティが現在持つ型が 異なることは fatal です
	 */
	private void checkValue(Object newValues, boolean wantMulti) {
		ArgumentChecker.throwIfNull(newValues);
		// getValue passes this only to reuse the cardinality check. The object is never null
		// there.
		if (wantMulti != ValueType.permitsMultiValues(sgfId_.cardinalityType())) {
			throw new IllegalStateException("type_.getCardinalityType() is :" + sgfId_.cardinalityType());
		}
	}
	
	/**
	 * 値を一つ取得します。
	 * 
	 * 一つしか許可されないプロパティのみ使用可能です。
	 * 
	 * @return 値（コピーなので書き換えてもオリジナルは変わりません）
	 */
	public String getString() {
		// This goes through getValue, so it throws in the same cases.
		return getValue().getString();
	}
	
	/**
	 * 値を全て取得します。
	 * 
	 * @return 値のリスト
	 */
	public String[] getStrings() {
		String[] strings = new String[valueMap_.size()];
		int index = 0;
		for (Value value : valueMap_.values()) {
			strings[index] = value.getString();
			index++;
		}
		return strings;
	}
	
	/**
	 * 指定された値を持っているか判定します。
	 * 
	 * @param value 判定に使用するvalue
	 * @return 持っていたら true
	 * @throws ArgumentIsNullException value == null の場合
	 */
	public boolean contains(String value) {
		ArgumentChecker.throwIfNull(value);
		return valueMap_.containsKey(value);
	}
	
	/**
	 * 値を一つ取得します。
	 * <p>
	 * 一つしか許可されないプロパティのみ使用可能です。
	 * 複数の値を持っていた場合は、最初の値を使用します。
	 * 
	 * @return 値（コピーなので書き換えてもオリジナルは変わりません）
	 * @exception IllegalStateException 複数の値を許すプロパティの場合
	 */
	public Value getValue() {
		checkValue(this, false);
		// This throws NoSuchElementException when the property holds no value.
		return new Value(valueMap_.values().iterator().next());
	}
	
	/**
	 * 値を全て取得します。
	 * @return 値のリスト
	 */
	public Value[] getValues() {
		Value[] values = new Value[valueMap_.size()];
		int index = 0;
		for (Value value : valueMap_.values()) {
			values[index] = new Value(value);
			index++;
		}
		return values;
	}
	
	/**
	 * 値の数を取得します。
	 * @return 値の数
	 */
	public int size() {
		return valueMap_.size();
	}
	
	/**
	 * 指定されたオブジェトが等しいかどうかを調べます。
	 * @param other 他のオブジェクト
	 * @return 等しい場合は true
	 */
	@Override
	public boolean equals(Object other) {
		if (other == this) {
			return true;
		}
		if (other == null || !other.getClass().equals(getClass())) {
			return false;
		}
		
		final Property property = (Property) other;
		// entireId_ is not compared. Map equality ignores order, so the same values in a different
		// order are equal.
		return sgfId_.equals(property.sgfId_)
				&& valueMap_.equals(property.valueMap_)
				&& openUtr_.equals(property.openUtr_) && closeUtr_.equals(property.closeUtr_);
	}
	
	/**
	 * このオブジェクトのハッシュ値を計算します。
	 * 
	 * @return ハッシュ値
	 */
	@Override
	public int hashCode() {
		// 0 means not cached. A property whose sum is 0 recomputes on every call.
		if (hashCode_ == 0) {
			hashCode_ = sgfId_.hashCode() * 5 + valueMap_.hashCode() * 7
					+ openUtr_.hashCode() * 11 + closeUtr_.hashCode() * 13;
		}
		return hashCode_;
	}
	
	/**
	 * このオブジェクトの人間が読める文字列表現を返します。
	 * 
	 * 保存用SGF表現は toSgf メソッドで取得することができます。
	 * 
	 * @return このプロパティの表現
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(openUtr_);
		sb.append(entireId_);
		// An empty property prints only the marker, without its id or utr text.
		if (valueMap_.isEmpty()) {
			return "<<EMPTY>>";
		}
		for (Value value : valueMap_.values()) {
			sb.append('[').append(value.getString()).append(']');
		}
		sb.append(closeUtr_);
		return sb.toString();
	}
}
