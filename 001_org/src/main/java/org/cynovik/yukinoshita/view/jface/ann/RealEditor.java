/*
 * Edits a real-valued SGF property with two stacked controls: a spinner for values that parse as
 * numbers and a text field for anything else. setProperty chooses which control is on top, and
 * getDatum reads the value back from whichever one is on top. Both controls report edits through
 * the inherited fireModifyText. createContents must run before setProperty, setEditable or
 * getDatum, because those use the widgets it builds.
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
import org.eclipse.swt.widgets.USpinner;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;

/**
 * 実数編集のエディタ
 *  
 */

class RealEditor extends Editor {
  private StackLayout stackLayout_;
  private USpinner spinner_;
  private Text text_;

  private final SgfId sgfId_;
  /**
   * Spinner settings in scaled integer units, where digits_ is the number of decimal places; with
   * digits 1, a minimum of 0 and a maximum of 100 cover 0.0 to 10.0.
   */
  private final int min_;
  private final int max_;
  private final int digits_;
  private final int inc_;
  private final int page_;

  RealEditor(final SgfId sgfId, final int min, final int max,
          final int digits, final int inc, final int page) {
    sgfId_ = sgfId;
    min_ = min;
    max_ = max;
    digits_ = digits;
    inc_ = inc;
    page_ = page;
  }

  /**
   * @see org.cynovik.swt.WidgetContainer#createContents(org.eclipse.swt.widgets.Composite)
   */
  @Override
	 public Control createContents(final Composite parent) {
    final Composite frame = new Composite(parent, SWT.NONE);

    stackLayout_ = new StackLayout();
    frame.setLayout(stackLayout_);

    createSpinnerEditor(frame);
    createTextEditor(frame);

    // The spinner stays on top until setProperty sees a value that is not a number.
    stackLayout_.topControl = spinner_;

    return frame;
  }

  private Control createSpinnerEditor(final Composite frame) {
    spinner_ = new USpinner(frame, SWT.BORDER);
    spinner_.setMinimum(min_);
    spinner_.setMaximum(max_);
    spinner_.setDigits(digits_);
    spinner_.setIncrement(inc_);
    spinner_.setPageIncrement(page_);

    // The spinner reports every change as it happens.
    spinner_.addModifyListener(new ModifyListener() {
      public void modifyText(final ModifyEvent event) {
        fireModifyText(spinner_, RealEditor.this);
      }
    });

    return spinner_;
  }

  private Control createTextEditor(final Composite frame) {
    text_ = new Text(frame, SWT.BORDER | SWT.SINGLE);

    // The text field reports only when it loses focus, not on each keystroke.
    text_.addFocusListener(new FocusAdapter() {
      @Override
	 public void focusLost(final FocusEvent event) {
        fireModifyText(text_, RealEditor.this);
      }
    });

    return text_;
  }

  /**
   * @see org.cynovik.swt.WidgetContainer#dispose()
   */
  public void dispose() {
    // nop
  }

  void setProperty(final Property property) {
    // With no property the spinner is brought back to the top, and its selection is left
    // unchanged.
    if (property == null) {
      stackLayout_.topControl = spinner_;
      stackLayout_.topControl.getParent().layout();
      return;
    }

    final String p = property.getString();
    // Reads what the visible control currently shows, so the editor is reset only when that
    // differs from the property string.
    final String s = (stackLayout_.topControl == text_?
            text_.getText(): spinner_.getText());

    if (!p.equals(s)) {
      try {
        final double v = Double.parseDouble(p);
        // The value is scaled into spinner units. With digits 1, "2.5" becomes 25, and any extra
        // decimals are rounded off.
        spinner_.setSelection((int)Math.round(v * Math.pow(10,
                spinner_.getDigits())));
        stackLayout_.topControl = spinner_;

      } catch (final NumberFormatException e) {
        text_.setText(p);
        stackLayout_.topControl = text_;
      }

      stackLayout_.topControl.getParent().layout();
    }
  }

  void setEditable(final boolean editable) {
    // The spinner is disabled outright, while the text field only becomes read-only.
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
      final String result;
      // With digits 0 the selection is returned as an integer string, so 25 gives "25". With
      // digits 1, 25 is divided by 10 and gives "2.5".
      if (spinner_.getDigits() == 0) {
        result = String.valueOf(spinner_.getSelection());
      } else {
        result = String.valueOf(spinner_.getSelection() / Math.pow(10,
                spinner_.getDigits()));
      }
      return result;
    }
  }
}
