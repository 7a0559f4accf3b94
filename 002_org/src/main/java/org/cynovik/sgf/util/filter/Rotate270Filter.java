package org.cynovik.sgf.util.filter;

import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.util.Filter;

/**
 * Rotates points clockwise by 270 degrees after the prefilter.
 */
public class Rotate270Filter extends QuarterRotateFilter
{
  public Rotate270Filter()
  {
    this(null);
  }

  public Rotate270Filter(Filter<SgfPoint> prefilter)
  {
    super(3, prefilter);
  }
}
