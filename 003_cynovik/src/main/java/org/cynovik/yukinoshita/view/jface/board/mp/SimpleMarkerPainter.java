/*
 * Draws SGF board markup with SWT: per-point marks through one Painter for each supported SgfId,
 * lines and arrows between block centres, text labels, variation labels in a grid, and an overlap
 * warning. It also tells the board which points need repainting. getTransientPaintings lists the
 * blocks touched by this node's markup. getDurablePaintings compares the current DIM_POINTS set
 * with the set kept from its previous call and returns the points that changed. Colours and fonts
 * are shared static resources, and the painter map and scope are fixed once construction ends.
 */
package org.cynovik.yukinoshita.view.jface.board.mp;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.cynovik.jface.ColorResource;
import org.cynovik.jface.FontResource;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.Label;
import org.cynovik.sgf.type.SgfLine;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.board.InheritableMarker;
import org.cynovik.yukinoshita.model.board.OverblockMarker;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.board.MarkPainter;

/**
 * 碁盤の SgfId 形のマークに対応する描画をします。
 */
public class SimpleMarkerPainter implements MarkPainter {
  private static final ColorResource COLOR_VARIATION_FONT = new ColorResource(0, 102, 0);
  private static final ColorResource COLOR_LINE = new ColorResource(0, 102, 0);
  /**
   * Used by paintLine when the GC cannot switch to advanced graphics, so no alpha is available;
   * the transient variant is made brighter instead of translucent.
   */
  private static final ColorResource COLOR_LINE_NOGDI = new ColorResource(0, 153, 0);
  private static final ColorResource COLOR_LINE_NOGDI_TRANSIENT = new ColorResource(0, 255, 0);
  private static final FontResource FONT_VARIATION =
      new FontResource("ＭＳ Ｐゴシック", 24, SWT.BOLD);
  private static final FontResource FONT_LABEL = new FontResource("ＭＳ Ｐゴシック", 24, SWT.BOLD);

  /**
   * Being a TreeMap, its keys come out in sorted order, so scope_ is built in that order; an id
   * with no entry here is silently ignored by paintMark.
   */
  private final SortedMap<SgfId, Painter> painterMap_ = new TreeMap<SgfId, Painter>();
  private final SgfId[] scope_;
  /**
   * DIM_POINTS points seen on the previous getDurablePaintings call; that method both reads and
   * replaces them.
   */
  private final Set<SgfPoint> lastDd_;

  public SimpleMarkerPainter() {
    painterMap_.put(SgfId.MARK_WITH_X, new CrossPainter());
    painterMap_.put(SgfId.CIRCLE, new CirclePainter());
    painterMap_.put(SgfId.SQUARE, new SquarePainter());
    painterMap_.put(SgfId.TRIANGLE, new TrianglePainter());
    painterMap_.put(SgfId.SELECTED, new SelectedPainter());
    painterMap_.put(SgfId.TERRITORY_WHITE, new TerritoryWhitePainter());
    painterMap_.put(SgfId.TERRITORY_BLACK, new TerritoryBlackPainter());
    painterMap_.put(SgfId.DIM_POINTS, new DimPointsPainter());
    scope_ = painterMap_.keySet().toArray(new SgfId[painterMap_.size()]);
    lastDd_ = new HashSet<SgfPoint>();
  }

  @Override
  public SgfId[] markerScope() {
    // Returns a copy so callers cannot overwrite scope_, which getTransientPaintings iterates.
    SgfId[] ret = new SgfId[scope_.length];
    System.arraycopy(scope_, 0, ret, 0, ret.length);
    return ret;
  }

  @Override
  public void paintMark(final GC gc, final Rectangle blockArea, final SgfId sgfType,
      final boolean isTransient) {
    final Painter painter = painterMap_.get(sgfType);
    if (painter != null)
      painter.paint(gc, blockArea, isTransient);
  }

  @Override
  public void paintLine(GC gc, Rectangle start, Rectangle end, SgfId sgfType, boolean isTransient) {
    ArgumentChecker.throwIfNull(gc, start, end, sgfType);
    // 線形は 線 と 矢 のみ対応
    if (!SgfId.LINE.equals(sgfType) && !SgfId.ARROW.equals(sgfType)) {
      return;
    }
    Point s = Geometry.centerPoint(start);
    Point e = Geometry.centerPoint(end);
    // Requests advanced graphics and then checks whether it took effect; without it, alpha and
    // antialiasing are not set and a brighter colour marks a transient line instead.
    gc.setAdvanced(true);
    if (!gc.getAdvanced()) {
      gc.setForeground(isTransient ? COLOR_LINE_NOGDI_TRANSIENT.get() : COLOR_LINE_NOGDI.get());
    } else {
      gc.setAntialias(SWT.ON);
      // 48 of 255 makes a transient line faint; otherwise the line is fully opaque.
      gc.setAlpha(isTransient ? 48 : 0xff);
      gc.setForeground(COLOR_LINE.get());
    }
    gc.setLineWidth(3);
    gc.drawLine(s.x, s.y, e.x, e.y);

    if (sgfType.equals(SgfId.ARROW)) {
      double theta;
      // A vertical line gets plus or minus 90 degrees by direction, or 0 when both ends share a
      // block.
      if (s.x == e.x) {
        theta = Math.signum(e.y - s.y) * Math.PI / 2;
      } else {
        theta = Math.atan2(e.y - s.y, e.x - s.x);
      }
      // The two barbs point back from the end at 135 degrees either side of the line, each a
      // quarter of the start block's width long; e.g. a rightward line with width 40 gives theta
      // 0, arSize 10, and barbs ending at (e.x-7, e.y+7) and (e.x-7, e.y-7) after truncation.
      double tar1 = theta + Math.PI * 3 / 4;
      double tar2 = theta - Math.PI * 3 / 4;
      double arSize = start.width / 4.0;
      Point ar1 = new Point((int) (e.x + Math.cos(tar1) * arSize),
          (int) (e.y + Math.sin(tar1) * arSize));
      Point ar2 = new Point((int) (e.x + Math.cos(tar2) * arSize),
          (int) (e.y + Math.sin(tar2) * arSize));
      gc.drawLine(e.x, e.y, ar1.x, ar1.y);
      gc.drawLine(e.x, e.y, ar2.x, ar2.y);
    }
  }

  @Override
  public void paintLabel(final GC gc, final Rectangle block, final Label label,
      final boolean isTransient) {
    ArgumentChecker.throwIfNull(gc, block, label);
    // Font height is the block height divided by 1.41, e.g. 40 pixels gives 28; the text is then
    // centred on the block by half its measured extent.
    gc.setFont(FONT_LABEL.get((int) (block.height / 1.41)));
    Point point = gc.textExtent(label.getLabel().getText());
    final int x = block.x + block.width / 2 - point.x / 2;
    final int y = block.y + block.height / 2 - point.y / 2;

    gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLUE));
    gc.drawText(label.getLabel().getText(), x, y, true);
  }

  @Override
  public void paintVariation(final GC gc, final Rectangle blockArea, final String[] labels) {
    ArgumentChecker.throwIfNull(gc, blockArea, labels);
    int cols;
    // Picks the smallest square grid that holds all labels: 1x1, 2x2, 3x3, or 4x4 for anything
    // larger.
    if (labels.length <= 1) {
      cols = 1;
    } else if (labels.length <= 4) {
      cols = 2;
    } else if (labels.length <= 9) {
      cols = 3;
    } else {
      cols = 4;
    }

    final Point size = Geometry.divide(Geometry.getSize(blockArea), cols);
    // Half a cell's width, used as the offset to a cell's centre both across and down.
    final int center = blockArea.width / (cols * 2);
    // At most 16 labels are drawn, the capacity of the 4x4 grid; e.g. 5 labels in a 60-pixel block
    // give 3 columns and 20-pixel cells, and label 4 lands at column 1, row 1, centred 30 pixels
    // in from both edges.
    for (int i = 0; i < Math.min(labels.length, 0x10); i++) {
      final String label = labels[i];
      // A single label is fitted to a circle of the cell width; several are each fitted to their
      // rectangular cell.
      gc.setFont(cols == 1 ? FONT_VARIATION.getInCircle(gc, label, size.x) : FONT_VARIATION.getInRect(gc, label, size));
      final Point p = gc.textExtent(label);
      gc.setForeground(COLOR_VARIATION_FONT.get());
      gc.drawText(label, blockArea.x + center + (size.x) * (i % cols) - p.x / 2, blockArea.y
          + center + size.y * (i / cols) - p.y / 2, true);
    }
  }

  @Override
  public Set<SgfPoint> getDurablePaintings(NodeView now) {
    ArgumentChecker.throwIfNull(now);

    // Yields the symmetric difference of the previous and current sets: ret starts as their union,
    // lastDd_ is cut to their intersection, which is then removed from ret, and adding nowDd
    // leaves lastDd_ equal to the current set. E.g. previous {a,b} and current {b,c} return {a,c},
    // so each result depends on the call before it.
    Set<SgfPoint> ret = new HashSet<SgfPoint>();
    ret.addAll(lastDd_);

    Set<SgfPoint> nowDd = new TreeSet<SgfPoint>();
    InheritableMarker inheritableMarker = now.getInheritableDecoration();
    appendInheritable(nowDd, inheritableMarker, SgfId.DIM_POINTS, now.getSize());
    ret.addAll(nowDd);

    lastDd_.retainAll(nowDd);
    ret.removeAll(lastDd_);

    lastDd_.addAll(nowDd);
    return ret;
  }

  /**
   * 盤面装飾に含まれるマークを追加します。
   */
  private void appendInheritable(final Set<SgfPoint> set, final InheritableMarker inheritableMarker, final SgfId sgfType,
      final SgfSize sgfSize) {
    // A null value means the marker holds no points for this id, and the set is left unchanged.
    String[] values = inheritableMarker.get(sgfType);
    if (values != null) {
      final SgfPoint[] points = SgfPoint.parse(sgfSize, values);
      for (final SgfPoint point : points) {
        set.add(point);
      }
      return;
    }
  }

  @Override
  public Set<SgfPoint> getTransientPaintings(final NodeView nodeView) {
    ArgumentChecker.throwIfNull(nodeView);

    // Collects the rows under labels, the boxes under lines and arrows, the points of this node's
    // non-inherited marks in scope, and the variation moves other than passes; the TreeSet drops
    // duplicates.
    Set<SgfPoint> ret = new TreeSet<SgfPoint>();
    calcLbLnArea(nodeView, ret);

    for (SgfId sgfType : scope_) {
      if (!sgfType.propertyType().equals(PropertyType.INHERIT)) {
        final Property property = nodeView.getProperty(sgfType);
        if (property != null) {
          final SgfPoint[] points = SgfPoint.parse(nodeView.getSize(), property.getStrings());
          for (final SgfPoint point : points) {
            ret.add(point);
          }
        }
      }
    }
    for (final NodeView variation : nodeView.getVariations()) {
      final SgfPoint point = variation.getMove().getPoint();
      if (point != null && !SgfPointType.PASS.equals(point.condition())) {
        ret.add(point);
      }
    }
    return ret;
  }

  private void calcLbLnArea(NodeView nodeView, Set<SgfPoint> redrawArea) {
    OverblockMarker overblockMarker = nodeView.getOverblockMarker();
    if (overblockMarker.isEmpty())
      return;

    SgfSize size = nodeView.getSize();
    // Each label marks its whole row across the board width, because paintLabel draws text larger
    // than a block and it may spill sideways.
    for (final Label label : overblockMarker.getLabels(size)) {
      for (int x = 1; x <= size.width(); x++) {
        redrawArea.add(SgfPoint.create(size, x, label.getPoint().y()));
      }
    }
    for (final SgfLine line : overblockMarker.getLine(SgfId.LINE, size)) {
      addLineArea(line, size, redrawArea);
    }
    for (final SgfLine line : overblockMarker.getLine(SgfId.ARROW, size)) {
      addLineArea(line, size, redrawArea);
    }
  }

  private void addLineArea(SgfLine line, SgfSize size, Set<SgfPoint> redrawArea) {
    // Adds every block in the bounding box of the two ends; e.g. (3,5) to (1,2) covers x 1..3 and
    // y 2..5, twelve points.
    int sx = Math.min(line.getStart().x(), line.getEnd().x());
    int ex = Math.max(line.getStart().x(), line.getEnd().x());
    int sy = Math.min(line.getStart().y(), line.getEnd().y());
    int ey = Math.max(line.getStart().y(), line.getEnd().y());
    for (int x = sx; x <= ex; x++) {
      for (int y = sy; y <= ey; y++) {
        redrawArea.add(SgfPoint.create(size, x, y));
      }
    }
  }

  @Override
  public void paintStatus(final GC gc, final BlockStatus blockStatus) {
    ArgumentChecker.throwIfNull(gc, blockStatus);
    // Only blocks flagged OVERLAP get a mark; for any other block nothing is drawn.
    if (!blockStatus.getPointTypes().contains(SgfPointType.OVERLAP)) {
      return;
    }
    final Rectangle block = blockStatus.getRectangle();
    gc.setFont(FONT_LABEL.get(block.height / 2));
    Point point = gc.textExtent("!");
    // The "!" is centred three quarters across and a quarter down the block, at half the block's
    // height.
    final int x = block.x + block.width * 3 / 4 - point.x / 2;
    final int y = block.y + block.height * 1 / 4 - point.y / 2;

    gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW));
    gc.drawText("!", x, y, true);

  }
}
