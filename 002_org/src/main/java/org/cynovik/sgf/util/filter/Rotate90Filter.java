package org.cynovik.sgf.util.filter;

import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.util.Filter;

/**
 * Rotates points clockwise by 90 degrees after the prefilter.
 */
public class Rotate90Filter extends QuarterRotateFilter
{
  public Rotate90Filter()
  {
    this(null);
  }

  public Rotate90Filter(Filter<SgfPoint> prefilter)
  {
    super(1, prefilter);
  }
}
