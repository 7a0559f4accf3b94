/*
 * Holds a fixed run of expression text and shows it as a left-aligned SWT label. setLabel can
 * localize the text, but createContents reads it only when building the label, so the order of
 * those calls decides what is shown. Node changes are ignored, and the null SGF id tells
 * GiItem.getText that this formula holds no property.
 */
package org.cynovik.yukinoshita.view.jface.gi;

import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.cynovik.sgf.SgfId;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeView;

public class GiLabelFormula implements GiFormula {
  private Label label_;
  private String text_;

  public GiLabelFormula( final String text) {
    ArgumentChecker.throwIfNull( text);

    label_ = null;
    text_ = text;
  }

  @Override
  public Control createContents( final Composite parent) {
    ArgumentChecker.throwIfNull( parent);

    label_ = new Label( parent, SWT.LEFT);
    label_.setText( text_);
    return label_;
  }

  @Override
  public void dispose() {
    // Dispose may come before createContents or more than once; clearing the field makes later
    // calls do nothing.
    if ( label_ == null) {
      return;
    }
    label_.dispose();
    label_ = null;
  }

  @Override
  public void currentChanged( final NodeView sgfNode) {
    // DO NOTHING.
  }

  @Override
  public SgfId getSgfId() {
    return null;
  }

  @Override
  public void setLabel( final Properties properties) {
    ArgumentChecker.throwIfNull( properties);

    text_ = GiItem.convert( text_, properties);
  }

  @Override
  public Control getControl() {
    return label_;
  }
}
