package org.cynovik.yukinoshita.model.board;

import java.util.ArrayList;
import java.util.List;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.sgf.util.Stone;

/**
 * The board that a node list moves forward and backward with the moves of its nodes.
 */
public class MarkupIgoBoard extends IgoBoard
{
  public MarkupIgoBoard(SgfSize size)
  {
    super(size);
  }

  /**
   * Plays the move: the stone is set and the opponent groups left without a liberty are taken off
   * and recorded as captured. A suicide stays on the board (see {@link #validate()}). A pass changes
   * nothing.
   * @param move the move
   * @return the captured stones
   */
  public Stone[] moveStone(Stone move)
  {
    ArgumentChecker.throwIfNull(move);
    SgfPoint point = move.getPoint();
    List<Stone> ret = new ArrayList<Stone>();
    if (point == null || !SgfPointType.IN.equals(point.condition())) {
      return new Stone[0];
    }
    setStone(move);
    for (SgfPoint n : point.neighbors()) {
      Stone s = getStone(n);
      if (s != null && !s.getColor().equals(move.getColor()) && lifePoint(n) == 0) {
        for (SgfPoint p : new ArrayList<SgfPoint>(groups_.get(n).stones())) {
          ret.add(getStone(p));
          removeStone(p);
        }
      }
    }
    captured_.addAll(ret);
    return ret.toArray(new Stone[ret.size()]);
  }

  /**
   * Drops the stones from the captured record, when a move is taken back. The stones themselves
   * are put back on the board by the caller.
   * @param stones the stones captured by that move
   */
  public void removeCaptured(List<Stone> stones)
  {
    ArgumentChecker.throwIfNull(stones);
    for (Stone s : stones) {
      captured_.remove(s);
    }
  }
}
