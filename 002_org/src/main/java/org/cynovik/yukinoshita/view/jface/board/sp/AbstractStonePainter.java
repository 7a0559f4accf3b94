/*
 * Draws one board stone per call from cached images and tracks which points need repainting
 * between positions. paintStone shrinks the cell to 95 percent and has checkAndCreateStones
 * rebuild the per-colour image arrays from the subclass factories whenever that size changes. It
 * then picks a variant by cell position and draws it opaque or translucent, before handing the
 * label or last-move mark to the subclass. getDurablePaintings keeps the previous black, white and
 * captured point sets in fields, so each call reports changes against the call before it and then
 * overwrites that state.
 */
package org.cynovik.yukinoshita.view.jface.board.sp;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.jface.ColorResource;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.Stone;
import org.cynovik.swt.AlphaBlender;
import org.cynovik.swt.Rectangles;
import org.cynovik.yukinoshita.model.NodeView;

/**
 * 石を描画するクラスの基底。
 * 機能として大きいのは石のイメージをキャッシュし、画面のサイズに応じて再生成する処理。
 */
public abstract class AbstractStonePainter implements StonePainter {
  /**
   * Cyan fill that the subclasses paint as the image background and then take, through the corner
   * pixel, as the transparent pixel of each stone image.
   */
  protected static final ColorResource COLOR_TRANSPARENT = new ColorResource(0, 255, 255);

  /**
   * Scaled size the cached arrays were built for; paintStone rebuilds all four arrays whenever it
   * sees a different size.
   */
  private Point boxSize_ = new Point(0, 0);
  private ImageData[] blackStones_ = new ImageData[0];
  private ImageData[] blackTransitStones_ = new ImageData[0];
  private ImageData[] whiteStones_ = new ImageData[0];
  private ImageData[] whiteTransitStones_ = new ImageData[0];

  private final Set<SgfPoint> lastBlacks_ = new HashSet<SgfPoint>();
  private final Set<SgfPoint> lastWhites_ = new HashSet<SgfPoint>();
  private final Set<SgfPoint> lastCaptured_ = new HashSet<SgfPoint>();

  public final void paintStone(GC gc, Rectangle clientArea, StonePainterParameter parameters) {
    ArgumentChecker.throwIfNull(gc, clientArea, parameters);

    // 石と四つ目の隙間を作る
    Rectangle area = Rectangles.createScaled(clientArea, .95);
    // Must run before the images are selected, since it may replace all four arrays.
    checkAndCreateStones(Geometry.getSize(area));

    Image stoneImage = null;
    ImageData transit = null;
    ImageData stone = null;
    if (SgfColor.WHITE.equals(parameters.getSgfColor())) {
      transit = selectByPoint(clientArea, whiteTransitStones_);
      stone = selectByPoint(clientArea, whiteStones_);
    } else if (SgfColor.BLACK.equals(parameters.getSgfColor())) {
      transit = selectByPoint(clientArea, blackTransitStones_);
      stone = selectByPoint(clientArea, blackStones_);
    } else {
      // Any colour other than black or white paints nothing, not even a label.
      return;
    }

    try {
      if (parameters.isTransient()) {
        stoneImage = new Image(null, transit);
      } else {
        stoneImage = new Image(null, stone);
      }

      // The temporary SWT Image is released in finally even if drawing throws, while the cached
      // ImageData it came from is kept.
      gc.drawImage(stoneImage, area.x, area.y);
    } finally {
      if (stoneImage != null) {
        stoneImage.dispose();
      }
    }

    String label = parameters.getLabel();
    // A non-empty label wins over the last-move mark, and paintLabel still gets the last-move flag
    // so it can emphasise the text.
    if (label != null && !"".equals(label)) {
      paintLabel(gc, area, parameters.getLabel(), parameters.getSgfColor(), parameters.isLastMove());
    } else if (parameters.isLastMove()) {
      paintLastMoveMark(gc, area, parameters.getSgfColor());
    }
  }

  private void checkAndCreateStones(Point box) {
    if (box.equals(boxSize_)) {
      return;
    }

    boxSize_ = box;
    whiteStones_ = createWhiteStone(boxSize_);

    // Translucent copies are derived from the opaque ones at alpha 170, so the opaque array must
    // be filled first.
    whiteTransitStones_ = new ImageData[whiteStones_.length];
    for (int i = 0; i < whiteTransitStones_.length; i++) {
      whiteTransitStones_[i] = AlphaBlender.createTransparent(whiteStones_[i], 170);
    }

    blackStones_ = createBlackStone(boxSize_);

    blackTransitStones_ = new ImageData[blackStones_.length];
    for (int i = 0; i < blackTransitStones_.length; i++) {
      blackTransitStones_[i] = AlphaBlender.createTransparent(blackStones_[i], 170);
    }
  }

  /**
   * Picks a variant from the cell's grid position, taking the unscaled cell origin divided by its
   * size as column and row. With six variants, column 3 and row 1 give (3 + 1 * 2) % 6 = 5.
   */
  private ImageData selectByPoint(Rectangle clientArea, ImageData[] datas) {
    // データの選択
    Point p = new Point(clientArea.x / clientArea.width, clientArea.y / clientArea.height);
    return datas[(p.x + p.y * 2) % datas.length];
  }

  protected abstract ImageData[] createWhiteStone(Point size);
  protected abstract ImageData[] createBlackStone(Point size);
  protected abstract void paintLabel(GC gc, Rectangle rectangle, String label, SgfColor color, boolean emphasize);
  protected abstract void paintLastMoveMark(GC gc, Rectangle rectangle, SgfColor color);

  /**
   * アップデートすべき領域を示す Set を返す。
   */
  public Set<SgfPoint> getDurablePaintings(NodeView model) {
    ArgumentChecker.throwIfNull(model);

    final Set<SgfPoint> changedPoint = new HashSet<SgfPoint>();

    final Set<SgfPoint> blacks = model.getIgoBoard().position(SgfColor.BLACK);
    final Set<SgfPoint> whites = model.getIgoBoard().position(SgfColor.WHITE);
    final Set<SgfPoint> captured = new HashSet<SgfPoint>();
    // Captured stones of both colours are pooled into one set, and entries that are not valid are
    // skipped.
    for (Stone s : model.getCaptured(SgfColor.WHITE)) {
      if (s.isValid()) {
        captured.add(s.getPoint());
      }
    }
    for (Stone s : model.getCaptured(SgfColor.BLACK)) {
      if (s.isValid()) {
        captured.add(s.getPoint());
      }
    }

    // Scratch set reused by each addUpdateSet call, which clears it first.
    final Set<SgfPoint> merge = new HashSet<SgfPoint>();
    addUpdateSet(changedPoint, lastCaptured_, captured, merge);
    addUpdateSet(changedPoint, lastBlacks_, blacks, merge);
    addUpdateSet(changedPoint, lastWhites_, whites, merge);

    return changedPoint;
  }

  /**
   * 二つの Set から変更された要素を取り出す。
   * マージの計算も同時に行い、 last に引数の current の値を入れる。
   */
  private void addUpdateSet(Set<SgfPoint> result, Set<SgfPoint> last, Set<SgfPoint> current, Set<SgfPoint> merge) {
    // Adds the symmetric difference of last and current to result. For example, last {a,b} and
    // current {b,c} give merge {a,b,c}, last shrinks to the common {b}, and {a,c} is added. last
    // then ends equal to current for the next call.
    merge.clear();
    merge.addAll(last);
    merge.addAll(current);

    last.retainAll(current);
    merge.removeAll(last);
    last.clear();
    last.addAll(current);

    result.addAll(merge);
  }

  /**
   * 途中経過の描き直しすべき領域を示す Set を返す。
   */
  public Set<SgfPoint> getTransientPaintings(NodeView model) {

    // 着手点を更新すべき場所として登録
    final Set<SgfPoint> set = new HashSet<SgfPoint>(1);
    // Only the current move's point is repainted, and a move with no point yields an empty set.
    if (model.getMove().getPoint() != null) {
      set.add(model.getMove().getPoint());
    }
    return set;
  }
}
