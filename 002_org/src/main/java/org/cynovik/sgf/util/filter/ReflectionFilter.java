/*
 * Mirrors board points left to right, after the prefilter when filtering and before it when
 * reversing. The board size and row are kept, and a pass is returned unchanged.
 */
package org.cynovik.sgf.util.filter;

import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.util.Filter;
import org.cynovik.util.FilterException;
import org.cynovik.util.NestedRevesibleFilter;

/**
 * Mirrors points left to right after the prefilter.
 * A pass is passed through.
 */
public class ReflectionFilter extends NestedRevesibleFilter<SgfPoint>
{
  public ReflectionFilter()
  {
    this(null);
  }

  public ReflectionFilter(Filter<SgfPoint> prefilter)
  {
    super(prefilter);
  }

  @Override
  public SgfPoint filter(SgfPoint source) throws FilterException
  {
    return reflect(super.filter(source));
  }

  @Override
  public SgfPoint reverse(SgfPoint source) throws FilterException
  {
    // Reflection is its own inverse, so reverse reflects first and then undoes the prefilter, in
    // the opposite order to filter.
    return super.reverse(reflect(source));
  }

  private static SgfPoint reflect(SgfPoint point)
  {
    if(point.condition() == SgfPointType.PASS) {
      return point;
    }
    // Column x maps to width - x + 1, so on a 19-wide board column 1 becomes 19 and column 10
    // stays 10.
    return SgfPoint.create(point.size(), point.size().width() - point.x() + 1, point.y());
  }
}
