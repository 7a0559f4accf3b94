/*
 * Holds one fingerprint search condition: the board size, fingerprints computed from a game tree,
 * a non-target-area mask and a similarity value, plus an enabled flag. The constructor fills it
 * with an empty default-size game whose every point is marked, and setCondition replaces the
 * tree-derived fields.
 */
package org.cynovik.yukinoshita.view.jface.db;

import java.util.HashSet;
import java.util.Set;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.type.Handicap;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.Fingerprints;
import org.cynovik.sgf.util.RootGameTreeFactory;

public class FingerprintQuery {
  /**
   * The flag starts true and is only read in createCondition.
   */
  private boolean enableInverse_ = true;
  private SgfSize sgfSize_;
  private byte[][] nonTargetAreas_;
  private byte[][] fingerprints_;
  private int similarity_;
  private boolean isEnabled_;

  /**
   * Handicap 0 gives an empty board, and passing every point of the default size as the set fills
   * the whole mask.
   */
  public FingerprintQuery() {
    RootGameTree gametree = RootGameTreeFactory.createGame(SgfSize.DEFAULT, new Handicap(0));
    Set<SgfPoint> s = new HashSet<SgfPoint>(SgfSize.DEFAULT.all());
    createCondition(gametree, s);
    similarity_ = 0;
  }

  public void setCondition(RootGameTree gametree, Set<SgfPoint> nonTargetAreas, int similarity) {
    ArgumentChecker.throwIfNull(gametree, nonTargetAreas);
    similarity_ = similarity;
    createCondition(gametree, nonTargetAreas);
  }

  /**
   * The mask fingerprint is computed with sgfSize_ from the tree, so the mask's size always
   * matches the size of the fingerprints.
   */
  private void createCondition(RootGameTree gametree, Set<SgfPoint> nonTargetAreas) {
    sgfSize_ = gametree.getSize();
    fingerprints_ = Fingerprints.calcAllFingerprint(gametree);
    // Points in nonTargetAreas get value 3 and all others get 0.
    nonTargetAreas_ = Fingerprints.calcAllFingerprint(sgfSize_, nonTargetAreas, (byte) 0, (byte) 3);
    if (!enableInverse_) {
      return;
    }
  }

  public boolean isEnabled() {
    return isEnabled_;
  }

  public void setEnabled(boolean enabled) {
    isEnabled_ = enabled;
  }

  public byte[][] getFingerprints() {
    return fingerprints_;
  }

  public byte[][] getNonTargetAreas() {
    return nonTargetAreas_;
  }

  public SgfSize getSgfSize() {
    return sgfSize_;
  }

  public int getSimilarity() {
    return similarity_;
  }
}
