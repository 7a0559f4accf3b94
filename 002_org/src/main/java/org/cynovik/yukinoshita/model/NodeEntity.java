/*
 * Wraps one SGF node of a node list and records what that node does to the board, so a
 * MarkupIgoBoard can be stepped forward and back through the list. forwardUpdate applies the
 * node's setup stones, cleared points and move to the board, storing the touched points in
 * inheritPointMap_ and the captures in capturedStones_. backwardUpdate reads those records to
 * reverse the same changes. The previous_ link chains entities so move numbers, time spent and
 * inherited markers are derived from earlier nodes. The owning NodeListEditor drives the updates
 * and answers position and board queries.
 */
package org.cynovik.yukinoshita.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfReal;
import org.cynovik.sgf.type.TimeLapsed;
import org.cynovik.sgf.util.Stone;
import org.cynovik.yukinoshita.model.board.IgoBoard;
import org.cynovik.yukinoshita.model.board.InheritableMarker;
import org.cynovik.yukinoshita.model.board.MarkupIgoBoard;

public final class NodeEntity
{
  /**
   * previous_ is assigned before composeMove runs because the move number and time calculation
   * walk back through that chain.
   */
  public NodeEntity(Node node, GameTree gameTree, NodeListEditor nle, NodeEntity previous)
  {
    this.inheritPointMap_ = new HashMap<String, SgfPoint[]>();
    ArgumentChecker.throwIfNull(node, gameTree, nle);
    this.node_ = node;
    this.nodeTree_ = new NodeTree(this.node_, gameTree);
    
    this.nodeList_ = nle;
    this.previous_ = previous;
    this.nodeView_ = null;
    
    // Every key is seeded with an empty array so backwardUpdate never reads null for a node that
    // has not been forward-updated.
    this.inheritPointMap_.put(APPEND_SETUP_BLACK, SgfPoint.EMPTY_ARRAY);
    this.inheritPointMap_.put(REMOVE_SETUP_BLACK, SgfPoint.EMPTY_ARRAY);
    this.inheritPointMap_.put(APPEND_SETUP_WHITE, SgfPoint.EMPTY_ARRAY);
    this.inheritPointMap_.put(REMOVE_SETUP_WHITE, SgfPoint.EMPTY_ARRAY);
    for (SgfId id : PropertyType.INHERIT.getSgfTypeSet())
    {
      this.inheritPointMap_.put(PRE_APPENDED + id.id(), SgfPoint.EMPTY_ARRAY);
      this.inheritPointMap_.put(PRE_REMOVED + id.id(), SgfPoint.EMPTY_ARRAY);
    }
    int vsize = this.nodeTree_.getVariationSize();
    // The index is 0 when the node has variations and NO_VARIATION when it has none, matching what
    // getSelectedVariationIndex accepts.
    this.selectedVariationIndex_ = (vsize == 0 ? NO_VARIATION : 0);
    
    this.inheritableDecoration_ = new InheritableMarker();
    this.move_ = Stone.NULL_STONE;
    
    composeMove();
    
    this.capturedStones_ = new ArrayList<Stone>(0);
    this.invalidPoints_ = new HashSet<SgfPoint>(1);
  }
  
  /**
   * With variations the range is 0 to size-1; without them only NO_VARIATION is allowed. For
   * example, with 3 variations, i=3 throws, and with none, i=0 throws.
   */
  public void setSelectedVariationIndex(int i)
  {
    int vsize = this.nodeTree_.getVariationSize();
    if ((0 < vsize) && ((i < 0) || (this.nodeTree_.getVariationSize() <= i))) {
      throw new IndexOutOfBoundsException();
    }
    if ((vsize == 0) && (i != NO_VARIATION)) {
      throw new IndexOutOfBoundsException();
    }
    this.selectedVariationIndex_ = i;
  }
  
  void setPrevious(NodeEntity previous)
  {
    this.previous_ = previous;
  }
  
  /**
   * Setup stones go on before the move so captures are computed against the set-up position.
   * Validation and decoration run last so they see the finished board.
   */
  void forwardUpdate(NodeEntity previous, MarkupIgoBoard mib)
  {
    this.previous_ = previous;
    
    updateVariationIndex();
    
    setStones(SgfColor.BLACK, mib);
    setStones(SgfColor.WHITE, mib);
    
    setEmpties(mib);
    
    moveStone(mib);
    
    // The set is cleared first so it holds only the problems of the current board, not those left
    // from an earlier pass.
    this.invalidPoints_.clear();
    
    this.invalidPoints_.addAll(mib.validate());
    
    updateInheritedDecoration();
  }
  
  /**
   * Undoes forwardUpdate: stones this node added are lifted, stones it cleared are put back, then
   * the played stone is removed and its captures are restored. previous_ is left unchanged.
   */
  void backwardUpdate(MarkupIgoBoard mib)
  {
    updateVariationIndex();
    for (SgfPoint pt : this.inheritPointMap_.get(APPEND_SETUP_BLACK)) {
      mib.removeStone(pt);
    }
    for (SgfPoint pt : this.inheritPointMap_.get(APPEND_SETUP_WHITE)) {
      mib.removeStone(pt);
    }
    for (SgfPoint pt : this.inheritPointMap_.get(REMOVE_SETUP_BLACK)) {
      mib.setStone(new Stone(SgfColor.BLACK, pt, null));
    }
    for (SgfPoint pt : this.inheritPointMap_.get(REMOVE_SETUP_WHITE)) {
      mib.setStone(new Stone(SgfColor.WHITE, pt, null));
    }
    if (this.move_.isValid())
    {
      mib.removeStone(this.move_.getPoint());
      for (Stone cc : this.capturedStones_) {
        mib.setStone(cc);
      }
      mib.removeCaptured(this.capturedStones_);
    }
  }
  
  /**
   * Clamps a stale index after variations change. With 2 variations, index 5 becomes 0; with no
   * variations, any index becomes NO_VARIATION.
   */
  public void updateVariationIndex()
  {
    int vsize = this.nodeTree_.getVariationSize();
    if (vsize == 0) {
      this.selectedVariationIndex_ = NO_VARIATION;
    } else if ((vsize <= this.selectedVariationIndex_) || 
      (this.selectedVariationIndex_ == NO_VARIATION)) {
      this.selectedVariationIndex_ = 0;
    }
  }
  
  /**
   * Points are parsed using the list's board size. Each point is cleared before the stone is
   * placed, so a stone of either colour is replaced, and duplicate points collapse in the set. If
   * the property is absent, the method returns early and the map entry keeps its prior value.
   */
  private void setStones(SgfColor sgfColor, IgoBoard aib)
  {
    Property p = this.node_.getProperty(sgfColor.setupType());
    if (p == null) {
      return;
    }
    Set<SgfPoint> set = new HashSet<SgfPoint>();
    String[] items = p.getStrings();
    for (SgfPoint pt : SgfPoint.parse(this.nodeList_.getSize(), items))
    {
      set.add(pt);
      aib.removeStone(pt);
      aib.setStone(new Stone(sgfColor, pt, null));
    }
    if (set.isEmpty()) {
      this.inheritPointMap_.put(PRE_APPENDED + sgfColor.setupType().id(), SgfPoint.EMPTY_ARRAY);
    } else {
      this.inheritPointMap_.put(PRE_APPENDED + sgfColor.setupType().id(), (SgfPoint[])set.toArray(new SgfPoint[set.size()]));
    }
  }
  
  /**
   * Only points that actually held a stone are recorded, split by colour, so backwardUpdate
   * restores exactly those stones. Points that were already empty are dropped.
   */
  private void setEmpties(IgoBoard aib)
  {
    Property p = this.node_.getProperty(SgfId.ADD_EMPTY);
    if (p == null) {
      return;
    }
    Set<SgfPoint> black = new HashSet<SgfPoint>();
    Set<SgfPoint> white = new HashSet<SgfPoint>();
    
    String[] items = p.getStrings();
    for (SgfPoint pt : SgfPoint.parse(this.nodeList_.getSize(), items))
    {
      SgfColor t = aib.removeStone(pt);
      if (SgfColor.BLACK.equals(t)) {
        black.add(pt);
      } else if (SgfColor.WHITE.equals(t)) {
        white.add(pt);
      }
    }
    this.inheritPointMap_.put(REMOVE_SETUP_BLACK, black.isEmpty() ? SgfPoint.EMPTY_ARRAY : (SgfPoint[])black.toArray(new SgfPoint[black.size()]));
    
    this.inheritPointMap_.put(REMOVE_SETUP_WHITE, white.isEmpty() ? SgfPoint.EMPTY_ARRAY : (SgfPoint[])white.toArray(new SgfPoint[white.size()]));
  }
  
  /**
   * The move is recomputed because previous_ may have changed since construction. When there is no
   * valid move, the captured list is not touched.
   */
  private void moveStone(MarkupIgoBoard mib)
  {
    composeMove();
    if (!this.move_.isValid()) {
      return;
    }
    this.capturedStones_.clear();
    
    this.capturedStones_.addAll(Arrays.asList(mib.moveStone(this.move_)));
  }
  
  /**
   * Black is tried before White, and the first move that parses wins. If neither parses, move_
   * stays NULL_STONE.
   */
  private void composeMove()
  {
    this.move_ = Stone.NULL_STONE;
    for (SgfColor sgfColor : new SgfColor[] { SgfColor.BLACK, SgfColor.WHITE })
    {
      Property p = this.node_.getProperty(sgfColor.moveType());
      if (p != null)
      {
        SgfPoint pt = SgfPoint.parseMoveQuietly(this.nodeList_.getSize(), p.getString());
        if (pt != null)
        {
          Integer moveNumber = composeMoveNumber();
          Double timeLapsed = composeTimeLapsed(sgfColor);
          
          this.move_ = new Stone(sgfColor, pt, moveNumber, timeLapsed);
          return;
        }
      }
    }
  }
  
  /**
   * Continues the count from the nearest earlier valid move. For example, if that move is 41, the
   * result is 42; with no earlier move, or if its number is null, the result is 1. A parseable
   * set-move-number property overrides this; an unparseable one prints the error and keeps the
   * computed value.
   */
  private Integer composeMoveNumber()
  {
    Integer ret = Integer.valueOf(1);
    // Continue from the nearest preceding node that holds a valid move.
    NodeEntity ne = this.previous_;
    while (ne != null)
    {
      if (!ne.move_.isValid())
      {
        ne = ne.previous_;
        continue;
      }
      Integer i = ne.move_.getNumber();
      if (i != null) {
        ret = Integer.valueOf(i.intValue() + 1);
      }
      break;
    }
    Property p = this.node_.getProperty(SgfId.SET_MOVE_NUMBER);
    if (p != null) {
      try
      {
        ret = Integer.valueOf(p.getString());
      }
      catch (NumberFormatException e)
      {
        e.printStackTrace();
      }
    }
    return ret;
  }
  
  /**
   * A time-lapsed property is used directly if it parses. Otherwise the result is the previous
   * remaining time for this colour minus the current one, for example 300.0 - 270.5 = 29.5.
   * Without an earlier value, the time limit from the nearest game-info node is used instead.
   * Missing, unparseable or negative values give null.
   */
  private Double composeTimeLapsed(SgfColor sgfColor)
  {
    Property p = this.node_.getProperty(SgfId.TIME_LAPSED);
    if (p != null)
    {
      TimeLapsed tl = TimeLapsed.parseQuietly(p.getString());
      if (tl != null) {
        return new Double(tl.getTimeLapsed());
      }
    }
    p = this.node_.getProperty(sgfColor.timeType());
    if (null == p) {
      return null;
    }
    SgfReal r = SgfReal.parseQuietly(p.getString());
    if (null == r) {
      return null;
    }
    SgfReal pr = null;
    // The loop stops at the first earlier node that has the property even if its value fails to
    // parse; pr then stays null and the time-limit fallback applies.
    for (NodeEntity ne = this.previous_; ne != null; ne = ne.previous_)
    {
      p = ne.node_.getProperty(sgfColor.timeType());
      if (p != null)
      {
        pr = SgfReal.parseQuietly(p.getString());
        break;
      }
    }
    if (null == pr)
    {
      NodeEntity nt = findAbove(PropertyType.GAME_INFO);
      if (null == nt) {
        return null;
      }
      p = nt.node_.getProperty(SgfId.TIMELIMIT);
      if (null == p) {
        return null;
      }
      pr = SgfReal.parseQuietly(p.getString());
      if (null == pr) {
        return null;
      }
    }
    double timeLapsed = pr.getReal() - r.getReal();
    if (timeLapsed < 0.0D) {
      return null;
    }
    return new Double(timeLapsed);
  }
  
  /**
   * Markers are first copied from the predecessor, then this node's properties are layered on top.
   * The first node starts from a cleared marker set.
   */
  private void updateInheritedDecoration()
  {
    if (this.previous_ == null) {
      this.inheritableDecoration_.clear();
    } else {
      this.inheritableDecoration_.set(this.previous_.inheritableDecoration_);
    }
    for (Property p : this.node_.getProperties()) {
      this.inheritableDecoration_.set(p);
    }
  }
  
  public NodeEntity getPrevious()
  {
    return this.previous_;
  }
  
  /**
   * Returns null when this is the last entry, or, with a warning, when the entity is not in the
   * list.
   */
  public NodeEntity getNext()
  {
    int pos = this.nodeList_.indexOf(this);
    if (pos == -1)
    {
      log_s_.log(LogLevel.WARN, "NodeEntity dosen't belong to NodeListEditor (BUG).");
      return null;
    }
    if (0 <= ++pos) {
      if (pos < this.nodeList_.size()) {
        return this.nodeList_.get(pos);
      }
    }
    return null;
  }
  
  public Node getNode()
  {
    return this.node_;
  }
  
  public NodeTree getNodeTree()
  {
    return this.nodeTree_;
  }
  
  /**
   * Throws when the stored index no longer fits the current variation count; updateVariationIndex
   * brings it back into range.
   */
  public int getSelectedVariationIndex()
  {
    int vsize = this.nodeTree_.getVariationSize();
    if ((((vsize == 0) && (this.selectedVariationIndex_ != NO_VARIATION)) || 
      (vsize <= this.selectedVariationIndex_)) || ((vsize != 0) && 
      (this.selectedVariationIndex_ == NO_VARIATION))) {
      throw new IllegalStateException("Variation miss match. Variation size: " + vsize + ", index:" + this.selectedVariationIndex_);
    }
    return this.selectedVariationIndex_;
  }
  
  /**
   * Returns the raw stored index without the consistency check.
   */
  int getUnmodifiedSelectVariationIndex()
  {
    return this.selectedVariationIndex_;
  }
  
  /**
   * If this entity has left the list, the board is built for the entry at the list's position,
   * clamped to the last index. An empty list gives null.
   */
  public IgoBoard getIgoBoard()
  {
    if (!this.nodeList_.contains(this))
    {
      if (this.nodeList_.size() == 0) {
        return null;
      }
      int pos = Math.min(this.nodeList_.getPositionIndex(), this.nodeList_.size() - 1);
      
      return this.nodeList_.updateIgoBoard(this.nodeList_.get(pos));
    }
    return this.nodeList_.updateIgoBoard(this);
  }
  
  public void update()
  {
    this.nodeList_.update(this);
  }
  
  public Stone getMove()
  {
    return this.move_;
  }
  
  /**
   * The board update is triggered first so the returned markers reflect the current chain.
   */
  public InheritableMarker getInheritableDecoration()
  {
    this.nodeList_.updateIgoBoard(this);
    return this.inheritableDecoration_;
  }
  
  public Stone[] getCaptured()
  {
    return (Stone[])this.capturedStones_.toArray(new Stone[this.capturedStones_.size()]);
  }
  
  /**
   * Returns captures not already in the predecessor's list, using a set difference that relies on
   * Stone's equals and hashCode.
   */
  public Stone[] getLastCaptured()
  {
    Set<Stone> capturedSet = new HashSet<Stone>(this.capturedStones_);
    NodeEntity pre = getPrevious();
    if (pre != null) {
      capturedSet.removeAll(pre.capturedStones_);
    }
    return (Stone[])capturedSet.toArray(new Stone[capturedSet.size()]);
  }
  
  /**
   * Each variation's first node is wrapped with this entity's predecessor, so sibling variations
   * continue move numbering from the same point.
   */
  public NodeEntity[] getVariations()
  {
    GameTree[] gt = this.nodeTree_.getVariation();
    NodeEntity[] nt = new NodeEntity[gt.length];
    for (int i = 0; i < nt.length; i++)
    {
      nt[i] = new NodeEntity(gt[i].getSequence().getFirst(), gt[i], this.nodeList_, this.previous_);
      
      nt[i].composeMove();
    }
    return nt;
  }
  
  public Set<SgfPoint> getInvalid()
  {
    return Collections.unmodifiableSet(this.invalidPoints_);
  }
  
  /**
   * The search includes this entity itself and returns null when no node up the chain holds the
   * property type.
   */
  public NodeEntity findAbove(PropertyType pt)
  {
    ArgumentChecker.throwIfNull(pt);
    NodeEntity ret = this;
    while (ret != null)
    {
      if (ret.getNode().contains(pt)) {
        break;
      }
      ret = ret.getPrevious();
    }
    return ret;
  }
  
  NodeList getNodeList()
  {
    return this.nodeList_;
  }
  
  /**
   * Created lazily on first request and cached afterwards.
   */
  NodeView getNodeView()
  {
    if (this.nodeView_ == null) {
      this.nodeView_ = new NodeView(this);
    }
    return this.nodeView_;
  }
  
  /**
   * First applies per-type rules. Move properties need a B or W in the node, root properties only
   * fit the root tree's first node, and setup properties are refused once the node holds a move.
   * Then the game type filters which properties are allowed.
   */
  public boolean appends(SgfId sgfId)
  {
    ArgumentChecker.throwIfNull(sgfId);
    switch (sgfId.propertyType())
    {
    case MOVE: 
      if ((null == this.node_.getProperty(SgfId.WHITE)) && 
        (null == this.node_.getProperty(SgfId.BLACK))) {
        return false;
      }
      break;
    case ROOT: 
      if (this.nodeTree_.getRootGameTree().getSequence().getFirst() != this.node_) {
        return false;
      }
      break;
    case SETUP: 
      if (this.node_.contains(PropertyType.MOVE)) {
        return false;
      }
      break;
    }
    GameType gt = this.nodeTree_.getRootGameTree().getGameType();
    switch (gt)
    {
    case GAME: 
      return true;
    case PROBLEM: 
      return idSet4Problem_s_.contains(sgfId);
    case DRILL: 
      return idSet4Drill_s_.contains(sgfId);
    }
    // An unknown game type fails the assertion when assertions are enabled; otherwise it is logged
    // and every id is allowed.
    assert false : ("Unknown GameType: " + gt);
    log_s_.log(LogLevel.WARN, "Unknown GameType: {0}", new Object[] { gt });
    
    return true;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == this) {
      return true;
    }
    if ((obj == null) || (!obj.getClass().equals(getClass()))) {
      return false;
    }
    NodeEntity target = (NodeEntity)obj;
    
    return this.node_ == target.node_;
  }
  
  @Override
  public int hashCode()
  {
    return System.identityHashCode(this.node_);
  }
  
  /**
   * Index used when the node has no variations.
   */
  public static final int NO_VARIATION = -1;
  private static final Log log_s_ = LogFactory.getLog(NodeEntity.class);
  private static final String PRE_APPENDED = "appended";
  private static final String PRE_REMOVED = "removed";
  private static final String APPEND_SETUP_BLACK = PRE_APPENDED + SgfId.ADD_BLACK.id();
  
  private static final String REMOVE_SETUP_BLACK = PRE_REMOVED + SgfId.ADD_BLACK.id();
  private static final String APPEND_SETUP_WHITE = PRE_APPENDED + SgfId.ADD_WHITE.id();
  
  private static final String REMOVE_SETUP_WHITE = PRE_REMOVED + SgfId.ADD_WHITE.id();
  /**
   * Properties allowed in PROBLEM trees; DRILL trees allow only the smaller set below.
   */
  private static final Set<SgfId> idSet4Problem_s_ = Collections.unmodifiableSet(new HashSet(Arrays.asList(new SgfId[] { SgfId.BLACK, SgfId.KO, SgfId.SET_MOVE_NUMBER, SgfId.WHITE, SgfId.ADD_BLACK, SgfId.ADD_EMPTY, SgfId.ADD_WHITE, SgfId.PLAYER_TO_PLAY, SgfId.COMMENT, SgfId.GOOD_FOR_BLACK, SgfId.GOOD_FOR_WHITE, SgfId.BAD_MOVE, SgfId.ARROW, SgfId.CIRCLE, SgfId.DIM_POINTS, SgfId.LABEL, SgfId.LINE, SgfId.MARK_WITH_X, SgfId.SELECTED, SgfId.SQUARE, SgfId.TRIANGLE, SgfId.APPLICATION, SgfId.CHARSET, SgfId.FILE_FORMAT, SgfId.GAME_MODE, SgfId.GAME_TYPE, SgfId.STYLE, SgfId.SIZE, SgfId.BLACK_RANK, SgfId.COPYRIGHT, SgfId.DATE, SgfId.GAME_COMMENT, SgfId.GAME_NAME, SgfId.RESULT, SgfId.SOURCE, SgfId.TIMELIMIT, SgfId.USER, SgfId.VIEW })));
  
  private static final Set<SgfId> idSet4Drill_s_ = Collections.unmodifiableSet(new HashSet(Arrays.asList(new SgfId[] { SgfId.APPLICATION, SgfId.CHARSET, SgfId.FILE_FORMAT, SgfId.GAME_MODE, SgfId.GAME_TYPE, SgfId.STYLE, SgfId.BLACK_RANK, SgfId.GAME_COMMENT, SgfId.GAME_NAME, SgfId.INPUT_FILES, SgfId.PROBLEM_PROPERTIES })));
  private final NodeListEditor nodeList_;
  /**
   * Keys are "appended" or "removed" followed by an SGF property id, and values are the points
   * affected by this node.
   */
  private final Map<String, SgfPoint[]> inheritPointMap_;
  private NodeEntity previous_;
  private final Node node_;
  private int selectedVariationIndex_;
  private final NodeTree nodeTree_;
  private final InheritableMarker inheritableDecoration_;
  private Stone move_;
  /**
   * Stones removed by this node's move, which backwardUpdate puts back.
   */
  private final List<Stone> capturedStones_;
  private final Set<SgfPoint> invalidPoints_;
  private NodeView nodeView_;
}
