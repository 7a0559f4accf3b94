/*
 * Base for stone painters. It caches opaque and half-transparent black and white stone images for
 * the current box size, draws the one matching a point's colour and transient flag, then adds a
 * label or last-move mark through subclass hooks. getDurablePaintings keeps the black, white and
 * captured point sets from its previous call as instance state, so each result is the set of
 * points that changed since that call, and call order matters. getTransientPaintings reports only
 * the current move's point.
 */
package org.cynovik.yukinoshita.view.jface.board.sp;

import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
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

public abstract class AbstractStonePainter implements StonePainter {
	/**
	 * Background key colour for subclasses; they mark it as the transparent pixel of their stone
	 * images.
	 */
	protected static final ColorResource COLOR_TRANSPARENT = new ColorResource(0, 255, 255);

	/**
	 * Starts at (0,0), so the first paintStone with any other size builds the four cached images.
	 */
	private Point boxSize_ = new Point(0, 0);
	private ImageData blackStone_ = null;
	private ImageData blackTransitStone_ = null;
	private ImageData whiteStone_ = null;
	private ImageData whiteTransitStone_ = null;
	/**
	 * Points seen by the previous getDurablePaintings call; addUpdateSet replaces their contents
	 * on each call.
	 */
	private final Set<SgfPoint> lastBlacks_ = new HashSet<SgfPoint>();
	private final Set<SgfPoint> lastWhites_ = new HashSet<SgfPoint>();
	private final Set<SgfPoint> lastCaptured_ = new HashSet<SgfPoint>();

	public final void paintStone(GC g, Rectangle rectangle, StonePainterParameter parameter) {
		ArgumentChecker.throwIfNull(g, rectangle, parameter);

		// The stone fills 95% of the cell, and the cached images are rebuilt only when this scaled
		// size changes.
		Rectangle r = Rectangles.createScaled(rectangle, 0.95);
		checkAndCreateStones(Geometry.getSize(r));

		// 表示する石
		Image stone = null;
		ImageData base = null;
		ImageData transitBase = null;
		if (SgfColor.WHITE.equals(parameter.getSgfColor())) {
			base = whiteStone_;
			transitBase = whiteTransitStone_;
		} else if (SgfColor.BLACK.equals(parameter.getSgfColor())) {
			base = blackStone_;
			transitBase = blackTransitStone_;
		} else {
			// Colours other than white and black draw nothing, not even a label or mark.
			return;
		}

		try {
			if (parameter.isTransient()) {
				// Transient stones use the variant built with alpha 128 in checkAndCreateStones.
				stone = new Image(null, transitBase);
			} else {
				stone = new Image(null, base);
			}
			// A native Image is made from the cached data on every call and disposed right after
			// drawing.
			g.drawImage(stone, r.x, r.y);
		} finally {
			if (stone != null) {
				stone.dispose();
			}
		}

		String label = parameter.getLabel();
		// A non-empty label takes precedence over the last-move mark; paintLabel receives
		// isLastMove to colour the text instead.
		if (label != null && !"".equals(label)) {
			paintLabel(g, r, parameter.getLabel(), parameter.getSgfColor(), parameter.isLastMove());
		} else if (parameter.isLastMove()) {
			paintLastMoveMark(g, r, parameter.getSgfColor());
		}
	}

	private void checkAndCreateStones(Point size) {
		if (!size.equals(this.boxSize_)) {
			this.boxSize_ = size;

			whiteStone_ = createWhiteStone(this.boxSize_);
			whiteTransitStone_ = AlphaBlender.createTransparent(whiteStone_, 128);
			blackStone_ = createBlackStone(this.boxSize_);
			blackTransitStone_ = AlphaBlender.createTransparent(blackStone_, 128);
		}
	}

	protected abstract ImageData createWhiteStone(Point boxSize);
	protected abstract ImageData createBlackStone(Point boxSize);

	protected abstract void paintLabel(GC g, Rectangle rect, String label, SgfColor color, boolean isLast);
	protected abstract void paintLastMoveMark(GC g, Rectangle rect, SgfColor color);

	public Set<SgfPoint> getDurablePaintings(NodeView nodeView) {
		ArgumentChecker.throwIfNull(nodeView);
		HashSet<SgfPoint> paintings = new HashSet<SgfPoint>();
		final SortedSet<SgfPoint> blacks = nodeView.getIgoBoard().position(SgfColor.BLACK);
		final SortedSet<SgfPoint> whites = nodeView.getIgoBoard().position(SgfColor.WHITE);
		// Captured stones of both colours go into one set; only valid stones contribute.
		final Set<SgfPoint> captured = new TreeSet<SgfPoint>();
		for (Stone stone : nodeView.getCaptured(SgfColor.WHITE)) {
			if (stone.isValid()) {
				captured.add(stone.getPoint());
			}
		}
		for (Stone stone : nodeView.getCaptured(SgfColor.BLACK)) {
			if (stone.isValid()) {
				captured.add(stone.getPoint());
			}
		}

		// One scratch set is reused by the three calls; addUpdateSet clears it first each time.
		Set<SgfPoint> buffer = new HashSet<SgfPoint>();
		addUpdateSet(paintings, lastCaptured_, captured, buffer);
		addUpdateSet(paintings, lastBlacks_, blacks, buffer);
		addUpdateSet(paintings, lastWhites_, whites, buffer);

		return paintings;
	}

	/**
	 * Adds the symmetric difference of last and current to paintings, then sets last to current.
	 * E.g. last {a,b}, current {b,c}: update {a,b,c}, last retains {b}, update becomes {a,c}, last
	 * becomes {b,c}.
	 */
	private void addUpdateSet(Set<SgfPoint> paintings, Set<SgfPoint> last, Set<SgfPoint> current, Set<SgfPoint> update) {
		update.clear();
		update.addAll(last);
		update.addAll(current);
		last.retainAll(current);
		update.removeAll(last);

		last.clear();
		last.addAll(current);
		paintings.addAll(update);
	}

	public Set<SgfPoint> getTransientPaintings(NodeView nodeView) {
		Set<SgfPoint> paintings = new HashSet<SgfPoint>(1);

		// A move without a point gives an empty set.
		if (nodeView.getMove().getPoint() != null) {
			paintings.add(nodeView.getMove().getPoint());
		}

		return paintings;
	}
}
