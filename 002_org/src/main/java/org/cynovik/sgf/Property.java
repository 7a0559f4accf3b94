package org.cynovik.sgf;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.SgfPoint;

/**
 * A property has ID and one or more VALUE(s).
 * <p>
 * For example, AB[aa][bb].
 * ID is 'AB', VALUE are '[aa]' and '[bb]'.
 * <p>
 * The follow string is not property.
 * <pre>KO</pre>
 * but these strings is property.
 * <pre>KO[]</pre>
 * <pre>KO[ ]</pre>
 * A property looks like empty.
 *
 * <pre>
 * (;B[pd];W[dp]LB[qf:A][bh:B])
 * </pre>
 * A node has properties.
 * Property B has ID "B", VALUE "pd".
 * Property LB has ID "LB" and two VALUEs "qf:A" and "bh:B".
 * Each VALUE has label "A" and "B", each point &quot;qf&quot; and &quot;bh&quot;.
 */
public final class Property {

	/**
	 * Creates an empty Property.
	 */
	public Property() {
		// With an empty id the property is not valid until an id and a value are set.
		entireId_ = "";
		sgfId_ = SgfId.find(entireId_);
		valueMap_ = new LinkedHashMap<>(1);
		openUtr_ = "";
		closeUtr_ = "";
		hashCode_ = 0;
	}

	/**
	 * <pre>Property property;
	 * Property copied = new Property(property);</pre>
	 */
	public Property(Property other) {
		ArgumentChecker.throwIfNull(other);
		entireId_ = other.entireId_;
		sgfId_ = other.sgfId_;
		valueMap_ = new LinkedHashMap<>(other.valueMap_);
		openUtr_ = other.openUtr_;
		closeUtr_ = other.closeUtr_;
		hashCode_ = other.hashCode_;
	}

	/**
	 * <pre>Property property = new Property(SgfId.BLACK, "aa")</pre>
	 */
	public Property(SgfId id, String value) {
		ArgumentChecker.throwIfNull(id, value);

		entireId_ = id.id();
		sgfId_ = id;
		valueMap_ = new LinkedHashMap<>(1);
		openUtr_ = "";
		closeUtr_ = "";
		hashCode_ = 0;
		// Multi-value ids must go through addValue and others through setValue. Otherwise
		// checkValue throws IllegalStateException.
		if (sgfId_.permitsMultiValues()) {
			addValue(new Value(value));
		} else {
			setValue(new Value(value));
		}
	}

	/**
	 * <pre>Collection&lt;SgfPoint&gt; points;
	 * Property property = new Property(SgfId.ADDITIONAL_BLACK, points)</pre>
	 */
	public Property(
		SgfId name, java.util.Collection<SgfPoint> sgfPoints) {

		ArgumentChecker.throwIfNull(name, sgfPoints);
		// Only multi-value ids are accepted. Duplicate points collapse into one value.
		if (!name.permitsMultiValues()) {
			throw new IllegalArgumentException("Invalid type: " + name);
		}

		entireId_ = name.id();
		sgfId_ = name;
		valueMap_ = new LinkedHashMap<>(sgfPoints.size());
		openUtr_ = "";
		closeUtr_ = "";
		hashCode_ = 0;
		for (SgfPoint point : sgfPoints) {
			addValue(new Value(point.getString()));
		}
	}

	/**
	 * <pre>Property property = new Property("B", "aa")</pre>
	 */
	public Property(String name, String value) {
		ArgumentChecker.throwIfNull(name, value);

		if (!Sgfs.isValidEntireId(name)) {
			throw new IllegalArgumentException("Invalid entireId = " + name);
		}
		entireId_ = name;
		sgfId_ = SgfId.find(name);
		valueMap_ = new LinkedHashMap<>(1);
		openUtr_ = "";
		closeUtr_ = "";
		hashCode_ = 0;
		if (sgfId_.permitsMultiValues()) {
			addValue(new Value(value));
		} else {
			setValue(new Value(value));
		}
	}

	/**
	 * <pre>Property property;
	 * property.setId("OB");</pre>
	 */
	public void setId(String id) {
		if (!Sgfs.isValidId(id)) {
			throw new IllegalArgumentException("Bad id = " + id);
		}

		entireId_ = id;
		sgfId_ = SgfId.find(id);
		hashCode_ = 0;
		// The new id may allow only one value, so extra values are dropped here and only the first
		// one is kept.
		singularizeIfNeeds();
	}

	/**
	 * The function changes entire id, and change id.
	 *
	 * <pre>Property property;
	 * property.setEntireId("B2");</pre>
	 */
	public void setEntireId(String entireId) {
		if (!Sgfs.isValidEntireId(entireId)) {
			throw new IllegalArgumentException("Bad entireId='" + entireId + "'");
		}

		entireId_ = entireId;
		sgfId_ = SgfId.find(entireId);
		hashCode_ = 0;
		singularizeIfNeeds();
	}

	/**
	 * Clears the id, the values and the UTRs.
	 * Therefore the property is not valid afterwards.
	 */
	public void clear() {
		entireId_ = "";
		sgfId_ = SgfId.find(entireId_);
		valueMap_.clear();
		openUtr_ = "";
		closeUtr_ = "";
		hashCode_ = 0;
	}

	/**
	 * <pre>Property property;
	 * property.setValue(new Value("A"))</pre>
	 */
	public void setValue(Value value) {
		checkValue(value, false);

		valueMap_.clear();
		valueMap_.put(value.getString(), value);
		hashCode_ = 0;
	}

	/**
	 * The function is similar to {@link #setValue(Value)}, but it
	 * can add two or more values unlike setValue(Value).
	 * <pre>Value[] values = new Value[] { new Value("nw:A"), new Value("ne:B") };
	 * property.addValue(values);</pre>
	 *
	 * @return the number of values actually added.
	 */
	public int addValue(Value[] values) {
		checkValue(values, true);

		hashCode_ = 0;

		// For an ELIST id, an empty first value replaces all values. Any other batch first removes
		// the empty "" entry. Only values[0] is checked for emptiness.
		if (sgfId_.cardinalityType().equals(CardinalityType.ELIST) && (0 != values.length) ) {
			if (values[0].isEmpty()) {
				valueMap_.clear();
				valueMap_.put(values[0].getString(), new Value(values[0]));
				return 1;
			}

			valueMap_.remove("");
		}

		// Returns only new strings. For example, with {aa} stored, adding [aa, bb] returns 1.
		int count = 0;
		for (int i = 0; i < values.length; i++) {
			if (!valueMap_.containsKey(values[i].getString())) {
				valueMap_.put(values[i].getString(), new Value(values[i]));
				count++;
			}
		}
		return count;
	}

	/**
	 * Unlike the array version, this does no cardinality check and stores the caller's Value
	 * itself rather than a copy. A value with the same string replaces the old one.
	 */
	public void addValue(Value value) {
		ArgumentChecker.throwIfNull(value);

		hashCode_ = 0;

		if (sgfId_.cardinalityType().equals(CardinalityType.ELIST)) {
			if (value.isEmpty()) valueMap_.clear();

			valueMap_.remove("");
		}

		valueMap_.put(value.getString(), value);
	}

	/**
	 * Removes a value.
	 *
	 * <pre>Property property;
	 * property.removeValue(new Value("A"))</pre>
	 */
	public boolean removeValue(Value value) {
		checkValue(value, true);

		hashCode_ = 0;
		return valueMap_.remove(value.getString()) != null;
	}

	/**
	 * Keeps only the first value when the id does not permit
	 * multiple values.
	 */
	public void singularizeIfNeeds() {
		if ((1 < valueMap_.size()) && !sgfId_.permitsMultiValues()) {
			// The first value in insertion order is the one kept.
			Value value = valueMap_.values().toArray(new Value[valueMap_.size()])[0];

			valueMap_.clear();
			valueMap_.put(value.getString(), value);
			hashCode_ = 0;
		}
	}

	public void clearValue() {
		valueMap_.clear();
		hashCode_ = 0;
	}

	public void setOpenUtr(String string) {
		ArgumentChecker.throwIfNull(string);

		openUtr_ = string;
		hashCode_ = 0;
	}

	public void setCloseUtr(String string) {
		ArgumentChecker.throwIfNull(string);

		closeUtr_ = string;
		hashCode_ = 0;
	}

	public String getId() {
		return sgfId_.id();
	}

	public String getEntireId() {
		return entireId_;
	}

	public SgfId sgfId() {
		return sgfId_;
	}

	public boolean isValid() {
		if (!Sgfs.isValidEntireId(entireId_)) return false;

		switch (valueMap_.size()) {
			case 0:
				return false;
			case 1:
				Value value = valueMap_.values().iterator().next();
				// A NONE-typed id is valid only with a single empty value.
				return !ValueType.NONE.equals(sgfId_.valueType()) || value.isEmpty();
			default:
				return sgfId_.cardinalityType().permitsMultiValues();
		}
	}

	public String toSgf() {
		StringBuilder stbld = new StringBuilder();
		stbld.append(openUtr_);
		stbld.append(entireId_);
		for (Value value : valueMap_.values()) {
			stbld.append(value.getOpenUtr());
			stbld.append('[');
			// Values are escaped only here. toString() writes them raw.
			stbld.append(Sgfs.escapeForStore(value.getString()));
			stbld.append(']');
		}
		stbld.append(closeUtr_);
		return stbld.toString();
	}

	public String getOpenUtr() {
		return openUtr_;
	}

	public String getCloseUtr() {
		return closeUtr_;
	}

	public boolean contains(SgfId name, String value) {
		ArgumentChecker.throwIfNull(name, value);

		if (!name.equals(sgfId_)) return false;

		return contains(value);
	}

	// private methods ====================================================

	private void checkValue(Object o, boolean multipleValue) {
		ArgumentChecker.throwIfNull(o);
		// The check is a state rule: the call must match whether the current id permits multiple
		// values.
		if (multipleValue != sgfId_.permitsMultiValues()) {
			throw new IllegalStateException("type_.getCardinalityType() is :" + sgfId_.cardinalityType());
		}
	}

	/**
	 * <pre>Property property;
	 * String value = property.getString();</pre>
	 */
	public String getString() {
		return getValue().getString();
	}

	public String[] getStrings() {
		String[] result = new String[valueMap_.size()];
		int count = 0;
		for (Value value : valueMap_.values()) {
			result[count++] = value.getString();
		}
		return result;
	}

	/**
	 * <pre>Property property;
	 * Property.contains("A")</pre>
	 */
	public boolean contains(String value) {
		ArgumentChecker.throwIfNull(value);

		return valueMap_.containsKey(value);
	}

	public Value getValue() {
		// Passing this only satisfies the null check. With no values, next() throws
		// NoSuchElementException.
		checkValue(this, false);
		return new Value(valueMap_.values().iterator().next());
	}

	public Value[] getValues() {
		Value[] result = new Value[valueMap_.size()];
		int count = 0;
		for (Value value : valueMap_.values()) {
			result[count++] = new Value(value);
		}
		return result;
	}

	public int size() {
		return valueMap_.size();
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) return true;
		if (o == null || !o.getClass().equals(getClass())) return false;

		Property p = (Property) o;
		// entireId_ is not compared, so two properties with the same sgfId but different entire
		// ids are equal.
		return sgfId_.equals(p.sgfId_) && valueMap_.equals(p.valueMap_) &&
			openUtr_.equals(p.openUtr_) && closeUtr_.equals(p.closeUtr_);
	}

	@Override
	public int hashCode() {
		if (hashCode_ == 0) {
			hashCode_ = sgfId_.hashCode() * 5 + valueMap_.hashCode() * 7 +
				openUtr_.hashCode() * 11 + closeUtr_.hashCode() * 13;
		}
		return hashCode_;
	}

	@Override
	public String toString() {
		StringBuilder stbld = new StringBuilder();
		stbld.append(openUtr_);
		stbld.append(entireId_);
		// An empty property prints only the marker, without id or UTRs.
		if (valueMap_.isEmpty()) return "<<EMPTY>>";
		for (Value value : valueMap_.values()) {
			stbld.append('[').append(value.getString()).append(']');
		}
		stbld.append(closeUtr_);
		return stbld.toString();
	}

	// fields =============================================================

	private String entireId_;

	private SgfId sgfId_;

	private final LinkedHashMap<String, Value> valueMap_;

	private String openUtr_, closeUtr_;

	// hashCode_ ----------------------------------------------------

	// 0 : not compute hashcode.
	private int hashCode_;

}
