/*
 * Builds a read-only SWT drop-down that lists every element of one UEnum class after a leading
 * empty entry, and maps between combo indexes and elements. Combo index i, for i of at least 1,
 * stands for element i-1 of UEnum.getAll(clazz_), so createContents, select, getSelected and
 * getSelectedDatum all rely on getAll returning the same order on each call. createContents must
 * run first, because combo_ stays null until then.
 */
package org.cynovik.yukinoshita.view.jface.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.lang.NamedEnum;
import org.cynovik.lang.UEnum;
import org.cynovik.ml.Message;
import org.cynovik.swt.WidgetContainer;
import org.cynovik.lang.ArgumentChecker;

/**
 * Combo that lists every element of a UEnum type, preceded by an empty entry.<br>
 */
public class UEnumCombo<T extends UEnum> implements WidgetContainer {
    private static final Message LB_EMPTY = new Message(UEnumCombo.class, "lbEmpty");
    private final Class<T> clazz_;
    private Combo combo_;

    public UEnumCombo(final Class<T> clazz) {
        ArgumentChecker.throwIfNull(clazz);
        if (!UEnum.class.isAssignableFrom(clazz)) {
            throw new IllegalArgumentException();
        }
        clazz_ = clazz;
    }

    public Control createContents(final Composite parent) {
        combo_ = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);

        // Index 0 is the empty entry
        combo_.add(LB_EMPTY.get());

        final UEnum[] values = UEnum.getAll(clazz_);
        for (int i = 0; i < values.length; i++) {
            final StringBuilder sb = new StringBuilder();
            sb.append(values[i].typeName());
            if (values[i] instanceof NamedEnum) {
                // Entry text is the typeName, followed by ":" and the displayName for NamedEnum
                // elements, for example "A:Alpha".
                sb.append(':').append(((NamedEnum) values[i]).displayName());
            }
            combo_.add(sb.toString());
        }
        // The empty entry added above makes the count at least one, so the combo starts with index
        // 0, the empty entry, selected.
        if (combo_.getItemCount() != 0) {
            combo_.select(0);
        }
        return combo_;
    }

    public Control getControl() {
        return combo_;
    }

    public void select(final UEnum ee) {
        if (ee == null) {
            // Select the empty entry
            combo_.select(0);

        } else {
            Combo selector = getCombo();
            // Counting starts at 1 because index 0 holds the empty entry, so the element at getAll
            // position 2 is selected at combo index 3.
            int i = 1;
            for (final UEnum e : UEnum.getAll(clazz_)) {
                if (e.equals(ee)) {
                    selector.select(i);
                    return;
                }
                i++;
            }
            // With assertions disabled, an element that is not found leaves the current selection
            // unchanged.
            assert false : "Unknown enumElement :" + ee;
        }
    }

    public void setText(final String val) {
        combo_.setText(val);
    }

    public Combo getCombo() {
        return combo_;
    }

    public void close() {
        // No need to do anything
    }

    /**
     * Editability is mapped onto enabling or disabling the whole combo.
     */
    public void setEditable(final boolean editable) {
        combo_.setEnabled(editable);
    }

    public UEnum getSelected() {
        int i = combo_.getSelectionIndex();
        // getSelectionIndex gives -1 when nothing is selected, so both no selection and the empty
        // entry return null.
        if (0 >= i) {
            return null;
        }
        // Shifts past the empty entry, so combo index 1 maps to values[0].
        i--;
        final UEnum[] values = UEnum.getAll(clazz_);
        return values[i];
    }

    public String getSelectedDatum() {
        int i = combo_.getSelectionIndex();
        if (i == 0) {
            // The empty entry is selected
            return "";
        }
        if (i == -1) {
            // Nothing selected: return the text as is
            return combo_.getText();
        }

        i--;
        final UEnum[] values = UEnum.getAll(clazz_);
        return values[i].typeName().toString();
    }

    public boolean getEditable() {
        return combo_.getEnabled();
    }
}
