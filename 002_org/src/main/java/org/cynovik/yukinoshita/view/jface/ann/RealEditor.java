/*
 * Edits one real-number property value with two stacked controls: a spinner for numeric data and a
 * single-line text field for any value that does not parse as a number. createContents must run
 * before setProperty, setEditable or getDatum, because it builds the frame, both controls and the
 * stack layout they read. setProperty picks the top control from the incoming value, and getDatum
 * reads back from whichever control is on top, so the shown form and the returned form match.
 * Edits are reported through fireModifyText: by the spinner on each modification, by the text
 * field when it loses focus.
 */
package org.cynovik.yukinoshita.view.jface.ann;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.cynovik.swt.USpinner;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;

class RealEditor extends Editor {

    private Composite frame_;

    private StackLayout stackLayout_;

    private USpinner spinner_;

    private Text text_;

    private final SgfId sgfId_;

    /**
     * These settings are passed unchanged to the spinner; setProperty and getDatum treat its
     * selection as the real value times 10^digits.
     */
    private final int min_;
    private final int max_;
    private final int digits_;
    private final int inc_;
    private final int page_;

    RealEditor(SgfId sgfId, int min, int max, int digits, int inc, int page) {
        sgfId_ = sgfId;
        min_ = min;
        max_ = max;
        digits_ = digits;
        inc_ = inc;
        page_ = page;
    }

    public Control createContents(Composite parent) {
        frame_ = new Composite(parent, 0);
        stackLayout_ = new StackLayout();
        frame_.setLayout(stackLayout_);
        createSpinnerEditor(frame_);
        createTextEditor(frame_);
        // The spinner starts on top, so the numeric view shows before any property is set.
        stackLayout_.topControl = spinner_;
        return frame_;
    }

    public Control getControl() {
        return frame_;
    }

    private Control createSpinnerEditor(Composite parent) {
        spinner_ = new USpinner(parent, SWT.BORDER);
        spinner_.setMinimum(min_);
        spinner_.setMaximum(max_);
        spinner_.setDigits(digits_);
        spinner_.setIncrement(inc_);
        spinner_.setPageIncrement(page_);
        spinner_.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                fireModifyText(spinner_, RealEditor.this);
            }
        });
        return spinner_;
    }

    private Control createTextEditor(Composite parent) {
        text_ = new Text(parent, SWT.BORDER | SWT.SINGLE);
        text_.addFocusListener(new FocusAdapter() {
            @Override
            public void focusLost(FocusEvent e) {
                fireModifyText(text_, RealEditor.this);
            }
        });
        return text_;
    }

    public void close() {
        // nothing to do
    }

    void setProperty(Property property) {
        if (property == null) {
            // 属性が無ければ、リスト(スピナー)で表示する。
            stackLayout_.topControl = spinner_;
            // The frame must be laid out again for a change of topControl to show.
            stackLayout_.topControl.getParent().layout();
            return;
        }
        String datum = property.getString();
        // If the incoming string equals what the visible control already shows, the controls are
        // left untouched.
        if (datum.equals(stackLayout_.topControl == text_
                ? text_.getText()
                : spinner_.getText())) {
            return;
        }
        try {
            // 数字ならスピナーで表示する。
            double d = Double.parseDouble(datum);
            // The spinner holds integers scaled by 10^digits, e.g. "6.5" with 2 digits becomes
            // 650; any further fraction is rounded to the nearest integer.
            spinner_.setSelection((int) Math.round(d * Math.pow(10, spinner_.getDigits())));
            stackLayout_.topControl = spinner_;
        } catch (NumberFormatException exc) {
            text_.setText(datum);
            stackLayout_.topControl = text_;
        }
        stackLayout_.topControl.getParent().layout();
    }

    void setEditable(boolean editable) {
        // The spinner is disabled outright, while the text field stays enabled but becomes
        // read-only.
        spinner_.setEnabled(editable);
        text_.setEditable(editable);
    }

    SgfId getSgfId() {
        return sgfId_;
    }

    @Override
    String getDatum() {
        if (stackLayout_.topControl == text_) {
            return text_.getText();
        } else {
            String d;
            // With 2 digits a selection of 650 gives 650 / 100.0 = "6.5"; with 0 digits it stays
            // the integer string "650".
            if (spinner_.getDigits() == 0) {
                d = String.valueOf(spinner_.getSelection());
            } else {
                d = String.valueOf(spinner_.getSelection()
                        / Math.pow(10, spinner_.getDigits()));
            }
            return d;
        }
    }
}
