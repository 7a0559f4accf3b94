package org.cynovik.sgf.util.filter;

import java.util.EnumSet;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Strings;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.Sgfs;
import org.cynovik.sgf.Value;
import org.cynovik.sgf.ValueType;
import org.cynovik.util.Filter;

/**
 * Puts line separators into the UTR so that the formatted lines keep within a width.
 * Long text values are broken with soft line breaks when the options say so.
 */
public class InsertLineSeparatorFilter extends AbstractCollectionFilter
{
  /**
   * Where soft line breaks may be put.
   */
  public enum Option
  {
    /** Into text values. */
    USE_SLB_FOR_TEXT,
    /** Into simple text values. */
    USE_SLB_FOR_SIMPLETEXT;

    private final String displayName_;

    Option()
    {
      displayName_ = new Message(getClass(), name()).get();
    }

    @Override
    public String toString()
    {
      return displayName_;
    }
  }

  private final int lineWidth_;
  private final EnumSet<Option> options_ = EnumSet.noneOf(Option.class);
  /** Length of the current line while filtering. */
  private int column_;

  public InsertLineSeparatorFilter(Filter<Collection> prefilter, int lineWidth)
  {
    super(prefilter);
    lineWidth_ = lineWidth;
  }

  public void setOption(EnumSet<Option> options)
  {
    ArgumentChecker.throwIfNull(options);
    options_.clear();
    options_.addAll(options);
  }

  @Override
  public Collection filter(Collection source)
  {
    column_ = 0;
    return super.filter(source);
  }

  @Override
  protected void filterGameTree(GameTree tree, boolean isRoot)
  {
    tree.setOpenUtr(wrap(tree.getOpenUtr(), 1));
    column_++;
    super.filterGameTree(tree, isRoot);
    column_++;
    count(tree.getCloseUtr());
  }

  @Override
  protected void filterNode(Node node)
  {
    node.setOpenUtr(wrap(node.getOpenUtr(), 1));
    column_++;
    super.filterNode(node);
  }

  @Override
  protected Property filterProperty(Property property)
  {
    final ValueType type = property.sgfId().valueType();
    final boolean slb = type == ValueType.TEXT && options_.contains(Option.USE_SLB_FOR_TEXT)
      || type == ValueType.SIMPLE_TEXT && options_.contains(Option.USE_SLB_FOR_SIMPLETEXT);
    final Value[] values = property.getValues();
    // The id is kept on the line of its first value.
    final String openUtr = wrap(property.getOpenUtr(), property.getEntireId().length()
      + (slb ? 2 : Sgfs.escapeForStore(values[0].getString()).length() + 2));
    column_ += property.getEntireId().length();
    for(int i = 0; i < values.length; i++) {
      String value = values[i].getString();
      final String escaped = Sgfs.escapeForStore(value);
      final String valueUtr = wrap(values[i].getOpenUtr(), i == 0 ? 0 : slb ? 2 : escaped.length() + 2);
      if(slb) {
        column_++;
        value = insertSoftLineBreaks(value);
        column_++;
      } else {
        count(Sgfs.VALUE_START_MARK + escaped + Sgfs.VALUE_END_MARK);
      }
      values[i] = new Value(value, valueUtr);
    }
    final Property result = copyWithValues(property, values);
    result.setOpenUtr(openUtr);
    count(property.getCloseUtr());
    return result;
  }

  /**
   * Adds a line separator to the UTR when the following text would not fit in the line.
   */
  private String wrap(String utr, int followingLength)
  {
    count(utr);
    if(0 < column_ && lineWidth_ < column_ + followingLength) {
      column_ = 0;
      return utr + Strings.LINE_SEPARATOR;
    }
    return utr;
  }

  private void count(String text)
  {
    final int lastBreak = Math.max(text.lastIndexOf('\n'), text.lastIndexOf('\r'));
    column_ = lastBreak < 0 ? column_ + text.length() : text.length() - lastBreak - 1;
  }

  /**
   * The backslash of a soft line break takes one column of the line.
   */
  private String insertSoftLineBreaks(String value)
  {
    final StringBuilder builder = new StringBuilder(value.length());
    for(char c : value.toCharArray()) {
      if(c == '\n' || c == '\r') {
        builder.append(c);
        column_ = 0;
        continue;
      }
      final int length = (c == Sgfs.VALUE_END_MARK || c == Sgfs.ESCAPE_SOFT_LINE_BREAK) ? 2 : 1;
      if(0 < column_ && lineWidth_ < column_ + length + 1) {
        builder.append(Sgfs.ESCAPE_SOFT_LINE_BREAK).append(Strings.LINE_SEPARATOR);
        column_ = 0;
      }
      builder.append(c);
      column_ += length;
    }
    return builder.toString();
  }
}
