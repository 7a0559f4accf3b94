package org.cynovik.yukinoshita.model.board;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.Stone;

/**
 * Read-only view of a board position.
 */
public interface IgoBoardView
{
  /**
   * @return the stone on the point, or null when the point is empty
   */
  public Stone getStone(SgfPoint point);

  /**
   * Tells whether color may not play on the point: the point is occupied, the move is a suicide,
   * or it retakes a ko (lastMove took exactly one stone, lastCaptured, on this point, and this move
   * would take back only the lastMove stone).
   */
  public boolean isForbiddenMove(SgfPoint point, SgfColor color, SgfPoint lastMove, Stone[] lastCaptured);

  public SgfSize size();

  /**
   * @return the points holding stones of the color
   */
  public Set<SgfPoint> position(SgfColor color);

  /**
   * @return the number of liberties of the group on the point, 0 for an empty point
   */
  public int lifePoint(SgfPoint point);

  /**
   * @return every captured stone of both colors
   */
  public Stone[] getCaptured();

  /**
   * @return the captured stones of the color
   */
  public List<Stone> getCaptured(SgfColor color);

  /**
   * @return the points where this board differs from the other, with the color on this board
   *         (null for empty)
   */
  public Map<SgfPoint, SgfColor> diff(IgoBoard other);
}
