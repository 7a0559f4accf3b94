/*
 * Draws a board thumbnail for one searched file and overlays which points agree or disagree with
 * the current search condition. paint rebuilds the per-point hit and miss arrays in hits_ and
 * miss_, then hands off to the inherited painter. That painter calls drawBlock for each point, and
 * drawBlock reads those two arrays. The arrays must therefore be computed before the inherited
 * paint starts. A board whose size differs from the condition's size gets no overlay.
 */
package org.cynovik.yukinoshita.view.jface.db;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.Fingerprint;
import org.cynovik.sgf.util.Fingerprints;
import org.cynovik.yukinoshita.model.db.SearchFileCondition;
import org.cynovik.yukinoshita.model.db.SearchedFile;

public class FingerprintMatchingPainter extends FingerprintPainter {
  private final HitMissPainter hitPainter_ = new HitMissPainter(new RGB(0, 0, 255));
  private final HitMissPainter missPainter_ = new HitMissPainter(new RGB(255, 0, 0));
  /**
   * Per-point hit bits from the latest paint call; drawBlock reads it through
   * Fingerprints.getValue.
   */
  private byte[] hits_;
  private byte[] miss_;

  /**
   * The condition's target and mask are built for the condition's board size, so they are compared
   * only when the file has the same dimensions.
   */
  public void paint(GC gc, Rectangle client, SearchedFile sf, SearchFileCondition cond) {
    GameType gt = GameType.valueOf(sf.getGameType());
    SgfSize size = SgfSize.create(sf.getWidth(), sf.getHeight());
    byte[] fp = sf.getFingerprint();
    if (size.equals(cond.getSgfSize())) {
      byte[][] match = getMatchFingerprint(fp, cond, gt);
      hits_ = calcHitPoints(fp, match);
      miss_ = calcMissPoints(fp, match);
    } else {
      // For a different size, both arrays point to one all-zero buffer, so drawBlock finds no hit
      // (value 3) and no miss (non-zero) anywhere.
      hits_ = new byte[fp.length];
      miss_ = hits_;
    }
    Fingerprint fingerprint = new Fingerprint(size, gt);
    fingerprint.setBytes(fp);
    paint(gc, client, fingerprint);
  }


  /**
   * A condition in neither query mode yields an all-zero target and mask, which makes every hit
   * and miss bit zero.
   */
  private byte[][] getMatchFingerprint(byte[] fingerprint, SearchFileCondition cond, GameType type) {
    if (cond.isFingerprintQueryMode()) {
      return getFingerprintMatch(fingerprint, cond);
    } else if (cond.isMoveQueryMode()) {
      return getMoveMatch(fingerprint, cond, type);
    }
    return new byte[2][fingerprint.length];
  }

  private byte[][] getFingerprintMatch(byte[] fingerprint, SearchFileCondition cond) {
    byte[][] target = cond.getFingerprint();
    byte[][] mask = cond.getNonTargetAreas();
    return getMatch(fingerprint, target, mask);
  }

  /**
   * Each move string becomes two candidate targets, one assuming Black moved first and one
   * assuming White did, and both share one mask. Characters are read in pairs. Pairs at offsets 0,
   * 4, 8 and so on get value 1 in the black-first target and 2 in the white-first target; the
   * other pairs get the reverse. For "aabb", "aa" is 1/2 and "bb" is 2/1. A pair that does not
   * parse is skipped entirely.
   */
  private byte[][] getMoveMatch(byte[] fingerprint, SearchFileCondition cond, GameType type) {
    String[] moves = cond.getMoveAllQuery();
    byte[][] t = new byte[moves.length * 2][];
    byte[][] mask = new byte[t.length][];
    int idx = 0;
    SgfSize size = cond.getSgfSize();
    for (String move : moves) {
      Fingerprint blackfp = new Fingerprint(size, type);
      Fingerprint whitefp = new Fingerprint(size, type);
      Fingerprint maskfp = new Fingerprint(size, type);
      Set<SgfPoint> blackPoint = new HashSet<SgfPoint>();
      Set<SgfPoint> whitePoint = new HashSet<SgfPoint>();
      Set<SgfPoint> blackPoint2 = new HashSet<SgfPoint>();
      Set<SgfPoint> whitePoint2 = new HashSet<SgfPoint>();
      Set<SgfPoint> maskPoint = new HashSet<SgfPoint>();
      for (int i = 0; i < move.length(); i += 2) {
        SgfPoint p = SgfPoint.parseMoveQuietly(size, move.substring(i, i + 2));
        if (p != null) {
          if (i % 4 == 0) {
            blackPoint.add(p);
            whitePoint2.add(p);
          } else {
            blackPoint2.add(p);
            whitePoint.add(p);
          }
          maskPoint.add(p);
        }
      }
      blackfp.setStone(blackPoint, (byte) 1);
      blackfp.setStone(whitePoint, (byte) 2);
      whitefp.setStone(blackPoint2, (byte) 1);
      whitefp.setStone(whitePoint2, (byte) 2);
      // Value 3 sets both mask bits for a stone point, so that point is compared in both bit
      // positions.
      maskfp.setStone(maskPoint, (byte) 3);

      t[idx] = blackfp.getBytes();
      t[idx + 1] = whitefp.getBytes();
      mask[idx] = maskfp.getBytes();
      mask[idx + 1] = maskfp.getBytes();
      idx += 2;
    }
    return getMatch(fingerprint, t, mask);
  }

  /**
   * similarityが最小となる候補を特定し、その内容を重ね合わせる。
   *
   * @param fingerprint テスト対象。
   * @param target 検索内容。
   * @param mask マスク。
   * @return 候補の石ビットとマスクビットの2次元データ。
   */
  private byte[][] getMatch(byte[] fingerprint, byte[][] target, byte[][] mask) {
    // Lower similarity counts as better here. Every candidate tied at the minimum is kept and
    // OR-merged, so similarities [3, 1, 1] merge candidates 1 and 2. With no candidates the result
    // stays all zero.
    List<Integer> bestIdx = new ArrayList<Integer>();
    int best = Integer.MAX_VALUE;
    for (int i = 0; i < target.length; i++) {
      int similarity = Fingerprints.similarity(mask[i], target[i], fingerprint);
      if (similarity < best) {
        best = similarity;
        bestIdx.clear();
        bestIdx.add(i);
      } else if (similarity == best) {
        bestIdx.add(i);
      }
    }
    byte[][] match = new byte[2][fingerprint.length];
    for (int idx : bestIdx) {
      for (int i = 0; i < fingerprint.length; i++) {
        match[0][i] |= target[idx][i];
        match[1][i] |= mask[idx][i];
      }
    }
    return match;
  }

  private byte[] calcHitPoints(byte[] fingerprint, byte[][] match) {
    byte[] hits = new byte[fingerprint.length];
    for (int i = 0; i < hits.length; i++) {
      // A bit is a hit when the mask selects it and the file's bit equals the target's bit,
      // because the XOR is zero where they agree.
      hits[i] = (byte) (match[1][i] & ~(fingerprint[i] ^ match[0][i]));
    }
    return hits;
  }

  private byte[] calcMissPoints(byte[] fingerprint, byte[][] match) {
    byte[] hits = new byte[fingerprint.length];
    for (int i = 0; i < hits.length; i++) {
      // This is the complement of calcHitPoints inside the mask: the bit is selected and the
      // file's bit differs from the target's.
      hits[i] = (byte) (match[1][i] & (fingerprint[i] ^ match[0][i]));
    }
    return hits;
  }

  /**
   * ボードの背景を描画します。
   *
   * @param gc GC
   * @param client 描画クライアント
   */
  @Override
  protected void drawBackGround(GC gc, Rectangle client) {
    ArgumentChecker.throwIfNull(gc, client);
    gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
    gc.fillRectangle(client);
  }

  /**
   * 盤の一点を描画します。<br>
   * 基本の盤面にプラスでヒット・ミスを描画します。
   *
   * @param g 描画対象
   * @param client 描画対象の領域
   * @param fingerprint データ
   * @param pt 座標
   */
  @Override
  protected void drawBlock(GC g, Rectangle client, Fingerprint fingerprint, SgfPoint pt) {
    super.drawBlock(g, client, fingerprint, pt);
    // A hit is drawn only when both bits of the point matched; a miss is drawn if either bit
    // differed. The two markers can therefore both appear on one point.
    if (3 == Fingerprints.getValue(hits_, pt)) {
      hitPainter_.paint(g, client, false);
    }
    if (0 != Fingerprints.getValue(miss_, pt)) {
      missPainter_.paint(g, client, false);
    }
  }
}
