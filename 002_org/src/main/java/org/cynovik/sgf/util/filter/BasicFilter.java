/*
 * Rewrites an SGF game tree in place so that its board coordinates go through one of eight fixed
 * point filters, chosen by an index. mirrorRotate checks the index, picks the filter and walks the
 * root tree and all child variations recursively. In each node, every property is replaced by a
 * transformed copy. Move, point and compressed-point values are parsed, filtered and written back
 * either as rectangles or as single points. Label values have only their point filtered. Any other
 * property is kept as it is. The filter list is built once when the class loads and is shared
 * read-only by all calls.
 */
package org.cynovik.sgf.util.filter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Value;
import org.cynovik.sgf.ValueType;
import org.cynovik.sgf.type.Label;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.SgfRectangle;
import org.cynovik.util.Filter;
import org.cynovik.util.FilterException;
import org.cynovik.util.NullFilter;

/**
 * Basic filter that includes 4 rotation type and 4 mirror + rotation type.
 *
 */
public class BasicFilter {
  /**
   * The list position is the mirrorId: index i holds the filter used for id i, so the add order
   * below must match the table on mirrorRotate.
   */
  private static final List<Filter<SgfPoint>> coordinateFilters_s_;
  static {
    List<Filter<SgfPoint>> coordinateFilters_s = new ArrayList<Filter<SgfPoint>>(8);
    coordinateFilters_s.add(new NullFilter());
    coordinateFilters_s.add(new Rotate90Filter());
    coordinateFilters_s.add(new Rotate180Filter());
    coordinateFilters_s.add(new Rotate270Filter());
    coordinateFilters_s.add(new ReflectionFilter());
    coordinateFilters_s.add(new Rotate90Filter(new ReflectionFilter()));
    coordinateFilters_s.add(new Rotate180Filter(new ReflectionFilter()));
    coordinateFilters_s.add(new Rotate270Filter(new ReflectionFilter()));
    // It is wrapped as unmodifiable so the id-to-filter mapping cannot change after class loading.
    coordinateFilters_s_ = Collections.unmodifiableList(coordinateFilters_s);
  }

  /**
   * Do mirror and rotate operations.
   *
   * ID:
   * <ul>
   * <li>0: no operation</li>
   * <li>1: rotate90-degree</li>
   * <li>2: rotate180-degree</li>
   * <li>3: rotate270-degree</li>
   * <li>4: mirror</li>
   * <li>5: mirror, then rotate90-degree</li>
   * <li>6: mirror, then rotate180-degree</li>
   * <li>7: mirror, then rotate270-degree</li>
   * </ul>
   *
   * @param gameTree
   * @param mirrorId
   * @throws FilterException
   */
  public static void mirrorRotate(RootGameTree gameTree, int mirrorId)
    throws FilterException {
    ArgumentChecker.throwIfNull(gameTree);

    // Valid ids run from 0 to size-1, which is 0..7 for the eight filters. For example, 8 or -1 is
    // rejected before any node is touched.
    if (mirrorId < 0
        || coordinateFilters_s_.size() <= mirrorId) {
      throw new IllegalArgumentException("Bad type: " + mirrorId);
    }

    Filter<SgfPoint> filter = coordinateFilters_s_.get(mirrorId);
    // The root's board size is passed down and used to parse points in every node of every
    // variation.
    mirrorRotateImpl(gameTree, gameTree.getSize(), filter);
  }

  /**
   * Implementation of mirrorRotate.
   * @param gameTree
   * @param boardSize
   * @param filter
   * @throws FilterException
   */
  private static void mirrorRotateImpl(
      GameTree gameTree, SgfSize boardSize, Filter<SgfPoint> filter)
    throws FilterException {
    // Each property of the node is dropped by its id, and its transformed version is added in its
    // place.
    for (Node node : gameTree.getSequence()) {
      for (Property property : node.getProperties()) {
        node.removeProperty(property.sgfId());
        node.addProperty(mirrorRotateImpl(property, boardSize, filter));
      }
    }

    // Child variations are handled recursively with the same board size and filter, so the whole
    // tree is transformed.
    for (int i = 0; i < gameTree.getChildrenSize(); ++i) {
      mirrorRotateImpl(gameTree.getChild(i), boardSize, filter);
    }
  }

  /**
   * Returns a new Property for point-typed and LABEL properties, and the same instance for
   * everything else.
   */
  private static Property mirrorRotateImpl(
      Property property, SgfSize boardSize, Filter<SgfPoint> filter)
    throws FilterException {
    ValueType valueType = property.sgfId().valueType();
    if (valueType.equals(ValueType.MOVE) ||
        valueType.equals(ValueType.POINT) ||
        valueType.equals(ValueType.CPOINT)) {
      /* next method can create compressed SGF Point Value, such as aa:dd */
      SgfPoint[] points = SgfPoint.parse(boardSize, property.getStrings()) ;

      // The copy keeps the original property id, so only the values change.
      Property newProperty = new Property();
      newProperty.setId(property.getId());
      // Points are overwritten in the array itself, so the original parsed points are not kept.
      for (int i = 0; i < points.length; ++i) {
        points[i] = filter.filter(points[i]);
      }

      // If any rectangles come back, only their values are written. Otherwise each filtered point
      // is written as its own value.
      SgfRectangle[] rectangles = SgfRectangle.createRegularRectangles(points);
      if (rectangles.length == 0) {
        for (SgfPoint point : points) {
          newProperty.addValue(new Value(point.getString()));
        }
      } else {
        for (SgfRectangle rectangle : rectangles) {
          newProperty.addValue(new Value(rectangle.getValue()));
        }
      }

      return newProperty;
    } else if (property.sgfId().equals(SgfId.LABEL)) {
      Property newProperty = new Property();
      newProperty.setId(property.getId());

      // A label string that parseQuietly cannot parse yields null and is left out of the new
      // property.
      for (String str : property.getStrings()) {
        Label label = Label.parseQuietly(boardSize, str);
        if (label != null) {
          // Only the label's point is filtered, and its text is carried over unchanged.
          label = new Label(filter.filter(label.getPoint()), label.getLabel());
          newProperty.addValue(new Value(label.getString()));
        }
      }

      return newProperty;
    } else { // other property
      // Returning the same object means the caller re-adds the property it just removed.
      return property;
    }
  }

  /** not instantiateable */
  protected BasicFilter() {
  }
}
