package org.cynovik.sgf.util.filter;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.ValueType;
import org.cynovik.sgf.type.Label;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.sgf.util.SgfRectangle;
import org.cynovik.util.Filter;

/**
 * Sets the view (VW) of the root node to the area where the stones and marks are.
 */
public class UpdateVwFilter implements Filter<RootGameTree>
{
  /**
   * How the area is computed.
   */
  public enum Config
  {
    /** All points used in the tree and a margin of {@value UpdateVwFilter#MARGIN} lines. */
    STANDARD
  }

  /** Lines added around the used points. */
  public static final int MARGIN = 2;

  private final Config config_;

  public UpdateVwFilter(Config config)
  {
    ArgumentChecker.throwIfNull(config);
    config_ = config;
  }

  /**
   * Changes the given tree: its root node gets the VW of
   * {@link #calcStandardArea(RootGameTree)}, or loses VW if that is null.
   *
   * @return the given tree
   */
  public RootGameTree filter(RootGameTree source)
  {
    ArgumentChecker.throwIfNull(source);
    final Node root = source.getRootNode();
    if(root == null) {
      return source;
    }
    final SgfRectangle area = calcStandardArea(source);
    root.removeProperty(SgfId.VIEW);
    if(area != null) {
      root.addProperty(new Property(SgfId.VIEW, area.getValue()));
    }
    return source;
  }

  /**
   * @return the area of all points used in the tree (all variations) and a margin,
   *         or null if no point is used or the area is the whole board
   */
  public static SgfRectangle calcStandardArea(RootGameTree root)
  {
    ArgumentChecker.throwIfNull(root);
    final SgfSize size = root.getSize();
    final SgfRectangle used = new SgfRectangle();
    addUsedPoints(root, size, used);
    if(used.getStart() == null) {
      return null;
    }
    final int x1 = Math.max(1, used.getStart().x() - MARGIN);
    final int y1 = Math.max(1, used.getStart().y() - MARGIN);
    final int x2 = Math.min(size.width(), used.getEnd().x() + MARGIN);
    final int y2 = Math.min(size.height(), used.getEnd().y() + MARGIN);
    if(x1 == 1 && y1 == 1 && x2 == size.width() && y2 == size.height()) {
      return null;
    }
    final SgfRectangle result = new SgfRectangle();
    result.set(SgfPoint.create(size, x1, y1), SgfPoint.create(size, x2, y2));
    return result;
  }

  private static void addUsedPoints(GameTree tree, SgfSize size, SgfRectangle used)
  {
    for(Node node : tree.getSequence()) {
      for(Property property : node.getProperties()) {
        final ValueType type = property.sgfId().valueType();
        if(SgfId.VIEW.equals(property.sgfId()) || SgfId.DIM_POINTS.equals(property.sgfId())) {
          continue;
        }
        if(type == ValueType.POINT || type == ValueType.CPOINT || type == ValueType.MOVE) {
          for(SgfPoint point : SgfPoint.parse(size, property.getStrings())) {
            if(point.condition() != SgfPointType.PASS) {
              used.intersect(point);
            }
          }
        } else if(SgfId.LABEL.equals(property.sgfId())) {
          for(String value : property.getStrings()) {
            final Label label = Label.parseQuietly(size, value);
            if(label != null) {
              used.intersect(label.getPoint());
            }
          }
        }
      }
    }
    for(GameTree child : tree.getChildren()) {
      addUsedPoints(child, size, used);
    }
  }
}
