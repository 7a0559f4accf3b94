package org.cynovik.yukinoshita.model.board;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.sgf.util.Stone;

/**
 * Writes a board as text: one line per row, one (full-width) character per point.
 */
public class TextViewer
{
  /**
   * Grid characters of an empty point: [row kind][column kind], kind 0 = first, 1 = middle, 2 = last.
   */
  private static final String[] GRID_s_ = { "┌┬┐", "├┼┤", "└┴┘" };

  public TextViewer()
  {
  }

  public String[] write(IgoBoard board)
  {
    ArgumentChecker.throwIfNull(board);
    SgfSize size = board.size();
    String[] ret = new String[size.height()];
    for (int y = 1; y <= size.height(); y++) {
      StringBuilder sb = new StringBuilder(size.width());
      for (int x = 1; x <= size.width(); x++) {
        Stone stone = board.getStone(SgfPoint.create(size, x, y));
        if (stone == null) {
          sb.append(GRID_s_[kind(y, size.height())].charAt(kind(x, size.width())));
        } else {
          sb.append(getCharacter(SgfColor.BLACK.equals(stone.getColor()) ? SgfPointType.BLACK : SgfPointType.WHITE));
        }
      }
      ret[y - 1] = sb.toString();
    }
    return ret;
  }

  private static int kind(int i, int length)
  {
    return (i == 1) ? 0 : (i == length ? 2 : 1);
  }

  /**
   * @return the character of a black or white stone, else of an empty point
   */
  public String getCharacter(SgfPointType type)
  {
    if (SgfPointType.BLACK.equals(type)) {
      return "●";
    }
    if (SgfPointType.WHITE.equals(type)) {
      return "○";
    }
    return "┼";
  }
}
