/*
 * Draws a Go board on an SWT canvas and maps mouse pixels back to board points. update and
 * setContext mark the cached board image dirty and ask for a redraw. The paint listener then
 * renders the board into an off-screen Image the size of the client area, draws that image, and
 * lays the preview property over it without touching the cache. layout derives blockSize_,
 * originX_ and originY_ from the designer's view rectangle, and both rendering and getBlockStatus
 * use it, so point-to-pixel and pixel-to-point conversions share one geometry.
 */
package org.cynovik.yukinoshita.view.jface.board;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.jface.FontResource;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.Label;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfLine;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.type.TypeParseException;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.sgf.util.SgfRectangle;
import org.cynovik.sgf.util.Stone;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.swt.Swts;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.board.BlockedBoardDesigner;
import org.cynovik.yukinoshita.model.board.IgoBoardView;
import org.cynovik.yukinoshita.view.jface.board.bp.BoardPainter;
import org.cynovik.yukinoshita.view.jface.board.mp.SimpleMarkerPainter;
import org.cynovik.yukinoshita.view.jface.board.sp.StonePainter;
import org.cynovik.yukinoshita.view.jface.board.sp.StonePainterParameter;
import org.cynovik.yukinoshita.view.provider.blklp.BlockLabelProvider;
import org.cynovik.yukinoshita.view.provider.vlp.VariationLabelProvider;

/**
 * 碁盤を絵で表示するパネル。
 * <p>
 * 盤面、罫線、石、最後の着手、記号、ラベル、線、変化、座標を描く。描画に使うプロバイダは
 * setContext で渡した CurrentContext から取る。盤の絵はノードや設定が変わったときに描き直して
 * 保持し、編集の予告 (paintInTransient) はその上に重ねて描く。
 * </p>
 */
public class IgoGraphicalBoardPanel implements IgoBoardPanel {

    /**
     * paintCoordinates asks this for a size of a third of the block size, and never less than 1,
     * so the labels grow with the board.
     */
    private static final FontResource FONT_COORDINATES = new FontResource(10, SWT.NORMAL);

    /** 描き直すときの予告の透明度 (消す点に重ねる盤の絵)。 */
    private static final int ERASE_ALPHA = 170;

    /**
     * It is fed each node through update, and it supplies the view rectangle, markers, labels and
     * lines that renderBoard draws.
     */
    private final BlockedBoardDesigner designer_ = new BlockedBoardDesigner(null);

    /**
     * The mark and ruled-line painters are fixed for this panel; the board and stone painters are
     * looked up from the context on every render.
     */
    private final MarkPainter markPainter_ = new SimpleMarkerPainter();

    private final RuledLinePainter ruledLinePainter_ = new SimpleRuledLinePainter();

    /**
     * Stays null until createContents. Code outside the canvas listeners checks it before use.
     */
    private Canvas canvas_ = null;

    /**
     * If setContext was never called, context() fills this with Yukinoshita.context(null) on first
     * use.
     */
    private CurrentContext context_ = null;

    /**
     * While null, layout leaves blockSize_ at 0, so only the background is drawn and every pixel
     * maps off board.
     */
    private NodeView nodeView_ = null;

    /**
     * Drawn onto the canvas GC over the buffer on each paint and never into the buffer, so
     * changing it needs a redraw but no re-render.
     */
    private Property transientProperty_ = null;

    /** 盤の絵。ノードや設定が変わると dirty_ になり、次の描画で描き直す。 */
    private Image buffer_ = null;

    /**
     * Starts true, so the first paint renders the board.
     */
    private boolean dirty_ = true;

    // Layout of the last rendering; blockSize_ is 0 while nothing is laid out.
    private SgfRectangle view_ = null;

    private int blockSize_ = 0;

    /**
     * Pixel position of the top-left corner of the view's first block. When coordinates are shown,
     * this is one block in from the margin.
     */
    private int originX_ = 0;

    private int originY_ = 0;

    public IgoGraphicalBoardPanel() {
        // nop
    }

    // ------------------------------------------------------------------
    // WidgetContainer

    @Override
    public Control createContents(final Composite parent) {
        ArgumentChecker.throwIfNull(parent);
        // NO_BACKGROUND stops the canvas from erasing itself first. That works because the buffer
        // covers the whole client area and renderBoard fills it with the background colour.
        // DOUBLE_BUFFERED takes care of the on-screen copy.
        canvas_ = new Canvas(parent, SWT.DOUBLE_BUFFERED | SWT.NO_BACKGROUND);
        canvas_.addPaintListener(new PaintListener() {
            @Override
            public void paintControl(final PaintEvent e) {
                paint(e.gc);
            }
        });
        // A resize changes the client area, and with it the block size and origin, so the cached
        // picture is marked dirty.
        canvas_.addControlListener(new ControlAdapter() {
            @Override
            public void controlResized(final ControlEvent e) {
                redrawAll();
            }
        });
        // The buffer Image is a separate graphics resource that is not freed with the canvas, so
        // it is released here.
        canvas_.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                disposeBuffer();
            }
        });
        return canvas_;
    }

    @Override
    public Control getControl() {
        return canvas_;
    }

    /**
     * 盤の絵を捨てる。キャンバスは親とともに破棄される。
     */
    @Override
    public void close() {
        disposeBuffer();
    }

    // ------------------------------------------------------------------
    // IgoBoardPanel

    @Override
    public Object getAdapter(final Class<?> adapter) {
        // This panel offers no adapters.
        return null;
    }

    @Override
    public Canvas getCanvas() {
        return canvas_;
    }

    @Override
    public NodeView getNodeView() {
        return nodeView_;
    }

    @Override
    public void setContext(final CurrentContext context) {
        ArgumentChecker.throwIfNull(context);
        context_ = context;
        redrawAll();
    }

    @Override
    public void update(final NodeView nodeView) {
        ArgumentChecker.throwIfNull(nodeView);
        nodeView_ = nodeView;
        // The designer is updated before the redraw, so calcView and the markers reflect the new
        // node. The old preview is dropped because it belonged to the previous node.
        designer_.update(nodeView);
        transientProperty_ = null;
        redrawAll();
    }

    @Override
    public void paintInTransient(final Property editProperty) {
        // A null-safe equality test. While the mouse stays on one block the delegator usually
        // yields an equal property, and the redraw is skipped.
        if (transientProperty_ == null ? editProperty == null : transientProperty_.equals(editProperty)) {
            return;
        }
        transientProperty_ = editProperty;
        // Only a repaint is needed: the buffer stays valid and paint overlays the new preview.
        if (canvas_ != null && !canvas_.isDisposed()) {
            canvas_.redraw();
        }
    }

    /**
     * Off the grid (or before the first node) the point is null and the types are EMPTY only, so
     * a move delegator offers a pass there.
     */
    @Override
    public BlockStatus getBlockStatus(final Point point) {
        ArgumentChecker.throwIfNull(point);
        // toSgfPoint recomputes the layout from the current client area, so the answer holds even
        // if no paint has run since a resize.
        final SgfPoint sgfPoint = toSgfPoint(point);
        if (sgfPoint == null) {
            return new BlockStatus(null, EnumSet.of(SgfPointType.EMPTY), null);
        }
        return new BlockStatus(sgfPoint, pointTypes(sgfPoint), toRectangle(sgfPoint));
    }

    // ------------------------------------------------------------------
    // layout

    private CurrentContext context() {
        if (context_ == null) {
            context_ = Yukinoshita.context(null);
        }
        return context_;
    }

    /**
     * 升目の大きさと盤の原点を求める。座標を表示するときは周りに一升ずつ空ける。
     */
    private void layout(final Rectangle client) {
        // Reset first, so that every early return below leaves the state as not laid out.
        blockSize_ = 0;
        if (nodeView_ == null) {
            return;
        }
        view_ = designer_.calcView();
        // A margin of 2 means one spare block on each side for the coordinate labels.
        // hasCoordinates reads view_, so it must run after calcView.
        final int margin = hasCoordinates() ? 2 : 0;
        final int cols = view_.width() + margin;
        final int rows = view_.height() + margin;
        // Example: a 400x300 client area, a 19x19 view and coordinates give cols = rows = 21. The
        // block size is min(400/21 = 19, 300/21 = 14) = 14, before the MAX_STONE_SIZE cap.
        int blockSize = Math.min(client.width / cols, client.height / rows);
        blockSize = Math.min(blockSize, context().getInteger(Context.MAX_STONE_SIZE));
        // Blocks under 3 pixels count as no layout: blockSize_ stays 0, and painting and hit
        // testing both treat the board as absent.
        if (blockSize < 3) {
            return;
        }
        blockSize_ = blockSize;
        // This centres the grid plus margin and then steps one block inward when there is a
        // margin. Continuing the example: originX_ = (400 - 294) / 2 + 14 = 67, and originY_ =
        // (300 - 294) / 2 + 14 = 17.
        originX_ = client.x + (client.width - blockSize * cols) / 2 + blockSize * (margin / 2);
        originY_ = client.y + (client.height - blockSize * rows) / 2 + blockSize * (margin / 2);
    }

    private boolean hasCoordinates() {
        final CoordinatesLabelProvider provider = context().getProvider(CoordinatesLabelProvider.class);
        // Coordinates count as shown exactly when the provider gives a non-empty x label for the
        // view's start point; paintCoordinates applies the same test.
        return provider.getXLabel(view_.getStart()).length() != 0;
    }

    private Rectangle toRectangle(final SgfPoint point) {
        // With the layout above and a view starting at (1,1), point (3,1) maps to x = 67 + 2 * 14
        // = 95, y = 17.
        return new Rectangle(originX_ + (point.x() - view_.getStart().x()) * blockSize_,
                originY_ + (point.y() - view_.getStart().y()) * blockSize_, blockSize_, blockSize_);
    }

    private boolean inView(final SgfPoint point) {
        // Both ends are inclusive.
        return view_.getStart().x() <= point.x() && point.x() <= view_.getEnd().x()
                && view_.getStart().y() <= point.y() && point.y() <= view_.getEnd().y();
    }

    /**
     * @return 画面上の位置にある点。盤の外なら null
     */
    private SgfPoint toSgfPoint(final Point pixel) {
        // Before createContents or the first node there is nothing to hit, so the result is off
        // board.
        if (canvas_ == null || nodeView_ == null) {
            return null;
        }
        layout(canvas_.getClientArea());
        // These checks come before the division because integer division rounds toward zero.
        // Without them, a pixel at originX_ - 5 would give -5 / 14 = 0 and land in the first
        // column.
        if (blockSize_ == 0 || pixel.x < originX_ || pixel.y < originY_) {
            return null;
        }
        // Example: with pixel.x = 100, originX_ = 67 and blockSize_ = 14, the offset is 33 / 14 =
        // 2, so x = start.x + 2.
        final int x = view_.getStart().x() + (pixel.x - originX_) / blockSize_;
        final int y = view_.getStart().y() + (pixel.y - originY_) / blockSize_;
        // Pixels past the last row or column, including the right and bottom coordinate margin,
        // are off board.
        if (view_.getEnd().x() < x || view_.getEnd().y() < y) {
            return null;
        }
        return SgfPoint.create(nodeView_.getSize(), x, y);
    }

    /**
     * 点の状態。石が打ち上げられずに残っている点 (配置の誤り) には OVERLAP を加える。
     */
    private EnumSet<SgfPointType> pointTypes(final SgfPoint point) {
        // OVERLAP is added to the set that the node view returns.
        final EnumSet<SgfPointType> types = nodeView_.getPointTypes(point);
        if (nodeView_.getInvalid().contains(point)) {
            types.add(SgfPointType.OVERLAP);
        }
        return types;
    }

    // ------------------------------------------------------------------
    // painting

    private void redrawAll() {
        // dirty_ is set even while there is no canvas, so the first paint after createContents
        // still renders.
        dirty_ = true;
        if (canvas_ != null && !canvas_.isDisposed()) {
            canvas_.redraw();
        }
    }

    private void disposeBuffer() {
        Swts.disposeQuietly(buffer_);
        buffer_ = null;
    }

    private void paint(final GC gc) {
        final Rectangle client = canvas_.getClientArea();
        // An Image needs a positive width and height, so a collapsed canvas paints nothing.
        if (client.width <= 0 || client.height <= 0) {
            return;
        }
        if (buffer_ == null || !buffer_.getBounds().equals(client) || dirty_) {
            // A new Image is made only when none exists or the size changed. If only dirty_ is
            // set, the existing image is drawn over.
            if (buffer_ == null || !buffer_.getBounds().equals(client)) {
                disposeBuffer();
                buffer_ = new Image(canvas_.getDisplay(), client.width, client.height);
            }
            // A GC on an Image must be disposed, and finally makes sure it is, even if a painter
            // throws. dirty_ is cleared only after a full render, so a failed render is retried on
            // the next paint.
            final GC bufferGc = new GC(buffer_);
            try {
                renderBoard(bufferGc, client);
            } finally {
                bufferGc.dispose();
            }
            dirty_ = false;
        }
        // The buffer has the client area's size, so it is drawn at the origin.
        gc.drawImage(buffer_, 0, 0);
        // The preview needs the geometry that renderBoard just left in blockSize_ and the origin
        // fields.
        if (transientProperty_ != null && blockSize_ != 0) {
            paintTransient(gc, transientProperty_);
        }
    }

    private void renderBoard(final GC gc, final Rectangle client) {
        // The whole client area is cleared first, so the margins and the not-laid-out case show
        // only the background.
        gc.setBackground(canvas_.getBackground());
        gc.fillRectangle(client);
        layout(client);
        if (blockSize_ == 0) {
            return;
        }
        final CurrentContext context = context();
        final BoardPainter boardPainter = context.getProvider(BoardPainter.class);
        final StonePainter stonePainter = context.getProvider(StonePainter.class);
        final BlockLabelProvider labelProvider = context.getProvider(BlockLabelProvider.class);
        final boolean showLastMove = Boolean.TRUE.equals(context.getAttribute(Context.SHOW_LAST_MOVE_MARK));
        final IgoBoardView board = nodeView_.getIgoBoard();
        final SgfSize size = nodeView_.getSize();
        final Stone move = nodeView_.getMove();
        // With no valid move, lastMove is null, point.equals(null) is false, and no stone gets the
        // last-move mark.
        final SgfPoint lastMove = move.isValid() ? move.getPoint() : null;

        // Within each block the layers are board, lines, stone, markers, then the OVERLAP status,
        // each covering the one before. Variations, labels, lines and coordinates are drawn after
        // the loop, so they lie over every block.
        for (int y = view_.getStart().y(); y <= view_.getEnd().y(); y++) {
            for (int x = view_.getStart().x(); x <= view_.getEnd().x(); x++) {
                final SgfPoint point = SgfPoint.create(size, x, y);
                final Rectangle rect = toRectangle(point);
                boardPainter.paint(gc, point, rect);
                ruledLinePainter_.paint(gc, point, rect);
                final Stone stone = board.getStone(point);
                if (stone != null) {
                    final StonePainterParameter parameter = new StonePainterParameter();
                    parameter.setSgfColor(stone.getColor());
                    parameter.setLabel(labelProvider.getLabel(nodeView_, point));
                    parameter.setLastMove(showLastMove && point.equals(lastMove));
                    stonePainter.paintStone(gc, rect, parameter);
                }
                for (final SgfId sgfId : designer_.getMarkers(point)) {
                    markPainter_.paintMark(gc, rect, sgfId, false);
                }
                if (nodeView_.getInvalid().contains(point)) {
                    // A BlockStatus holding only OVERLAP is built so the mark painter draws the
                    // misplaced-stone status for this block.
                    markPainter_.paintStatus(gc, new BlockStatus(point, EnumSet.of(SgfPointType.OVERLAP), rect));
                }
            }
        }
        paintVariations(gc, context.getProvider(VariationLabelProvider.class));
        for (final Label label : designer_.getLabels()) {
            if (inView(label.getPoint())) {
                markPainter_.paintLabel(gc, toRectangle(label.getPoint()), label, false);
            }
        }
        // LINE values are drawn first, then ARROW values.
        for (final SgfId sgfId : new SgfId[] {SgfId.LINE, SgfId.ARROW}) {
            for (final SgfLine line : designer_.getLine(sgfId)) {
                markPainter_.paintLine(gc, toRectangle(line.getStart()), toRectangle(line.getEnd()), sgfId, false);
            }
        }
        paintCoordinates(gc, context.getProvider(CoordinatesLabelProvider.class));
    }

    /**
     * 変化の着手点に、変化の名前を描く。同じ点の変化は一つの升目にまとめる。
     */
    private void paintVariations(final GC gc, final VariationLabelProvider provider) {
        // The map keeps the order in which points are first seen. Example: if variations 0 and 2
        // start on the same point, that block gets one call with both of their labels.
        final Map<SgfPoint, List<String>> labels = new LinkedHashMap<SgfPoint, List<String>>();
        final NodeView[] variations = nodeView_.getVariations();
        for (int i = 0; i < variations.length; i++) {
            final SgfPoint point = variations[i].getMove().getPoint();
            final String label = provider.getVariationLabel(i);
            // Skipped are variations with no point, points whose condition is not IN, points
            // outside the view, and variations whose provider label is empty.
            if (point == null || !SgfPointType.IN.equals(point.condition()) || !inView(point)
                    || label.length() == 0) {
                continue;
            }
            List<String> list = labels.get(point);
            if (list == null) {
                list = new ArrayList<String>();
                labels.put(point, list);
            }
            list.add(label);
        }
        for (final Map.Entry<SgfPoint, List<String>> entry : labels.entrySet()) {
            final List<String> list = entry.getValue();
            markPainter_.paintVariation(gc, toRectangle(entry.getKey()), list.toArray(new String[list.size()]));
        }
    }

    /**
     * 盤の上下に x 座標を、左右に y 座標を描く。
     */
    private void paintCoordinates(final GC gc, final CoordinatesLabelProvider provider) {
        final SgfSize size = nodeView_.getSize();
        final SgfPoint start = view_.getStart();
        final SgfPoint end = view_.getEnd();
        // This is the same test as hasCoordinates. When it fails, layout reserved no margin, so
        // there is nowhere to draw.
        if (provider.getXLabel(start).length() == 0) {
            return;
        }
        gc.setFont(FONT_COORDINATES.get(Math.max(1, blockSize_ / 3)));
        gc.setForeground(canvas_.getDisplay().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND));
        // top and left are the margin blocks before the grid. bottom and right are the blocks just
        // past the last row and column, because originY_ + height * blockSize_ is where the next
        // row would start.
        final int top = originY_ - blockSize_;
        final int bottom = originY_ + view_.height() * blockSize_;
        final int left = originX_ - blockSize_;
        final int right = originX_ + view_.width() * blockSize_;
        for (int x = start.x(); x <= end.x(); x++) {
            final SgfPoint point = SgfPoint.create(size, x, start.y());
            final Rectangle rect = toRectangle(point);
            final String label = provider.getXLabel(point);
            drawCentered(gc, label, rect.x, top);
            drawCentered(gc, label, rect.x, bottom);
        }
        for (int y = start.y(); y <= end.y(); y++) {
            final SgfPoint point = SgfPoint.create(size, start.x(), y);
            final Rectangle rect = toRectangle(point);
            final String label = provider.getYLabel(point);
            drawCentered(gc, label, left, rect.y);
            drawCentered(gc, label, right, rect.y);
        }
    }

    private void drawCentered(final GC gc, final String text, final int x, final int y) {
        final Point extent = gc.textExtent(text);
        // This centres the text in the block whose top-left corner is (x, y). Text wider than the
        // block gets a negative offset and spills out evenly on both sides.
        gc.drawText(text, x + (blockSize_ - extent.x) / 2, y + (blockSize_ - extent.y) / 2, true);
    }

    /**
     * 編集の予告を半透明で描く。着手と置石は石、AE は盤の絵、線とラベルはそれぞれの形、
     * ほかの点の値は記号として描く。
     */
    private void paintTransient(final GC gc, final Property property) {
        final SgfId sgfId = property.sgfId();
        final SgfSize size = nodeView_.getSize();
        // LINE and ARROW values are pairs of points, so they are parsed as lines and drawn whole.
        if (SgfId.LINE.equals(sgfId) || SgfId.ARROW.equals(sgfId)) {
            for (final String value : property.getStrings()) {
                try {
                    // Each value is parsed on its own, so one unparsable value does not stop the
                    // others.
                    final SgfLine line = SgfLine.parse(size, value);
                    markPainter_.paintLine(gc, toRectangle(line.getStart()), toRectangle(line.getEnd()), sgfId, true);
                } catch (final TypeParseException e) {
                    // A broken value is not previewed.
                }
            }
            return;
        }
        if (SgfId.LABEL.equals(sgfId)) {
            for (final String value : property.getStrings()) {
                final Label label = Label.parseQuietly(size, value);
                if (label != null && inView(label.getPoint())) {
                    markPainter_.paintLabel(gc, toRectangle(label.getPoint()), label, true);
                }
            }
            return;
        }
        // Move and setup ids preview as translucent stones of their colour. AE repaints the board
        // over the point, and every other id is drawn as a mark.
        final SgfColor stoneColor = stoneColor(sgfId);
        for (final SgfPoint point : SgfPoint.parse(size, property.getStrings())) {
            // Only points whose condition is IN and that lie inside the view are previewed.
            if (!SgfPointType.IN.equals(point.condition()) || !inView(point)) {
                continue;
            }
            final Rectangle rect = toRectangle(point);
            if (stoneColor != null) {
                final StonePainterParameter parameter = new StonePainterParameter();
                parameter.setSgfColor(stoneColor);
                parameter.setTransient(true);
                context().getProvider(StonePainter.class).paintStone(gc, rect, parameter);
            } else if (SgfId.ADD_EMPTY.equals(sgfId)) {
                // Board and lines are drawn at alpha 170 over the stone, so it shows faintly as if
                // removed. The alpha is then set back to opaque so later drawing on this GC is
                // unaffected.
                gc.setAlpha(ERASE_ALPHA);
                context().getProvider(BoardPainter.class).paint(gc, point, rect);
                ruledLinePainter_.paint(gc, point, rect);
                gc.setAlpha(0xff);
            } else {
                markPainter_.paintMark(gc, rect, sgfId, true);
            }
        }
    }

    /**
     * @return 着手か置石の SgfId ならその色、ほかは null
     */
    private static SgfColor stoneColor(final SgfId sgfId) {
        // Returns the first colour whose move or setup id equals sgfId.
        for (final SgfColor color : SgfColor.values()) {
            if (color.moveType().equals(sgfId) || color.setupType().equals(sgfId)) {
                return color;
            }
        }
        return null;
    }
}
