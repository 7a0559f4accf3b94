/*
 * Package-private HashMap from string attribute ids to values of any type; each constructor only
 * forwards to the matching HashMap constructor.
 */
package org.cynovik.yukinoshita.context;

import java.util.HashMap;

class AttributeMap extends HashMap<String, Object> {
	private static final long serialVersionUID = -1209153194669171992L;

	public AttributeMap(final int initialCapacity, final float loadFactor) {
		super(initialCapacity, loadFactor);
	}

	public AttributeMap(final int initialCapacity) {
		super(initialCapacity);
	}

	public AttributeMap() {}

	public AttributeMap(final AttributeMap m) {
		super(m);
	}


}
