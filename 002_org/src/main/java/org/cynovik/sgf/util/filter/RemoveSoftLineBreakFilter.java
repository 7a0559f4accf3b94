/*
 * Copies a collection and strips soft line breaks from every property value. Each property is
 * rebuilt with its cleaned values.
 */
package org.cynovik.sgf.util.filter;

import java.util.regex.Pattern;

import org.cynovik.sgf.Collection;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.Value;
import org.cynovik.util.Filter;

/**
 * Removes soft line breaks (a backslash before a line break) from the values.
 */
public class RemoveSoftLineBreakFilter extends AbstractCollectionFilter
{
  /**
   * Matches a backslash followed by one line break, treating CRLF or LFCR as a single break. The
   * whole match, backslash included, is deleted.
   */
  private static final Pattern SOFT_LINE_BREAK_s_ = Pattern.compile("\\\\(\r\n|\n\r|\r|\n)");

  public RemoveSoftLineBreakFilter(Filter<Collection> prefilter)
  {
    super(prefilter);
  }

  @Override
  protected Property filterProperty(Property property)
  {
    final Value[] values = property.getValues();
    for(int i = 0; i < values.length; i++) {
      // Only the value text changes; the value's open UTR is carried over.
      values[i] = new Value(SOFT_LINE_BREAK_s_.matcher(values[i].getString()).replaceAll(""),
                            values[i].getOpenUtr());
    }
    return copyWithValues(property, values);
  }
}
