package org.cynovik.yukinoshita.view.jface.gi;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.cynovik.lang.Strings;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeView;

/**
 * Shows the values of one SGF property from the current node, mapped through its enums.
 */
public class GiTextFormula implements GiFormula {
  /**
   * Shown when the node lacks the property, unless setEmpty() provides other text.
   */
  private final static String EMPTY = " ";
  private Label label_;
  private final SgfId sgfType_;
  private String empty_;
  private final List< GiEnum> giEnums_;

  public GiTextFormula( final SgfId sgfType) {
    ArgumentChecker.throwIfNull( sgfType);

    label_ = null;
    sgfType_ = sgfType;
    empty_ = EMPTY;
    giEnums_ = new ArrayList< GiEnum>();
  }

  public void setEmpty( final String empty_) {
    ArgumentChecker.throwIfNull( empty_);

    this.empty_ = empty_;
  }

  @Override
  public Control createContents( final Composite parent) {
    ArgumentChecker.throwIfNull( parent);

    label_ = new Label( parent, SWT.WRAP);
    return label_;
  }

  @Override
  public void dispose() {
    if ( label_ == null) {
      return;
    }
    label_.dispose();
    label_ = null;
  }

  @Override
  public void currentChanged( final NodeView sgfNode) {
    ArgumentChecker.throwIfNull( sgfNode);

    if ( label_ == null) {
      // The label only exists after createContents(), so a node change cannot be shown earlier.
      throw new IllegalStateException(
          "Can't call before createControl(Composite) called.");
    }

    final Property property = sgfNode.findProperty( sgfType_);
    if ( property == null) {
      // A missing property shows the empty text without pack(), so the label keeps its previous
      // size.
      label_.setText( empty_);
    } else {
      updateImpl( property);
      label_.setVisible( true);
    }
  }

  private void updateImpl( final Property property) {
    final String[] values = property.getStrings();
    final StringBuilder buffer = new StringBuilder();
    for ( int i = 0; i < values.length; ++i) {
      for ( final GiEnum enum_ : giEnums_) {
        // Every enum is applied in turn, so a later enum sees the output of the earlier ones.
        values[ i] = enum_.replace( values[ i]);
      }
      // Multiple values appear one per line.
      if ( i != 0) {
        buffer.append( Strings.LINE_SEPARATOR);
      }
      buffer.append( values[ i]);
    }
    // setText() and pack() run only when the text differs, so an unchanged value causes no
    // relayout.
    if ( !label_.getText().equals( buffer.toString())) {
      label_.setText( buffer.toString());
      label_.pack();
    }
  }

  @Override
  public SgfId getSgfId() {
    return sgfType_;
  }

  public void addEnum( final GiEnum giEnum) {
    ArgumentChecker.throwIfNull( giEnum);

    // Only enums for this formula's own SgfId are accepted. Any other raises
    // IllegalArgumentException.
    if ( !giEnum.getSgfType().equals( sgfType_)) {
      throw new IllegalArgumentException();
    }
    giEnums_.add( giEnum);
  }

  @Override
  public void setLabel( final Properties properties) {
    empty_ = GiItem.convert( empty_, properties);
  }

  @Override
  public Control getControl() {
    return label_;
  }
}
