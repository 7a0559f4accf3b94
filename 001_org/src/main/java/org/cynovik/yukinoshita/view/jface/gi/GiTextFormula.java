/*
 * Shows the current value of one SGF property. currentChanged reads that property from the node,
 * runs each value through the registered enum replacements and joins several values with line
 * breaks. When the node lacks the property, the placeholder is shown instead; it starts as a
 * single space and can be replaced by setEmpty or localized by setLabel.
 */
package org.cynovik.yukinoshita.view.jface.gi;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.cynovik.lang.Strings;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.lang.ArgumentChecker;

public class GiTextFormula implements GiFormula {
  /**
   * Default for both the shown text and the placeholder, so the formula shows a space before any
   * node arrives.
   */
  private final static String EMPTY = " ";
  private String text_;
  private final SgfId sgfType_;
  private String empty_;
  private final List< GiEnum> giEnums_;

  public GiTextFormula( final SgfId sgfType) {
    ArgumentChecker.throwIfNull( sgfType);

    text_ = EMPTY;
    sgfType_ = sgfType;
    empty_ = EMPTY;
    giEnums_ = new ArrayList< GiEnum>();
  }

  public void setEmpty( final String empty_) {
    ArgumentChecker.throwIfNull( empty_);

    this.empty_ = empty_;
  }

  public void currentChanged( final Node sgfNode) {
    ArgumentChecker.throwIfNull( sgfNode);

    final Property property = sgfNode.getProperty( sgfType_);
    if ( property == null) {
      text_ = empty_;
    } else {
      text_ = updateImpl( property);
    }
  }

  /**
   * Each enum rewrites every value in turn, so a later enum sees the output of an earlier one;
   * values a and b become the rewritten a, a line separator, then the rewritten b.
   */
  private String updateImpl( final Property property) {
    final String[] values = property.getStrings();
    final StringBuilder buffer = new StringBuilder();
    for ( int i = 0; i < values.length; ++i) {
      for ( final GiEnum enum_ : giEnums_) {
        values[ i] = enum_.replace( values[ i]);
      }
      if ( i != 0) {
        buffer.append( Strings.LINE_SEPARATOR);
      }
      buffer.append( values[ i]);
    }
    return buffer.toString();
  }

  @Override
  public SgfId getSgfId() {
    return sgfType_;
  }

  public void addEnum( final GiEnum giEnum) {
    ArgumentChecker.throwIfNull( giEnum);

    // Enums for another property are refused, so a formula only ever rewrites values of its own
    // id.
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
  public CharSequence getText() {
    return text_;
  }
}
