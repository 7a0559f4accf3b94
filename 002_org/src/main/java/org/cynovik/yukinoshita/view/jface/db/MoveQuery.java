/*
 * Holds one move-string pattern for each rotation and mirror variant of a game, plus an offset in
 * moves. Strings of that kind let a search find a sequence in any orientation. setQuery builds the
 * patterns, getQuery trims each by the offset, and getAllQuery returns them untrimmed. Moves are
 * treated as two characters each, which is why offsets and lengths are halved or doubled.
 */
package org.cynovik.yukinoshita.view.jface.db;

import org.cynovik.lang.Strings;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.util.filter.RotationMirrorFilter;
import org.cynovik.sgf.util.filter.RotationMirrorFilters;

public class MoveQuery
{
  private String[] patterns_;

  private int offset_;

  private boolean isEnabled_;

  public MoveQuery()
  {
    patterns_ = Strings.EMPTY_ARRAY;
    offset_ = 0;
    isEnabled_ = false;
  }

  public boolean isEnabled()
  {
    return isEnabled_;
  }

  public void setEnabled(boolean flag)
  {
    isEnabled_ = flag;
  }

  public void setQuery(RootGameTree tree, int offset)
  {
    // Each variant filters a new RootGameTree built from the given tree, one entry per
    // RotationMirrorFilter value.
    RotationMirrorFilter[] filters = RotationMirrorFilter.values();

    patterns_ = new String[filters.length];
    for (int index = 0; index < filters.length; ++index) {
      RootGameTree filtered = new RootGameTree(tree);
      RotationMirrorFilters.doFilter(filtered, filters[index]);
      patterns_[index] = toProcedure(filtered);
    }
    offset_ = offset;
  }

  /**
   * Appends the black then the white move value of each node along the main sequence.
   */
  private String toProcedure(RootGameTree tree)
  {
    StringBuilder result = new StringBuilder();
    for (Node node : tree.getSequence()) {
      Property property = node.getProperty(SgfId.BLACK);
      if (property != null) {
        result.append(property.getString());
      }
      property = node.getProperty(SgfId.WHITE);
      if (property != null) {
        result.append(property.getString());
      }
    }
    return result.toString();
  }

  public String[] getQuery()
  {
    String[] result = new String[patterns_.length];
    for (int index = 0; index < result.length; ++index) {
      // The offset counts moves, each two characters, so offset 3 drops the first 6 characters. A
      // pattern shorter than that becomes "", and one exactly that long becomes "" through
      // substring.
      if (patterns_[index].length() < offset_ * 2) {
        result[index] = "";
      }
      else {
        result[index] = patterns_[index].substring(offset_ * 2);
      }
    }

    return result;
  }

  public String[] getAllQuery()
  {
    String[] result = new String[patterns_.length];
    System.arraycopy(patterns_, 0, result, 0, result.length);
    return result;
  }

  /**
   * The length in moves is read from the first pattern, and it is 0 before setQuery has run.
   */
  public int getLength()
  {
    if (patterns_.length == 0) {
      return 0;
    }
    return patterns_[0].length() / 2;
  }

  public int getOffset()
  {
    return offset_;
  }
}
