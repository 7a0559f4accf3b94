/*
 * Tracks one connected group of stones on a board of a fixed size: its stones, the points next to
 * them, and its life points. It records life points but does not judge whether the group lives.
 * Stones join one at a time through add(point, lifePoints), or whole groups merge through
 * add(group). remove(point) takes a stone out and splits what is left into new groups by tracing
 * from each remaining stone. The three sets are TreeSets, so they rely on the natural ordering of
 * SgfPoint.
 */
package org.cynovik.yukinoshita.model.board;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.cynovik.lang.NullArgumentException;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.BasicFormatter;

/**
 * 碁盤の石グループを表すクラスです。
 * <ul>
 *  <li>生存点を管理或いはチェックするが、死活は判断しない。</li>
 * </ul>
 */
public final class StoneGroupImpl
{
  /**
   * Board size that every added point must match; the copy constructor shares it rather than
   * copying it.
   */
  private final SgfSize size_;
  private final Set<SgfPoint> stones_;
  /**
   * Points next to the stones, filled in as stones are added and rebuilt in full by remove; only
   * isNeighbor reads it.
   */
  private final Set<SgfPoint> neighbors_;
  /**
   * An empty set here lets add accept any point, so a new group takes its first stone freely.
   */
  private final Set<SgfPoint> lifePoints_;

  /**
   * constructor.
   * @param size サイズ。
   */
  StoneGroupImpl(SgfSize size){
    assert size != null;
    size_ = size;
    stones_ = new TreeSet<>();
    neighbors_ = new TreeSet<>();
    lifePoints_ = new TreeSet<>();
  }

  /**
   * copy constructor.
   * @param src コピー元。
   */
  public StoneGroupImpl(StoneGroupImpl src){
    if (src == null) {throw new NullArgumentException();}
    size_ = src.size_;
    // Each set is copied, so later changes to the copy leave src untouched; the SgfPoint objects
    // themselves are shared.
    stones_ = new TreeSet<>(src.stones_);
    neighbors_ = new TreeSet<>(src.neighbors_);
    lifePoints_ = new TreeSet<>(src.lifePoints_);
  }

  /**
   * 石を追加します。
   * @param point 追加する石
   * @param lifePoints 追加される石の生存点
   * @return グループに連なっている石の場合、<b>true</b>
   */
  boolean add(SgfPoint point, Collection<SgfPoint> lifePoints){
    assert point != null && lifePoints != null;
    // This size check throws even when assertions are disabled.
    if (!size_.equals(point.size())) {throw new IllegalArgumentException("Bad size " + size_ + "!=" + point.size());}
    // A stone joins only if it fills one of this group's life points, or if the group has none
    // yet. For example, a group with life points {p, q} returns false for r and is left unchanged,
    // but accepts p.
    if (!lifePoints_.contains(point) && !lifePoints_.isEmpty()) {return false;}
    stones_.add(point);
    for (SgfPoint neighbor : point.neighbors()){
      if (!stones_.contains(neighbor)) {neighbors_.add(neighbor);}
    }
    // The filled point stops being a life point of the group.
    lifePoints_.remove(point);
    for (SgfPoint lp : lifePoints){
      // A given life point that is already a stone throws, but entries earlier in the loop have
      // already been added by then.
      if (stones_.contains(lp)) {throw new IllegalArgumentException(lp + " does not touch this group" + BasicFormatter.format(stones_));}
      lifePoints_.add(lp);
    }
    return true;
  }

  /**
   * グループを追加します。
   * <ul>
   *  <li>既に隣接チェックは済んでいる前提。</li>
   * </ul>
   * @param rightNeighbor 接するグループ
   */
  void add(StoneGroupImpl rightNeighbor){
    assert rightNeighbor != null;
    // Merges the other group's sets into this one; the other group itself is not changed.
    stones_.addAll(rightNeighbor.stones_);
    neighbors_.addAll(rightNeighbor.neighbors_);
    lifePoints_.addAll(rightNeighbor.lifePoints_);
    // Points that are now stones are dropped from the life points, such as a joining stone that
    // was a life point of both groups.
    for (SgfPoint point : stones_) {lifePoints_.remove(point);}
  }

  /**
   * 石を取ります。
   * <ul>
   *  <li>既に取り除くチェックは済んでいる前提。</li>
   * </ul>
   * @param point 取る石。
   * @return 石を取った事で分岐したグループの配列。石が残らない場合は石を取ったグループ自身。
   */
  StoneGroupImpl[] remove(SgfPoint point){
    assert point != null && stones_.contains(point);
    stones_.remove(point);
    // The emptied point becomes a life point of whatever stones remain.
    lifePoints_.add(point);
    // Each neighboring life point is kept only if it still touches a remaining stone; after taking
    // the end stone of a line, the empty point beyond it touches nothing and is dropped.
    for(SgfPoint neighbor : point.neighbors()){
      if (!lifePoints_.contains(neighbor)) {continue;}
      boolean isLiving = true;
      for(SgfPoint nn : neighbor.neighbors()){
        if (stones_.contains(nn)){
          isLiving = false;
          break;
        }
      }
      if (isLiving) {lifePoints_.remove(neighbor);}
    }
    // neighbors更新
    neighbors_.clear();
    for (SgfPoint stone : stones_){
      neighbors_.addAll(stone.neighbors());
    }
    // 分岐をチェック
    Set<StoneGroupImpl> groups = new HashSet<>();
    // Each stone not yet claimed by a traced group starts a new trace, so each connected part
    // becomes one group. Taking the middle stone of a line A-B-C yields two groups, {A} and {C}.
    for(SgfPoint stone : stones_){
      boolean isContained = false;
      for (StoneGroupImpl group : groups){
        if (group.stones_.contains(stone)){
          isContained = true;
          break;
        }
      }
      if (!isContained){
        StoneGroupImpl newGroup = new StoneGroupImpl(size_);
        newGroup.trace(stone, this);
        groups.add(newGroup);
      }
    }
    // With no stones left, this group itself is returned as the only element, emptied of neighbors
    // and life points.
    if (groups.isEmpty()){
      // 取ったグループが孤立した石を表す場合
      neighbors_.clear();
      lifePoints_.clear();
      groups.add(this);
    }
    // The order of the array comes from a HashSet and is not fixed.
    return groups.toArray(new StoneGroupImpl[groups.size()]);
  }

  /**
   * 位置を追跡してグループを再現します。
   * <ul>
   *  <li>指定した位置からグループを再現します。</li>
   * </ul>
   * @param start 開始点。
   * @param prevGroup 分離前のグループ。
   */
  private void trace(SgfPoint start, StoneGroupImpl prevGroup){
    // Depth-first flood fill over prevGroup's stones that copies the life points touching each
    // reached stone. The stones_ check stops revisits, and recursion depth grows with group size.
    stones_.add(start);
    for (SgfPoint neighbor : start.neighbors()){
      if (prevGroup.lifePoints_.contains(neighbor)) {lifePoints_.add(neighbor);}
      if (!stones_.contains(neighbor)){
        neighbors_.add(neighbor);
        if (prevGroup.stones_.contains(neighbor)) {trace(neighbor, prevGroup);}
      }
    }
  }

  /**
   * 生存点を追加します。
   * @param lp 生存点。
   */
  void addLifePoint(SgfPoint lp){
    assert lp != null;
    lifePoints_.add(lp);
  }

  /**
   * 生存点を削除します。
   * @param lp 削除する生存点。
   * @return グループの生存点が無くなった場合は<b>true</b>、それ以外<b>false</b>
   */
  boolean removeLifePoint(SgfPoint lp){
    assert lp != null;
    // Returns true only when this call emptied the set; a point that was not a life point gives
    // false even if no life points remain.
    if (lifePoints_.remove(lp)) {return lifePoints_.isEmpty();}
    return false;
  }

  /**
   * グループの石の一覧を返します。
   * @return グループの石の一覧
   */
  Set<SgfPoint> stones() {return Collections.unmodifiableSet(stones_);}

  /**
   * グループの石の数を返します。
   * @return グループの石の数。
   */
  int count(){return stones_.size();}

  /**
   * グループの生存点の数を返します。
   * @return グループの生存点の数。
   */
  int countLifePoint(){return lifePoints_.size();}

  /**
   * 指定した位置が石を含むかチェックします。
   * @param point チェックする位置。
   * @return 石を含むなら<b>true</b>、それ以外<b>false</b>
   */
  boolean contains(SgfPoint point){return stones_.contains(point);}

  /**
   * 指定した位置が隣接しているかチェックします。
   * @param point チェックする位置。
   * @return 隣接しているなら<b>true</b>、それ以外<b>false</b>
   */
  boolean isNeighbor(SgfPoint point){return neighbors_.contains(point);}

  /**
   * 指定した位置が自身の生存点かチェックします。
   * @param point チェックする位置。
   * @return 自身の生存点なら<b>true</b>、それ以外<b>false</b>
   */
  boolean isLifePoint(SgfPoint point){return lifePoints_.contains(point);}

}
