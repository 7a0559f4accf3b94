/*
 * Turns a game-info expression into a sequence of formulae and renders them after a caption.
 * Callers register placeholders and enum replacements with addEmpty and addEnum, then call setup.
 * Setup splits the expression into fixed-text runs and property references, copying the matching
 * placeholders and enums into each property formula, so registrations made after setup do not
 * reach it. currentChanged pushes a node to every formula, setLocalizedLabel resolves "%key" text
 * against a Properties table, and getText joins the caption with the formula texts.
 */
package org.cynovik.yukinoshita.view.jface.gi;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.lang.Strings;
import org.cynovik.lang.UEnum;
import org.cynovik.ml.Messages;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.ValueType;
import org.cynovik.lang.ArgumentChecker;

/**
 * One game-info item: a caption followed by formulae parsed from the expression, either fixed text
 * or live SGF property values.
 */
public class GiItem {
  private static final Log logger_s_ = LogFactory.getLog(GiItem.class);
  private static final Messages messages_s_ = Messages.createByPackage(
      GiItem.class);
  private String labelText_;
  private String expression_;
  /**
   * Placeholder text per property id, handed by setup to the formula for that id and rewritten by
   * setLocalizedLabel.
   */
  private final Map< SgfId, String > emptyMap_;
  /**
   * Enum replacements per property id; several may share one id and keep the order they were
   * added.
   */
  private final Map< SgfId, List< GiEnum> > enumMap_;
  /**
   * Result of setup; until setup runs it is empty, so currentChanged does nothing and getText
   * yields only the caption.
   */
  private GiFormula[] giFormulae_;

  public GiItem() {
    labelText_ = "";
    expression_ = "";
    emptyMap_ = new TreeMap< SgfId, String >();
    enumMap_ = new TreeMap< SgfId, List< GiEnum> >();
    giFormulae_ = new GiFormula[ 0];
  }

  public GiItem( final String labelText, final String expression) {
    this();
    setLabel( labelText);
    setExpression( expression);
  }

  /**
   * A leading '%' marks a lookup key: "%title" returns the value stored under "title", or "" with
   * a warning when that key is absent. Any other text comes back unchanged.
   */
  public static String convert( final String labelText_, final Properties properties) {
    if ( labelText_.startsWith( "%")) {
      final String key = labelText_.substring( 1);
      final String value_str = properties.getProperty( key);
      if ( value_str == null) {
        logger_s_.warn( "Cannot find the key = " + key);
        return "";
      }
      return value_str;
    }
    return labelText_;
  }

  public void setLabel( final String labelText_) {
    ArgumentChecker.throwIfNull( labelText_);

    this.labelText_ = labelText_;
  }

  public void setExpression( final String expression_) {
    ArgumentChecker.throwIfNull( expression_);

    this.expression_ = expression_;
  }

  public void addEmpty( final GiEmpty empty) {
    ArgumentChecker.throwIfNull( empty);

    emptyMap_.put( empty.getSgfType(), empty.getValue());
  }

  public void addEnum( final GiEnum giEnum) {
    ArgumentChecker.throwIfNull( giEnum);

    // The first enum for an id creates its list and later ones append, so replacements apply in
    // registration order.
    List< GiEnum> list = enumMap_.get( giEnum.getSgfType());
    if ( list == null) {
      list = new ArrayList< GiEnum>();
      enumMap_.put( giEnum.getSgfType(), list);
    }
    list.add( giEnum);
  }

  public void setup() {
    final List< GiFormula> list = new ArrayList< GiFormula>();

    final StringBuilder sb = new StringBuilder( expression_.length());
    // Holds an uppercase letter that may start a two-letter id, or DONE when none is pending; it
    // turns into plain text whenever it cannot be used.
    int upper_ = CharacterIterator.DONE;
    final CharacterIterator ci = new StringCharacterIterator( expression_);
    for ( char c = ci.first(); c != CharacterIterator.DONE; c = ci.next()) {
      // A character that is not an uppercase letter ends any pending id start, so the held letter
      // goes into the text just before this character.
      if ( !Strings.isUppercaseRomanAlphabet( c)) {
        if ( upper_ != CharacterIterator.DONE) {
          sb.append( ( char)upper_);
          upper_ = CharacterIterator.DONE;
        }
        sb.append( c);
        continue;
      }
      final StringBuilder idBuffer = new StringBuilder( 2);
      if ( upper_ != CharacterIterator.DONE) {
        idBuffer.append( ( char)upper_);
      }
      idBuffer.append( c);
      // Tries the held letter plus this one, or this letter alone; a lone letter that names a
      // game-info id is taken at once, so no two-letter id starting with it can form.
      final SgfId id = ( SgfId)UEnum.find( SgfId.class, idBuffer.toString());
      // Not a game-info id: the held letter becomes text and this letter is held instead. With
      // "XPB", if XP is no id but PB is, X goes to the text and PB becomes a formula.
      if ( ( id == null) || !PropertyType.GAME_INFO.equals( id.propertyType())) {
        if ( upper_ != CharacterIterator.DONE) {
          sb.append( ( char)upper_);
        }
        upper_ = c;
        continue;
      }
      // Text gathered since the last reference becomes a label formula, keeping the order of the
      // expression: "PB (BR)", with both as game-info ids, gives PB, " (", BR and ")".
      if ( sb.length() != 0) {
        list.add( new GiLabelFormula( sb.toString()));
        sb.delete( 0, sb.length());
      }
      final GiTextFormula form = new GiTextFormula( id);
      {
        final String empty = emptyMap_.get( id);
        if ( empty != null) {
          form.setEmpty( empty);
        }
      }
      {
        final List< GiEnum> enumList = enumMap_.get( id);
        if ( enumList != null) {
          for ( final GiEnum ge : enumList) {
            final String value = ge.getValue();
            // The "%key" value is replaced with its message on the GiEnum object itself, so the
            // resolved text is what any later reader of that enum sees.
            if ( value.startsWith( "%")) {
              final String key = value.substring( 1);
              ge.setValue( messages_s_.get( key));
            }
            form.addEnum( ge);
          }
        }
      }
      list.add( form);
      // The id used up the held letter, so nothing is pending.
      upper_ = CharacterIterator.DONE;
    }
    // A held letter left at the end and any remaining text form the final label.
    if ( upper_ != CharacterIterator.DONE) {
      sb.append( ( char)upper_);
    }
    if ( sb.length() != 0) {
      list.add( new GiLabelFormula( sb.toString()));
    }
    giFormulae_ = list.toArray( new GiFormula[ list.size()]);
  }

  public void currentChanged( final Node sgfNode) {
    ArgumentChecker.throwIfNull( sgfNode);

    for ( int i = 0; i < giFormulae_.length; ++i) {
      giFormulae_[ i].currentChanged( sgfNode);
    }
  }

  public void setLocalizedLabel( final Properties properties) {
    ArgumentChecker.throwIfNull( properties);

    // Formulae already built by setup localize their own placeholder copies through setLabel; the
    // map update only reaches formulae built by a later setup.
    labelText_ = convert( labelText_, properties);
    for ( int i = 0; i < giFormulae_.length; ++i) {
      giFormulae_[ i].setLabel( properties);
    }
    // Putting a new value for an existing key does not change the TreeMap's structure, so updating
    // inside this key-set loop does not fail.
    for ( final SgfId id : emptyMap_.keySet()) {
      final String str = emptyMap_.get( id);
      emptyMap_.put( id, convert( str, properties));
    }
  }

  /**
   * The caption, a space and the text of each formula. A TEXT-valued property may be long, so with
   * one the formulae start on a line of their own below the caption.
   */
  public CharSequence getText() {
    final StringBuilder sb = new StringBuilder( labelText_);
    // An empty caption gets no trailing space.
    String separator = ( labelText_.length() == 0) ? "" : " ";
    for ( final GiFormula form : giFormulae_) {
      final SgfId id = form.getSgfId();
      // Any TEXT-valued formula switches the separator to a line break, even when the caption is
      // empty.
      if ( ( id != null) && ValueType.TEXT.equals( id.valueType())) {
        separator = Strings.LINE_SEPARATOR;
      }
    }
    sb.append( separator);
    for ( final GiFormula form : giFormulae_) {
      sb.append( form.getText());
    }
    return sb;
  }
}
