package org.cynovik.sgf.cmd;

import org.cynovik.cmd.AbstractCommand;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.UEnum;
import org.cynovik.sgf.CardinalityType;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Value;
import org.cynovik.sgf.ValueType;
import org.cynovik.sgf.type.Label;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.type.TypeParseException;
import org.cynovik.sgf.util.SgfPointSet;
import org.cynovik.sgf.util.SgfRectangle;

/**
 * This command class handles editing {@link Property} by adding new
 * {@link Value} or removing existing {@link Value}.
 * 
 * <p>Adding value to {@link CardinalityType#SINGLE single valued} property
 * replaces existing value.
 * <p>Adding value to {@link CardinalityType#LIST list} property
 * appends value. Existing value might be removed if duplicated value is
 * added.
 * <p>{@link Value} of existing {@link Property} will be isolated to prevent
 * accidental modifying of both {@link Property} object. In other word,
 * editing uses separated {@link Value} instance.
 * 
 * <p>Editing {@link ValueType#POINT point} property requires
 * special handling. The points of the existing and the given property
 * are merged (or removed) in a point set, and the set is compressed
 * into regular rectangles. The compressed point list will be set as
 * value of the created {@link Property}.
 * 
 * <p>Editing {@link SgfId#LABEL label} property also requires special
 * handling. The extracts first string as unique label into. Searces
 * {@link Value value} in existing {@link Property property} and removes
 * matching {@link Value}. And add new {@link Value}.
 * 
 * <p>Editing other properties just removes field value from existing
 * list and appends newly created list to the {@link Node Node}.
 */
public class EditProperty extends AbstractCommand {

    /**
     * Only these two instances are used; edits compare against them with equals.
     */
    public static final EditType ADD_OR_REPLACE = new EditType("Add or replace");
    public static final EditType DELETE = new EditType("Delete");

    private final Node node_;
    private final Property target_;
    private final Property backup_;
    private final EditType editType_;

    /**
     * Constructs the command object.
     * 
     * <p>All arguments must not be null.
     * <p>Property added with this command must be valid qualify of SGF file.
     * 
     * @param node to edit property
     * @param property the property to add
     * @param editType how to edit property
     */
    public EditProperty(Node node, Property property, EditType editType) {
        ArgumentChecker.throwIfNull(node, property, editType);
        node_ = node;
        target_ = property;
        // The snapshot is taken at construction, not at execute. Undo puts back exactly this
        // property, or removes the id when there was none.
        backup_ = node_.getProperty(target_.sgfId());
        editType_ = editType;
    }

    public EditType getEditType() {
        return editType_;
    }

    public SgfId getSgfId() {
        return target_.sgfId();
    }

    /*
     * @see org.cynovik.cmd.AbstractCommand#executeCommand()
     */
    protected void executeCommand() {
        // With no existing property, ADD_OR_REPLACE adds target_ unchanged and DELETE does
        // nothing.
        if (backup_ == null) {
            if (ADD_OR_REPLACE.equals(editType_))
                node_.addProperty(target_);
            return;
        }

        CardinalityType cardinalityType = target_.sgfId().cardinalityType();
        // A single-valued property is replaced or removed whole; its value is never merged.
        if (CardinalityType.SINGLE.equals(cardinalityType)) {
            if (ADD_OR_REPLACE.equals(editType_))
                node_.addProperty(target_);
            else if (DELETE.equals(editType_))
                node_.removeProperty(target_.sgfId());
            return;
        }

        // ELIST is handled separately because an empty value there means an empty property.
        if (CardinalityType.LIST.equals(cardinalityType)) { // notice - Not EList
            editList();
            return;
        }

        if (CardinalityType.ELIST.equals(cardinalityType)) {
            editEList();
            return;
        }

        // Any other cardinality makes execute a no-op when assertions are disabled.
        assert false : "Unknown cardinality : " + cardinalityType;
    }

    private void editList() {
        ValueType valueType = target_.sgfId().valueType();

        if (ValueType.POINT.equals(valueType)) {
            editListByPoint();
        } else if (SgfId.LABEL.equals(target_.sgfId())) {
            editListByLabel();
        } else {
            editListByOther();
        }
    }

    private void editEList() {
        /*
         * If value contains empty string, editEList
         * treats it as "empty" property. (Not a list content.)
         */
        String[] values = target_.getStrings();
        // One empty string among the values makes target_ replace the whole property, whatever
        // editType_ is.
        for (String value : values) {
            if ("".equals(value)) {
                node_.removeProperty(target_.sgfId());
                node_.addProperty(target_);
                return;
            }
        }

        ValueType valueType = target_.sgfId().valueType();
        if (ValueType.POINT.equals(valueType)) {
            editListByPoint();
        } else {
            editListByOther();
        }
    }

    private void editListByPoint() {
        SgfPointSet set = new SgfPointSet();
        // Points are parsed against SgfSize.MAX, so no board size is needed. The existing points
        // form the base set.
        set.add(SgfPoint.parse(SgfSize.MAX, backup_.getStrings()));
        if (ADD_OR_REPLACE.equals(editType_)) {
            set.add(SgfPoint.parse(SgfSize.MAX, target_.getStrings()));
        } else if (DELETE.equals(editType_)) {
            // A DELETE that removes no point leaves the node untouched. A DELETE that removes
            // every point drops the property.
            int orgSize = set.size();
            set.remove(SgfPoint.parse(SgfSize.MAX, target_.getStrings()));
            if (orgSize == set.size())
                return;
            if (set.isEmpty()) {
                node_.removeProperty(target_.sgfId());
                return;
            }
        }
        // The property is rebuilt under the old id, with one value per rectangle, so the point
        // list is stored in compressed form.
        Property created = new Property();
        created.setId(backup_.getId());
        SgfRectangle[] rects = set.getRegularRectangles();
        for (int i = 0; i < rects.length; i++) {
            Value v = new Value(rects[i].getValue());
            created.addValue(v);
        }
        node_.addProperty(created);
    }

    private void editListByLabel() {
        // Edits go to a copy, so backup_ stays as it was for undo.
        Property created = new Property(backup_);
        String[] values = target_.getStrings();
        for (int i = 0; i < values.length; i++) {
            boolean b = false;
            try {
                // Labels match on the first parsed part only. Only the first matching entry is
                // replaced, or dropped for DELETE, and a replacement keeps that entry's getOpenUtr
                // value.
                String label = (Label.parseString(values[i]))[0];
                Value[] backupValues = created.getValues();
                for (int j = 0; j < backupValues.length; j++) {
                    String target = (Label.parseString(backupValues[j].getString()))[0];
                    if (label.equals(target)) {
                        created.removeValue(backupValues[j]);
                        if (ADD_OR_REPLACE.equals(editType_)) {
                            created.addValue(
                                    new Value(values[i],
                                            backupValues[j].getOpenUtr()));
                        }
                        b = true;
                        break;
                    }
                }
                // A label with no match is appended for ADD_OR_REPLACE and ignored for DELETE.
                if (!b && ADD_OR_REPLACE.equals(editType_)) {
                    created.addValue(new Value(values[i]));
                }
            } catch (TypeParseException e) {
                // A value that fails to parse is skipped; the remaining values are still applied.
                e.printStackTrace();
            }
        }
        // An emptied list removes the property instead of leaving it with no values.
        if (created.size() == 0) {
            node_.removeProperty(created.sgfId());
        } else {
            node_.addProperty(created);
        }
    }

    private void editListByOther() {
        // Target values are first removed from a copy of backup_. ADD_OR_REPLACE then appends them
        // again, and DELETE leaves them out.
        Property created = new Property(backup_);
        Value[] values = target_.getValues();
        for (int i = 0; i < values.length; i++) {
            created.removeValue(values[i]);
        }
        if (ADD_OR_REPLACE.equals(editType_)) {
            created.addValue(target_.getValues());
        }
        // The old property is always removed and is put back only if values remain.
        node_.removeProperty(created.sgfId());
        if (created.size() != 0)
            node_.addProperty(created);
    }

    /*
     * @see org.cynovik.cmd.AbstractCommand#undoCommand()
     */
    protected void undoCommand() {
        // Undo rebuilds the state from the construction-time snapshot, not by reversing the edit.
        if (backup_ == null) {
            node_.removeProperty(target_.sgfId());
        } else {
            node_.addProperty(backup_);
        }
    }

    /**
     * Type of the node editing operation.
     */
    public static class EditType extends UEnum {
        /**
         * Protected, so only the constants above or subclasses create instances.
         */
        protected EditType(String type) {
            super(type);
        }
    }
}

/*
 * Local Variables
 * mode: java
 * tab-width: 4
 * End:
 */
