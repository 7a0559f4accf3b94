package org.cynovik.yukinoshita.model.board;

import java.util.HashMap;
import java.util.Map;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;

/**
 * Values of the inheritable properties (DD, VW, ...) in force at a node.
 */
public class InheritableMarker {

    private final Map<SgfId, String[]> values_;

    public InheritableMarker() {
        values_ = new HashMap<SgfId, String[]>();
    }

    public void clear() {
        values_.clear();
    }

    /**
     * Copies all values of the other marker.
     */
    public void set(InheritableMarker other) {
        ArgumentChecker.throwIfNull(other);
        values_.clear();
        values_.putAll(other.values_);
    }

    /**
     * Takes over the values of an inheritable property; other properties are ignored. A property
     * without values resets the id.
     */
    public void set(Property property) {
        ArgumentChecker.throwIfNull(property);
        SgfId id = property.sgfId();
        if (id != null && PropertyType.INHERIT.equals(id.propertyType())) {
            values_.put(id, property.getStrings());
        }
    }

    /**
     * @return the values of the id, or null when it was never set
     */
    public String[] get(SgfId id) {
        return values_.get(id);
    }
}
