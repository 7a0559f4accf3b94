package org.cynovik.sgf.util.filter;

import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.util.Filter;
import org.cynovik.util.FilterException;
import org.cynovik.util.NestedRevesibleFilter;

/**
 * Rotates points clockwise by quarter turns after the prefilter.
 * The board size is kept and a pass is passed through.
 */
abstract class QuarterRotateFilter extends NestedRevesibleFilter<SgfPoint>
{
  private final int turns_;

  QuarterRotateFilter(int turns, Filter<SgfPoint> prefilter)
  {
    super(prefilter);
    turns_ = turns;
  }

  @Override
  public SgfPoint filter(SgfPoint source) throws FilterException
  {
    return rotate(super.filter(source), turns_);
  }

  @Override
  public SgfPoint reverse(SgfPoint source) throws FilterException
  {
    return super.reverse(rotate(source, 4 - turns_));
  }

  private static SgfPoint rotate(SgfPoint point, int turns)
  {
    SgfPoint result = point;
    for(int i = 0; i < turns && result.condition() != SgfPointType.PASS; i++) {
      // A quarter turn swaps the board's width and height.
      final SgfSize turned = SgfSize.create(result.size().height(), result.size().width());
      result = SgfPoint.create(turned, result.size().height() - result.y() + 1, result.x());
    }
    return result;
  }
}
