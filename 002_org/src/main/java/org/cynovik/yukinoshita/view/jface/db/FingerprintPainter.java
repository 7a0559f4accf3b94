/*
 * Renders a board position held as fingerprint bytes into an SWT rectangle, and can mark where it
 * agrees or disagrees with a search condition. The SearchedFile overload picks the condition
 * fingerprint with the lowest similarity score and derives hit and miss bit arrays from it into
 * hits_ and miss_. It then hands a Fingerprint to the other overload, which sizes and centers the
 * board and draws each cell through drawBlock. hits_ and miss_ are shared state, so calling the
 * Fingerprint overload directly reuses whatever the last call left in them.
 */
package org.cynovik.yukinoshita.view.jface.db;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.Fingerprint;
import org.cynovik.sgf.util.Fingerprints;
import org.cynovik.sgf.util.SgfRectangle;
import org.cynovik.sgf.util.Stone;
import org.cynovik.yukinoshita.model.db.SearchFileCondition;
import org.cynovik.yukinoshita.model.db.SearchedFile;
import org.cynovik.yukinoshita.view.jface.board.RuledLinePainter;
import org.cynovik.yukinoshita.view.jface.board.SimpleRuledLinePainter;
import org.cynovik.yukinoshita.view.jface.board.bp.BoardPainter;
import org.cynovik.yukinoshita.view.jface.board.bp.SimpleBoardPainter;
import org.cynovik.yukinoshita.view.jface.board.sp.StonePainter;
import org.cynovik.yukinoshita.view.jface.board.sp.StonePainterParameter;

/**
 * 指紋を描画するクラスです。
 */
public class FingerprintPainter {

  /** 盤の描画クラスです。 */
  private final BoardPainter boardPainter_;

  /** ルール線の描画クラスです。 */
  private final RuledLinePainter ruledLinePainter_;

  /** 石の描画クラスです。 */
  private final StonePainter stonePainter_;

  /** HIT位置の描画クラスです。 */
  private final HitMissPainter hitPainter_;

  /** MISS位置の描画クラスです。 */
  private final HitMissPainter missPainter_;

  /** HIT位置の配列です。{@code null}なら描画しません。 */
  private byte[] hits_;

  /** MISS位置の配列です。{@code null}なら描画しません。 */
  private byte[] miss_;

  /**
   * コンストラクタです。
   */
  public FingerprintPainter() {
    boardPainter_ = new SimpleBoardPainter();
    ruledLinePainter_ = new SimpleRuledLinePainter();
    stonePainter_ = StonePainter.CONTEXT.defaultValue();
    // Hits are overlaid in blue and misses in red; drawBlock draws the miss overlay after the hit
    // overlay, so red lands on top where both apply.
    hitPainter_ = new HitMissPainter(new RGB(0 , 0, 255));
    missPainter_ = new HitMissPainter(new RGB(255 , 0, 0));
  }

  /**
   * 指紋が登録されている盤を指定した矩形内に描画します。
   * @param gc 描画に使用するGCです。
   * @param bounds 盤を描画する領域です。
   * @param searchedFile 表示する盤を持つSearchedFileのインスタンスです。
   * @param condition HIT/MISS位置の描画に使用するSearchFileConditionのインスタンスです。
   */
  public void paint(GC gc, Rectangle bounds, SearchedFile searchedFile, SearchFileCondition condition) {
    SgfSize sgfSize = SgfSize.create(searchedFile.getWidth(), searchedFile.getHeight());
    byte[] image = searchedFile.getFingerprint();
    // Hit and miss bits are only computed when the board sizes match, because the bitwise
    // comparison walks the arrays index by index.
    if(sgfSize.equals(condition.getSgfSize())) {
      byte[][] fp = getMatchFingerprint(image, condition);
      hits_ = calcHitPoints(image, fp);
      miss_ = calcMissPoints(image, fp);
    }
    else {
      // An all-zero array gives a getValue of 0 at every point, so neither overlay is drawn; hits_
      // and miss_ can share it because it is never written.
      hits_ = new byte[image.length];
      miss_ = hits_;
    }

    Fingerprint fingerprint = new Fingerprint(sgfSize, GameType.valueOf(searchedFile.getGameType()));
    fingerprint.setBytes(image);
    paint(gc, bounds, fingerprint);
  }

  /**
   * 表示範囲を計算します。
   * @param sgfSize 盤サイズです。
   * @param gt 碁盤の種類です。
   * @param image 指紋データです。
   * @return 表示範囲のインスタンスです。
   */
  private SgfRectangle calcViewArea(SgfSize sgfSize, int gt, byte[] image) {
    SgfRectangle result = new SgfRectangle();
    result.set(SgfPoint.create(sgfSize, 1, 1), SgfPoint.create(sgfSize, sgfSize.width(), sgfSize.height()));

    // Only problem diagrams are trimmed; every other game type shows the whole board from (1,1) to
    // (width,height).
    if(GameType.PROBLEM.getIntValue() != gt) {
      return result;
    }

    // 問題図のときだけ画面に表示する範囲を狭める。
    int x = sgfSize.width();
    // Walks columns from the right edge and stops at the first one holding a stone, leaving x on
    // the empty column just past it as a margin. For example, on width 19 with stones up to column
    // 10, x ends at 11. x never drops below 2, even on an empty board.
    for(int xx = x; 2 <= xx; --xx) {
      boolean isFind = false;
      for(int yy = 1; yy <= sgfSize.height(); ++yy) {
        if(null != Fingerprints.getColor(image, sgfSize, xx, yy)) {
          isFind = true;
          break;
        }
      }
      if(isFind) {
        break;
      }
      // x takes the empty column's own index, not xx - 1, which is why one blank line is kept.
      x = xx;
    }

    // Same trim applied to rows from the bottom edge; the view always starts at (1,1), so only the
    // right and bottom sides shrink.
    int y = sgfSize.height();
    for(int yy = y; 2 <= yy; --yy) {
      boolean isFind = false;
      for(int xx = 1; xx <= sgfSize.width(); ++xx) {
        if(null != Fingerprints.getColor(image, sgfSize, xx, yy)) {
          isFind = true;
          break;
        }
      }
      if(isFind) {
        break;
      }
      y = yy;
    }

    result.set(SgfPoint.create(sgfSize, 1, 1), SgfPoint.create(sgfSize, x, y));

    return result;
  }

  /**
   * マッチする指紋を返します。SearchFileConditionの指紋から対象となる指紋に最も類似している指紋を返します。
   * @param image 指紋データです。
   * @param condition 指紋配列と非石部分の指紋配列です。
   * @return マッチした指紋と非石部分の指紋です。<br/>
   *         index=0 マッチした指紋です。<br/>
   *         index=1 マッチした非石部分の領域です。<br/>
   */
  private byte[][] getMatchFingerprint(byte[] image, SearchFileCondition condition) {
    int matchIndex = 0;
    int min = Integer.MAX_VALUE;
    byte[][] fingerprint = condition.getFingerprint();
    byte[][] nonStoneAreaList = condition.getNonTargetAreas();
    // The lowest similarity value wins, and on a tie the earlier index is kept. The condition
    // needs at least one fingerprint, and getNonTargetAreas must be at least as long as getFingerprint.
    for(int i = 0 ; i < fingerprint.length; ++i) {
      int value = Fingerprints.similarity(nonStoneAreaList[i], fingerprint[i], image);
      if(value < min) {
        min = value;
        matchIndex = i;
      }
    }
    // Both rows get image.length bytes, so arraycopy requires the chosen fingerprint and area
    // arrays to be at least that long.
    byte[][] result = new byte[2][image.length];
    System.arraycopy(fingerprint[matchIndex], 0, result[0], 0, result[0].length);
    System.arraycopy(nonStoneAreaList[matchIndex], 0, result[1], 0, result[1].length);

    return result;
  }

  /**
   * ヒットした位置を計算します。同じ位置に同じ色の石がある場合に該当します。
   * @param image 指紋データです。
   * @param fingerprint マッチした指紋と非石部分の領域です。
   * @return ヒットした位置のビットを立てた結果を返します。
   */
  private byte[] calcHitPoints(byte[] image, byte[][] fingerprint) {
    byte[] result = new byte[image.length];
    for(int i = 0; i < result.length; ++i) {
      // XNOR keeps the bits where the file and the matched fingerprint agree, and the area mask
      // limits them to the compared region.
      result[i] = (byte)(fingerprint[1][i] & ~(image[i] ^ fingerprint[0][i]));
    }

    return result;
  }

  /**
   * ミスした位置を計算します。同じ位置に違う色に石がある場合に該当します。
   * @param image 指紋データです。
   * @param fingerprint マッチした指紋と非石部分の領域です。
   * @return ミスした位置のビットを立てた結果を返します。
   */
  private byte[] calcMissPoints(byte[] image, byte[][] fingerprint) {
    byte[] result = new byte[image.length];
    for(int i = 0; i < result.length; ++i) {
      // XOR keeps the bits where the file and the matched fingerprint differ inside the area mask,
      // the exact complement of calcHitPoints within that mask.
      result[i] = (byte)(fingerprint[1][i] & (image[i] ^ fingerprint[0][i]));
    }

    return result;
  }

  /**
   * 指定した矩形内( {@code bounds} )に盤を描画します。
   * @param gc 描画に使用するGCです。
   * @param bounds 盤を描画する領域です。
   * @param fingerprint 表示する盤の指紋です。
   */
  public void paint(GC gc, Rectangle bounds, Fingerprint fingerprint) {
    // Integer division picks the largest square cell that fits both axes. For example, bounds of
    // 200x150 and a 19x19 view give min(10, 7) = 7 pixels, and the leftover space, (200 - 133) / 2
    // = 33 and (150 - 133) / 2 = 8, becomes the centering offset.
    SgfSize sgfSize = fingerprint.getSize();
    SgfRectangle viewArea = calcViewArea(sgfSize, fingerprint.getGameType().getIntValue(), fingerprint.getBytes());
    // 画面に収まる最小の石のサイズを計算する。
    int stoneSize = Math.min(bounds.width / viewArea.width(), bounds.height / viewArea.height());

    // 背景を塗る。
    drawBackGround(gc, bounds);

    // 石を描画するには小さすぎるので何もしない。
    if(stoneSize < 3) {
      // Only the background is left when cells would be under 3 pixels.
      return;
    }

    // 盤の描画を開始する座標を計算する。
    Point drawOrigin
      = new Point(bounds.x + (bounds.width - stoneSize * viewArea.width()) / 2, 
                  bounds.y + (bounds.height - stoneSize * viewArea.height()) / 2);

    SgfPoint start = viewArea.getStart();
    for(int y = start.y(); y <= viewArea.getEnd().y(); ++y) {
      for(int x = start.x(); x <= viewArea.getEnd().x(); ++x) {
        // 盤の座標から画面座標に変換する。
        SgfPoint p = SgfPoint.create(sgfSize, x, y);
        // The (x - 1) and (y - 1) offsets rely on the view area always starting at (1,1), as
        // calcViewArea sets it.
        Rectangle rect 
          = new Rectangle((x - 1) * stoneSize + drawOrigin.x, (y - 1) * stoneSize + drawOrigin.y, stoneSize, stoneSize);
        drawBlock(gc, rect, fingerprint, p);
      }
    }
  }

  /**
   * ボードの背景を描画します。
   *
   * @param gc GC
   * @param client 描画クライアント
   */
  protected void drawBackGround(GC gc, Rectangle client) {
    Color backColor = gc.getDevice().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
    gc.setBackground(backColor);
    gc.fillRectangle(client);
  }

  /**
   * 盤の一点を描画します。
   *
   * @param gc 描画対象
   * @param rect 描画対象の領域
   * @param fingerprint データ
   * @param p 座標
   */
  protected void drawBlock(GC gc, Rectangle rect, Fingerprint fingerprint, SgfPoint p) {
    // Painting order matters: each painter draws over the previous one, so board, then lines, then
    // stone, then overlays.
    boardPainter_.paint(gc, p, rect);
    ruledLinePainter_.paint(gc, p, rect);
    SgfColor color = Fingerprints.getColor(fingerprint.getBytes(), fingerprint.getSize(), p.x(), p.y());
    if(null != color) {
      StonePainterParameter parameter = new StonePainterParameter();
      setParameters(parameter, new Stone(color, p, null));
      stonePainter_.paintStone(gc, rect, parameter);
    }
    // A hit needs getValue to equal 3, so a point is marked only when both of those low bits
    // agree. A miss is marked as soon as any bit differs.
    if(null != hits_ && 3 == Fingerprints.getValue(hits_, p)) {
      hitPainter_.paint(gc, rect, false);
    }
    if(null != miss_ && 0 != Fingerprints.getValue(miss_, p)) {
      missPainter_.paint(gc, rect, false);
    }
  }

  /**
   * 石を描画するパラメーターを設定します。
   * @param parameter 設定するパラメーターです。
   * @param stone 対象となる石です。
   */
  private void setParameters(StonePainterParameter parameter, Stone stone) {
    parameter.setSgfColor(stone.getColor());
    // Fingerprint stones are static positions, so no last-move or transient styling applies.
    parameter.setLastMove(false);
    parameter.setTransient(false);
  }

}
