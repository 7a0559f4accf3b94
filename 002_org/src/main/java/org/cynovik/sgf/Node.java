/*
 * Stores the ordered properties of one node, at most one per id, plus open and close UTR strings,
 * with value equality and a cached hash over all three. Properties are copied on the way in,
 * through the constructor or addProperty, and on the way out, through getProperty or
 * getProperties. Storage lives in the inner Properties array, which keeps insertion order except
 * that CHARSET goes to the front. Methods that change the contents set hashCode_ back to 0.
 */
package org.cynovik.sgf;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;

public class Node {

	/**
	 * The property goes straight into the store without a copy; the node is new, so its cached
	 * hash is already 0.
	 */
	public static Node makeMoveNode(SgfColor color, SgfPoint point) {
		ArgumentChecker.throwIfNull(color, point);

		Property property = color.moveType().makeProperty(point);
		Node node = new Node();
		node.properties_.add(property);
		return node;
	}

	public Node() {
		properties_ = new Properties();
		openUtr_ = "";
		closeUtr_ = "";
		hashCode_ = 0;
	}

	/**
	 * Properties(Properties) copies each Property, so later edits to either node do not reach the
	 * other; the cached hash carries over because the contents are equal.
	 */
	public Node(Node node) {
		ArgumentChecker.throwIfNull(node);

		properties_ = new Properties(node.properties_);
		openUtr_ = node.openUtr_;
		closeUtr_ = node.closeUtr_;
		hashCode_ = node.hashCode_;
	}

	/**
	 * A null property gives an empty node; an invalid one is rejected before anything is stored.
	 */
	public Node(Property property) {
		this();

		if (null == property) return;

		if (!property.isValid()) {
			throw new IllegalArgumentException(
				"A property must be valid.");
		}

		property = new Property(property);
		properties_.add(property);
	}

	/**
	 * A property whose id is already present replaces the old one at the same position, so a node
	 * never holds two properties with one id.
	 */
	public void addProperty(Property property) {
		ArgumentChecker.throwIfNull(property);
		if (!property.isValid()) {
			throw new IllegalArgumentException(
				"A property must be valid. property = " + property);
		}

		hashCode_ = 0;
		property = new Property(property);
		properties_.add(property);
	}

	/**
	 * The hash is cleared only on a hit, since a miss leaves the contents unchanged.
	 */
	public Property removeProperty(SgfId name) {
		ArgumentChecker.throwIfNull(name);

		Property result = properties_.remove(name);
		if (result != null) hashCode_ = 0;
		return result;
	}

	/**
	 * Removes the property identified by the id string.
	 *
	 * @return the removed property, or null if the node has none with that id
	 */
	public Property removeProperty(String id) {
		ArgumentChecker.throwIfNull(id);

		return removeProperty(SgfId.find(id));
	}

	public void clearProperty() {
		properties_.clear();
		hashCode_ = 0;
	}

	public void setOpenUtr(String openUtr) {
		ArgumentChecker.throwIfNull(openUtr);

		openUtr_ = openUtr;
		hashCode_ = 0;
	}

	public void setCloseUtr(String closeUtr) {
		ArgumentChecker.throwIfNull(closeUtr);

		closeUtr_ = closeUtr;
		hashCode_ = 0;
	}

	public boolean contains(SgfId name) {
		ArgumentChecker.throwIfNull(name);

		return properties_.contains(name);
	}

	public Property getProperty(String name) {
		ArgumentChecker.throwIfNull(name);

		return getProperty(SgfId.find(name));
	}

	public Property getProperty(SgfId name) {
		ArgumentChecker.throwIfNull(name);

		Property p = properties_.find(name);
		// Returns a copy, so edits to the result change nothing here until they are passed back
		// through addProperty.
		if (p != null) return new Property(p);
		return null;
	}

	public Property[] getProperties() {
		// Only the first size_ slots of the inner array are live, so the loop stops there rather
		// than at the array length.
		Property[] result = new Property[properties_.size_];

		for (int i = 0; i < properties_.size_; i++) {
			result[i] = new Property(properties_.properties_[i]);
		}
	
		return result;
	}

	public Set<SgfId> getPropertyIds() {
		Set<SgfId> result = new HashSet<SgfId>(properties_.size_);

		for (int i = 0; i < properties_.size_; i++) {
			result.add(properties_.properties_[i].sgfId());
		}

		return Collections.unmodifiableSet(result);
	}

	/**
	 * Matches on the property type of each stored id, so several different ids can satisfy one
	 * type.
	 */
	public boolean contains(PropertyType type) {
		ArgumentChecker.throwIfNull(type);

		return properties_.contains(type);
	}

	public String getOpenUtr() {
		return openUtr_;
	}

	public String getCloseUtr() {
		return closeUtr_;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Compares exact classes, so a subclass instance never equals a plain Node.
		if (o == null || !o.getClass().equals(getClass())) return false;

		Node n = (Node) o;
		return properties_.equals(n.properties_) &&
			openUtr_.equals(n.openUtr_) && closeUtr_.equals(n.closeUtr_);
	}

	@Override
	public int hashCode() {
		if (hashCode_ == 0) {
			// Equal nodes give equal sums because equals compares the same three parts.
			hashCode_ = properties_.hashCode() +
				openUtr_.hashCode() * 7 + closeUtr_.hashCode() * 11;
		}
		return hashCode_;
	}

	@Override
	public String toString() {
		return properties_.toString();
	}

	// properties_ ------------------------------------------------------

	private final Properties properties_;

	private String openUtr_;

	private String closeUtr_;

	// hashCode_ ----------------------------------------------------

	// 0 : not compute hashcode.
	private int hashCode_;

	// inner classes ======================================================

	private static class Properties {

		// constructor ----------------------------------------------------

		Properties() {
			size_ = 0;
			properties_ = new Property[1];
		}

		Properties(Properties other) {
			// The copy's array is exactly size_ long, so the next add calls expand; with size_ 0
			// the length is 0 and expand makes it 5.
			properties_ = new Property[other.size_];
			size_ = properties_.length;
			for (int i = 0; i < size_; i++) {
				properties_[i] = new Property(other.properties_[i]);
			}
		}

		// ----------------------------------------------------

		boolean contains(SgfId id) {
			return findIndex(id) != -1;
		}

		boolean contains(PropertyType type) {
			for (int i = 0; i < size_; i++) {
				if (properties_[i].sgfId().propertyType().equals(type)) {
					return true;
				}
			}
			return false;
		}

		void add(Property property) {
			int index = findIndex(property.sgfId());
			if (0 <= index) {
				properties_[index] = property;
				return;
			}

			if (properties_.length == size_) expand();


			// CHARSET is always kept at the head.
			if (property.sgfId().equals(SgfId.CHARSET)) {
				// Shifts all size_ entries right by one to free slot 0; the expand check above
				// ensures index size_ is free.
				System.arraycopy(properties_, 0, properties_, 1, size_);
				properties_[0] = property;
			} else {
				properties_[size_] = property;
			}
			size_++;
		}

		Property remove(SgfId id) {
			int index = findIndex(id);
			if (index == -1) return null;

			Property property = properties_[index];
			// Closes the gap by shifting later entries left; e.g. size_ 4 and index 1 moves the
			// entries at 2 and 3 to 1 and 2. The last entry needs no shift.
			if (index + 1 != size_) {
				System.arraycopy(
					properties_, index + 1,
					properties_, index, size_ - index - 1);
			}

			size_--;
			return property;
		}

		Property find(SgfId id) {
			int index = findIndex(id);
			return index < 0 ? null : properties_[index];
		}

		int findIndex(SgfId id) {
			for (int i = 0; i < size_; i++) {
				if (properties_[i].sgfId().equals(id)) return i;
			}
			return -1;
		}

		/**
		 * Only the count resets; the array and its capacity stay for reuse.
		 */
		void clear() {
			size_ = 0;
		}

		private void expand() {
			Property[] props;
			// Capacity grows 1 to 5, then doubles: 10, 20 and so on.
			if (properties_.length <= 1) {
				props = new Property[5];
			} else {
				props = new Property[properties_.length * 2];
			}

			System.arraycopy(properties_, 0, props, 0, size_);
			properties_ = props;
		}

		// ----------------------------------------------------

		@Override
		public int hashCode() {
			// A plain sum ignores order while equals does not, but equal lists still give equal
			// sums.
			int result = 1;
			for (int i = 0; i < size_; i++) {
				result += properties_[i].hashCode();
			}
			return result;
		}

		@Override
		public boolean equals(Object o) {
			if (o == this) return true;
			if (o == null || !o.getClass().equals(getClass())) {
				return false;
			}

			Properties p = (Properties) o;
			if (size_ != p.size_) return false;
			for (int i = 0; i < size_; i++) {
				if (!properties_[i].equals(p.properties_[i])) return false;
			}
			return true;
		}

		@Override
		public String toString() {
			StringBuilder stbld = new StringBuilder();
			for (int i = 0; i < size_; i++) {
				stbld.append(properties_[i].toString());
			}
			return stbld.toString();
		}

		// ----------------------------------------------------

		Property[] properties_;

		int size_;

	}

}
