/*
 * Paints one Go stone into a board cell by drawing one of four cached images (black or white,
 * opaque or transient), then either a label or a last-move mark, both drawn by subclasses.
 * Subclasses build the opaque stone images, and the cache is rebuilt only when the scaled cell
 * size changes. Between calls the class also remembers the black, white and captured point sets,
 * so getDurablePaintings can report which points changed since it was last called. Each call to
 * getDurablePaintings overwrites that memory, so results depend on the order in which nodes are
 * passed in.
 */
package org.cynovik.yukinoshita.view.jface.board.sp;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.jface.ColorResource;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.Stone;
import org.cynovik.swt.AlphaBlender;
import org.cynovik.swt.Rectangles;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeView;

/**
 * All StonePainter should extend this class.
 *
 */
public abstract class AbstractStonePainter implements StonePainter {

	/**
	 * transparent color.
	 */
	protected static final ColorResource COLOR_TRANSPARENT = new ColorResource(0, 255, 255);

	//変更を監視するため
	private Point boxSize_ = new Point(0, 0);
	/**
	 * Image cache filled by checkAndCreateStones; all four stay null until the first paintStone
	 * call with a size other than 0x0.
	 */
	private ImageData blackStone_ = null;
	private ImageData blackTransitStone_ = null;
	private ImageData whiteStone_ = null;
	private ImageData whiteTransitStone_ = null;

	/**
	 * Point sets from the previous getDurablePaintings call, replaced in place by addUpdateSet on
	 * each call.
	 */
	private final Set<SgfPoint> lastBlacks_ = new HashSet<SgfPoint>();
	private final Set<SgfPoint> lastWhites_ = new HashSet<SgfPoint>();

	/**
	 * Valid captured points remembered from the previous getDurablePaintings call.
	 */
	private final Set<SgfPoint> lastCaptured_ = new HashSet<SgfPoint>();

	/**
	 * @see org.cynovik.yukinoshita.view.jface.board.sp.StonePainter#paintStone(
	 *   org.eclipse.swt.graphics.GC, org.eclipse.swt.graphics.Rectangle, org.cynovik.yukinoshita.view.jface.board.sp.StonePainterParameter)
	 */
	public final void paintStone(final GC gc, Rectangle r,
			final StonePainterParameter parameter) {
		ArgumentChecker.throwIfNull(gc, r, parameter);

		// The stone is drawn at 95% of the cell, and this scaled size is the cache key, so a fixed
		// cell size builds the images only once.
		r = Rectangles.createScaled(r, 0.95);
		// This must run before the image fields are read below, because it may replace all four of
		// them.
		checkAndCreateStones(Geometry.getSize(r));

		Image img = null;
		ImageData transit;
		ImageData stone;
		if (SgfColor.WHITE.equals(parameter.getSgfColor())) {
			transit = whiteTransitStone_;
			stone = whiteStone_;
		} else if (SgfColor.BLACK.equals(parameter.getSgfColor())){
			transit = blackTransitStone_;
			stone = blackStone_;
		} else {
			// Any color other than white or black, including null, paints nothing at all, not even
			// a label.
			return;
		}
		try {
			if (parameter.isTransient()) {
				// A native Image is built from the cached ImageData on every call and disposed in
				// the finally block, so no SWT resource outlives the call.
				img = new Image(null, transit);
			} else {
				img = new Image(null, stone);
			}
			gc.drawImage(img, r.x, r.y);
		} finally {
			if (img != null) {
				img.dispose();
			}
		}

		final String label = parameter.getLabel();
		// A non-empty label takes precedence: the last-move flag is then handed to paintLabel and
		// no separate mark is drawn.
		if (label != null && !"".equals(label)) {
			paintLabel(gc, r, parameter.getLabel(), parameter.getSgfColor(), parameter.isLastMove());
		} else if (parameter.isLastMove()) {
            paintLastMoveMark(gc, r, parameter.getSgfColor());
		}
	}

	/**
	 * @param newBoxSize next size of the stones. affect current state.
	 */
	private void checkAndCreateStones(final Point newBoxSize) {
		// Point equality compares x and y, so the first call with any size other than the initial
		// 0x0 builds all four images.
		if (!newBoxSize.equals(boxSize_)) {
			boxSize_ = newBoxSize;
			whiteStone_ = createWhiteStone(boxSize_);
			// The transient variants are derived from the freshly built opaque images, so each one
			// must be created after its opaque image.
			whiteTransitStone_ = AlphaBlender.createTransparent(whiteStone_, 128);
			blackStone_ = createBlackStone(boxSize_);
			blackTransitStone_ = AlphaBlender.createTransparent(blackStone_, 128);
		}
	}

	/**
	 * @return create white stone ImageData.
	 */
	protected abstract ImageData createWhiteStone(final Point boxSize);

	/**
	 * @return create black stone ImageData.
	 */
	protected abstract ImageData createBlackStone(final Point boxSize);

	/**
	 * @param gc GC
	 * @param r Rectangle to paint
	 * @param label label, not null not blank.
	 * @param color Stone color
	 * @param isLastMove marks last move point.
	 */
	protected abstract void paintLabel(final GC gc, final Rectangle r,
			final String label, final SgfColor color, final boolean isLastMove);

	/**
	 * @param gc GC
	 * @param r Rectangle to paint
	 * @param color stone color
	 */
	protected abstract void paintLastMoveMark(final GC gc, final Rectangle r,
			final SgfColor color);

	/**
	 * @see org.cynovik.yukinoshita.view.jface.board.sp.StonePainter#getDurablePaintings()
	 */
	public Set<SgfPoint> getDurablePaintings(final NodeView now) {
		ArgumentChecker.throwIfNull(now);

		// Collects every point whose black, white or captured membership changed since the
		// previous call.
		final Set<SgfPoint> ret = new HashSet<SgfPoint>();

		final Set<SgfPoint> nowBlacks = now.getIgoBoard().position(SgfColor.BLACK);
		final Set<SgfPoint> nowWhites = now.getIgoBoard().position(SgfColor.WHITE);
		// Only stones that report isValid contribute a point to the captured set.
		final Set<SgfPoint> nowCaptured = new TreeSet<SgfPoint>();
		for (final Stone stone: now.getIgoBoard().getCaptured()) {
			if (stone.isValid()) {
				nowCaptured.add(stone.getPoint());
			}
		}
		final Set<SgfPoint> tmp = new HashSet<SgfPoint>();

		// One scratch set is shared by all three updates; addUpdateSet clears it before each use,
		// so results don't leak between colors.
		addUpdateSet(ret, lastCaptured_, nowCaptured, tmp);
		addUpdateSet(ret, lastBlacks_, nowBlacks, tmp);
		addUpdateSet(ret, lastWhites_, nowWhites, tmp);

		return ret;
	}
	/**
	 * @param target target where add to
	 * @param last last update value
	 * @param now current value
	 * @param tmp temporary
	 */
	private void addUpdateSet(
			final Set<SgfPoint> target, final Set<SgfPoint> last, final Set<SgfPoint> now, final Set<SgfPoint> tmp) {
		// Computes the symmetric difference of last and now into target, then makes last equal to
		// now. Example: last {a,b}, now {b,c} gives the union {a,b,c}, minus the overlap {b},
		// which adds {a,c}, and last becomes {b,c}.
		tmp.clear();
		tmp.addAll(last);
		tmp.addAll(now);
		// Turning last into the overlap must happen before last is overwritten by now, because the
		// overlap is what gets removed from the union.
		last.retainAll(now);
		tmp.removeAll(last);
		last.clear();
		last.addAll(now);
		target.addAll(tmp);
	}

	/**
	 * @see org.cynovik.yukinoshita.view.jface.board.sp.StonePainter#getTransientPaintings()
	 */
	public Set<SgfPoint> getTransientPaintings(final NodeView nodeView) {
		final Set<SgfPoint> ret = new HashSet<SgfPoint>(1);
		// Only the current move's point is reported; a move whose point is null yields an empty
		// set.
		if (nodeView.getMove().getPoint() != null) {
			ret.add(nodeView.getMove().getPoint());
		}
		return ret;
	}
}
