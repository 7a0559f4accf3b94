package org.cynovik.yukinoshita.model.board;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.sgf.util.Stone;

/**
 * Stones on a board, kept in groups with their liberties ({@link StoneGroupImpl}), and the record
 * of captured stones.
 * <ul>
 *  <li>Points that are not on the board (a pass) are ignored.</li>
 *  <li>Setting stones never captures; see {@link MarkupIgoBoard#moveStone(Stone)}.</li>
 * </ul>
 */
public class IgoBoard implements IgoBoardView
{
  private SgfSize size_;
  private final Map<SgfPoint, Stone> stones_;
  final Map<SgfPoint, StoneGroupImpl> groups_;
  final List<Stone> captured_;

  public IgoBoard(SgfSize size)
  {
    ArgumentChecker.throwIfNull(size);
    size_ = size;
    stones_ = new HashMap<SgfPoint, Stone>();
    groups_ = new HashMap<SgfPoint, StoneGroupImpl>();
    captured_ = new ArrayList<Stone>();
  }

  /**
   * Changes the size; a new size empties the board and the captured record.
   */
  public void setSize(SgfSize size)
  {
    ArgumentChecker.throwIfNull(size);
    if (size.equals(size_)) {
      return;
    }
    size_ = size;
    stones_.clear();
    groups_.clear();
    captured_.clear();
  }

  public SgfSize size()
  {
    return size_;
  }

  public Stone getStone(SgfPoint point)
  {
    return stones_.get(point);
  }

  /**
   * Puts the stone on its point, replacing a stone already there, and joins it to the groups of
   * its color around it.
   */
  public void setStone(Stone stone)
  {
    ArgumentChecker.throwIfNull(stone);
    SgfPoint point = stone.getPoint();
    if (!isOnBoard(point)) {
      return;
    }
    removeStone(point);
    stones_.put(point, stone);
    Set<SgfPoint> empties = new HashSet<SgfPoint>();
    for (SgfPoint n : point.neighbors()) {
      if (!stones_.containsKey(n)) {
        empties.add(n);
      }
    }
    StoneGroupImpl group = new StoneGroupImpl(size_);
    group.add(point, empties);
    groups_.put(point, group);
    for (SgfPoint n : point.neighbors()) {
      Stone s = stones_.get(n);
      if (s == null) {
        continue;
      }
      StoneGroupImpl ng = groups_.get(n);
      if (!s.getColor().equals(stone.getColor())) {
        ng.removeLifePoint(point);
      } else if (ng != group) {
        group.add(ng);
        for (SgfPoint p : ng.stones()) {
          groups_.put(p, group);
        }
      }
    }
  }

  /**
   * Takes the stone off its point; the point becomes a liberty of the groups around it.
   * @return the color of the removed stone, or null if the point was empty
   */
  public SgfColor removeStone(SgfPoint point)
  {
    Stone stone = stones_.remove(point);
    if (stone == null) {
      return null;
    }
    for (StoneGroupImpl part : groups_.remove(point).remove(point)) {
      for (SgfPoint p : part.stones()) {
        groups_.put(p, part);
      }
    }
    for (SgfPoint n : point.neighbors()) {
      Stone s = stones_.get(n);
      if (s != null && !s.getColor().equals(stone.getColor())) {
        groups_.get(n).addLifePoint(point);
      }
    }
    return stone.getColor();
  }

  /**
   * Replaces the captured record.
   */
  public void setCaptured(Stone[] captured)
  {
    ArgumentChecker.throwIfNull((Object)captured);
    captured_.clear();
    Collections.addAll(captured_, captured);
  }

  public Stone[] getCaptured()
  {
    return captured_.toArray(new Stone[captured_.size()]);
  }

  public List<Stone> getCaptured(SgfColor color)
  {
    List<Stone> ret = new ArrayList<Stone>();
    for (Stone s : captured_) {
      if (s.getColor().equals(color)) {
        ret.add(s);
      }
    }
    return ret;
  }

  public Set<SgfPoint> position(SgfColor color)
  {
    Set<SgfPoint> ret = new TreeSet<SgfPoint>();
    for (Stone s : stones_.values()) {
      if (s.getColor().equals(color)) {
        ret.add(s.getPoint());
      }
    }
    return ret;
  }

  public int lifePoint(SgfPoint point)
  {
    StoneGroupImpl group = groups_.get(point);
    return group == null ? 0 : group.countLifePoint();
  }

  /**
   * @return the points of the stones whose group has no liberty (e.g. after setup stones)
   */
  public Set<SgfPoint> validate()
  {
    Set<SgfPoint> ret = new TreeSet<SgfPoint>();
    for (Map.Entry<SgfPoint, StoneGroupImpl> e : groups_.entrySet()) {
      if (e.getValue().countLifePoint() == 0) {
        ret.add(e.getKey());
      }
    }
    return ret;
  }

  public boolean isForbiddenMove(SgfPoint point, SgfColor color, SgfPoint lastMove, Stone[] lastCaptured)
  {
    ArgumentChecker.throwIfNull(point, color);
    if (!isOnBoard(point)) {
      return false;
    }
    if (stones_.containsKey(point)) {
      return true;
    }
    Set<SgfPoint> taken = findCaptured(point, color);
    if (taken.isEmpty()) {
      // Not a suicide while the stone keeps a liberty of its own or through a friendly group.
      for (SgfPoint n : point.neighbors()) {
        Stone s = stones_.get(n);
        if (s == null || (s.getColor().equals(color) && groups_.get(n).countLifePoint() > 1)) {
          return false;
        }
      }
      return true;
    }
    return taken.size() == 1 && taken.contains(lastMove) && lastCaptured != null
        && lastCaptured.length == 1 && point.equals(lastCaptured[0].getPoint());
  }

  /**
   * @return the points of the opponent stones that a color move on the point would capture
   */
  Set<SgfPoint> findCaptured(SgfPoint point, SgfColor color)
  {
    Set<SgfPoint> ret = new HashSet<SgfPoint>();
    for (SgfPoint n : point.neighbors()) {
      Stone s = stones_.get(n);
      if (s == null || s.getColor().equals(color)) {
        continue;
      }
      StoneGroupImpl group = groups_.get(n);
      if (group.countLifePoint() == 1 && group.isLifePoint(point)) {
        ret.addAll(group.stones());
      }
    }
    return ret;
  }

  public Map<SgfPoint, SgfColor> diff(IgoBoard other)
  {
    ArgumentChecker.throwIfNull(other);
    Map<SgfPoint, SgfColor> ret = new HashMap<SgfPoint, SgfColor>();
    for (Stone s : stones_.values()) {
      Stone o = other.stones_.get(s.getPoint());
      if (o == null || !o.getColor().equals(s.getColor())) {
        ret.put(s.getPoint(), s.getColor());
      }
    }
    for (SgfPoint p : other.stones_.keySet()) {
      if (!stones_.containsKey(p)) {
        ret.put(p, null);
      }
    }
    return ret;
  }

  private boolean isOnBoard(SgfPoint point)
  {
    return point != null && SgfPointType.IN.equals(point.condition());
  }
}
