package org.cynovik.sgf.util.filter;

import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.util.Filter;

/**
 * Rotates points clockwise by 180 degrees after the prefilter.
 */
public class Rotate180Filter extends QuarterRotateFilter
{
  public Rotate180Filter()
  {
    this(null);
  }

  public Rotate180Filter(Filter<SgfPoint> prefilter)
  {
    super(2, prefilter);
  }
}
