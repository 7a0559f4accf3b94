/*
 * Implements the board's territory-counting mode. On hover it previews, through a cursor and a
 * transient property, which area a left click would mark or unmark. On click it updates the node's
 * TERRITORY_BLACK and TERRITORY_WHITE properties through commands. Four point sets cache the
 * marked territories and the stones of the current node. getBlockSituation reloads them whenever
 * the node view changes, and at that moment also marks every empty area bordered by a single
 * color. executeEvent relies on those sets and sends its command through the broker kept by the
 * last getBlockSituation call, so getBlockSituation must have run for the node first.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.NodeListCommand;
import org.cynovik.yukinoshita.model.cmd.SequentialCommand;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.resource.CanvasCursor;

public class CountEventDelegator implements EventDelegator {

  /**
   * Label of the command, filled with the number of black and white territory points the command
   * adds; a removal puts negative numbers in it.
   */
  private static final Message LB_COUNT_TERRITORY = new Message(CountEventDelegator.class, "lbCountTerritory");

  /**
   * Broker from the last getBlockSituation call; every command of this class, including those from
   * executeEvent, goes through it. It starts as the null broker.
   */
  private EventBroker eventBroker_ = EventBroker.NULL_BROKER;

  /**
   * Node the sets were loaded for; null forces a reload on the next getBlockSituation.
   */
  private NodeView nodeView_ = null;

  /**
   * Points marked as black territory, read from the node or added here; white stones marked dead
   * also end up here.
   */
  private final Set<SgfPoint> tb_ = new HashSet<>();

  /**
   * Points marked as white territory, read from the node or added here; black stones marked dead
   * also end up here.
   */
  private final Set<SgfPoint> tw_ = new HashSet<>();

  /**
   * Black stones of the node's board position, used as area borders and to collect a clicked
   * chain.
   */
  private final Set<SgfPoint> b_ = new HashSet<>();

  /**
   * White stones of the node's board position, used as area borders and to collect a clicked
   * chain.
   */
  private final Set<SgfPoint> w_ = new HashSet<>();

  /**
   * Last mouse position evaluated, so repeated events at the same pixel skip recomputation; null
   * makes the next call recompute.
   */
  private Point mousePosition_ = null;

  /**
   * Color given to a single empty point whose area has no single owner; Shift or Ctrl toggles it.
   */
  private SgfColor territoryColor_ = SgfColor.BLACK;

  public CountEventDelegator() {
    // nop
  }

  @Override
  public void keyPressed(final NodeView v, final EventBroker h, final KeyEvent e) {
    switch (e.keyCode | e.stateMask) {
      // Shift or Ctrl toggles the color used for single empty points.
      case SWT.SHIFT:
      case SWT.CTRL:
        territoryColor_ = territoryColor_.opposite();
        // Clearing the position makes the next preview show the new color even if the mouse has
        // not moved.
        mousePosition_ = null;
        break;
      default:
        // noop
    }
  }

  @Override
  public void keyReleased(final NodeView v, final EventBroker h, final KeyEvent e) {
    // nop
  }

  @Override
  public void resetStatus() {
    // Clearing nodeView_ makes the next getBlockSituation reload all sets from the node, and the
    // single-point color returns to black.
    eventBroker_ = EventBroker.NULL_BROKER;
    nodeView_ = null;
    tb_.clear();
    tw_.clear();
    b_.clear();
    w_.clear();
    mousePosition_ = null;
    territoryColor_ = SgfColor.BLACK;
  }

  @Override
  public BlockSituation getBlockSituation(final NodeView nodeView, final BlockStatus blockStatus,
      final EventBroker eventBroker, final MouseEvent me) {

    ArgumentChecker.throwIfNull(nodeView, blockStatus, eventBroker);

    // Stored before updateStatus so that any automatic marking commands go to this broker.
    eventBroker_ = eventBroker;
    // Reload happens only when the node changes, because updateStatus can itself execute commands
    // that mark territories.
    if (!nodeView.equals(nodeView_)) {
      nodeView_ = nodeView;
      updateStatus();
    }

    // The mouse event may be null; then no position is remembered and the preview is always
    // computed.
    Point xy = null;
    if (me != null) {
      xy = new Point(me.x, me.y);
    }

    final BlockSituation ret = new BlockSituation();

    // An empty situation is returned off the board, or when the mouse has not moved since the last
    // call.
    if (blockStatus.getPoint() == null
        || (xy != null && xy.equals(mousePosition_))) {
      return ret;
    }
    mousePosition_ = xy;
    final EnumSet<SgfPointType> pointTypes = blockStatus.getPointTypes();
    final SgfPoint sgfPoint = blockStatus.getPoint();

    // Marked territory is checked before stones, so stones already marked dead land in these
    // branches and preview the whole connected marked region, which a click would remove.
    if (tb_.contains(sgfPoint)) {
      ret.setCursor(CanvasCursor.MARK_TERRITORY_AREA_EMPTY.getCursor());
      final Set<SgfPoint> neighbors = new HashSet<>();
      findNeighbor(sgfPoint, neighbors, tb_);
      ret.setTransientProperty(new Property(SgfId.TERRITORY_BLACK, neighbors));
    } else if (tw_.contains(sgfPoint)) {
      ret.setCursor(CanvasCursor.MARK_TERRITORY_AREA_EMPTY.getCursor());
      final Set<SgfPoint> neighbors = new HashSet<>();
      findNeighbor(sgfPoint, neighbors, tw_);
      ret.setTransientProperty(new Property(SgfId.TERRITORY_WHITE, neighbors));
    } else if (pointTypes.contains(SgfPointType.BLACK)) {
      ret.setCursor(CanvasCursor.MARK_TERRITORY_AREA_WHITE.getCursor());
      final Set<SgfPoint> neighbors = new HashSet<>();
      findNeighbor(sgfPoint, neighbors, b_);
      ret.setTransientProperty(new Property(SgfId.TERRITORY_WHITE, neighbors));
    } else if (pointTypes.contains(SgfPointType.WHITE)) {
      ret.setCursor(CanvasCursor.MARK_TERRITORY_AREA_BLACK.getCursor());
      final Set<SgfPoint> neighbors = new HashSet<>();
      findNeighbor(sgfPoint, neighbors, w_);
      ret.setTransientProperty(new Property(SgfId.TERRITORY_BLACK, neighbors));
    } else if (pointTypes.contains(SgfPointType.EMPTY)) {
      // An empty point previews its whole area when one color borders it, and otherwise only
      // itself in territoryColor_.
      final Set<SgfPoint> neighbors = new HashSet<>();
      final SgfColor tbw = detectTerritoryType(sgfPoint, neighbors);
      if (SgfColor.BLACK.equals(tbw)) {
        ret.setCursor(CanvasCursor.MARK_TERRITORY_AREA_BLACK.getCursor());
        ret.setTransientProperty(new Property(SgfId.TERRITORY_BLACK, neighbors));
      } else if (SgfColor.WHITE.equals(tbw)) {
        ret.setCursor(CanvasCursor.MARK_TERRITORY_AREA_WHITE.getCursor());
        ret.setTransientProperty(new Property(SgfId.TERRITORY_WHITE, neighbors));
      } else {
        if (SgfColor.BLACK.equals(territoryColor_)) {
          ret.setCursor(CanvasCursor.MARK_TERRITORY_BLACK.getCursor());
          ret.setTransientProperty(new Property(SgfId.TERRITORY_BLACK, sgfPoint.getString()));
        } else if (SgfColor.WHITE.equals(territoryColor_)) {
          ret.setCursor(CanvasCursor.MARK_TERRITORY_WHITE.getCursor());
          ret.setTransientProperty(new Property(SgfId.TERRITORY_WHITE, sgfPoint.getString()));
        }
      }
    }
    return ret;
  }

  /** Reloads stones and territories from the node and marks every area enclosed by one color. */
  private void updateStatus() {
    tb_.clear();
    tb_.addAll(getPointSet(SgfId.TERRITORY_BLACK));
    tw_.clear();
    tw_.addAll(getPointSet(SgfId.TERRITORY_WHITE));
    b_.clear();
    b_.addAll(nodeView_.getIgoBoard().position(SgfColor.BLACK));
    w_.clear();
    w_.addAll(nodeView_.getIgoBoard().position(SgfColor.WHITE));

    // Capacity two: at most one command per territory property.
    final List<NodeListCommand> commands = new ArrayList<>(2);
    // Scans every board point; the returned point carries the number of new black points in x and
    // new white points in y.
    final Point tbtw = addCountTerritoryCommands(commands, nodeView_.getSize().all());
    // Nothing is executed when no new area was found, for example on an empty board, whose single
    // area touches no color.
    if (!commands.isEmpty()) {
      final SequentialCommand cmd = new SequentialCommand(
          LB_COUNT_TERRITORY.get(Integer.valueOf(tbtw.x), Integer.valueOf(tbtw.y)),
          commands.toArray(new NodeListCommand[commands.size()]));
      eventBroker_.executeCommand(cmd);
    }
  }


  /**
   * Finds the new one-color areas among the points, records them in tb_ and tw_, and appends up to
   * two UpdateProperty commands; it returns the counts, black in x and white in y.
   */
  private Point addCountTerritoryCommands(final List<NodeListCommand> commands, final Set<SgfPoint> points) {
    final Set<SgfPoint> newTbSet = new HashSet<>();
    final Set<SgfPoint> newTwSet = new HashSet<>();
    calcTbTw(newTbSet, newTwSet, points);
    addUpdateCommand(SgfId.TERRITORY_BLACK, newTbSet, commands);
    addUpdateCommand(SgfId.TERRITORY_WHITE, newTwSet, commands);
    return new Point(newTbSet.size(), newTwSet.size());
  }


  /** Collects the unmarked empty areas among the points that are bordered by a single color. */
  private void calcTbTw(final Set<SgfPoint> newTbSet, final Set<SgfPoint> newTwSet, final Set<SgfPoint> points) {
    final Set<SgfPoint> result = new HashSet<>();
    // Working copy: each processed area is removed from it at once, so every area is flooded once,
    // however many of its points are listed.
    final Set<SgfPoint> neighbors = new HashSet<>(points);
    while (!neighbors.isEmpty()) {
      final SgfPoint target = neighbors.iterator().next();
      // Stones and already marked points are never the start of an area.
      if (b_.contains(target) || w_.contains(target) || tb_.contains(target) || tw_.contains(target)) {
        neighbors.remove(target);
        continue;
      }
      // detectTerritoryType adds to the set it is given, so the set is emptied for each area.
      result.clear();
      final SgfColor tbw = detectTerritoryType(target, result);
      neighbors.removeAll(result);
      // Adding to tb_ or tw_ at once keeps later iterations from finding these points again.
      // Example: three empty corner points touching only black stones give {BLACK}, so all three
      // go to newTbSet.
      if (SgfColor.BLACK.equals(tbw)) {
        newTbSet.addAll(result);
        tb_.addAll(result);
      } else if (SgfColor.WHITE.equals(tbw)) {
        newTwSet.addAll(result);
        tw_.addAll(result);
      }
    }
  }

  /**
   * Returns early for an empty set, so this method never adds a command with an empty point list.
   */
  private void addUpdateCommand(final SgfId sgfId, final Set<SgfPoint> points, final List<NodeListCommand> commands) {
    if (points.isEmpty()) {
      return;
    }
    final Property ttbp = new Property(sgfId, points);
    commands.add(new UpdateProperty(null, ttbp));
  }


  /**
   * Reads a point-list property of the node as points parsed with the board size; an absent
   * property gives an empty set.
   */
  private Set<SgfPoint> getPointSet(final SgfId sgfId) {
    final Property property = nodeView_.getProperty(sgfId);
    if (property == null) {
      return Collections.emptySet();
    }
    return SgfPoint.parseAsSet(nodeView_.getSize(), property.getStrings());
  }


  /**
   * Fills the empty area containing the point into neighbors and returns its owner,
   * or null if the area is bordered by both colors or by none.
   */
  private SgfColor detectTerritoryType(final SgfPoint sgfPoint, final Set<SgfPoint> neighbors) {
    final Set<SgfColor> tbwSet = new HashSet<>();
    neighbors.add(sgfPoint);
    checkAllNeighbor(sgfPoint, neighbors, tbwSet);
    // Zero colors (an area touching nothing, as on an empty board) and two colors both give null.
    if (tbwSet.size() != 1) {
      return null;
    }
    return tbwSet.iterator().next();
  }


  /**
   * Recursive flood fill. Visited points collect in neighbors. A neighbor in tb_ or a black stone
   * counts as a black border, and one in tw_ or a white stone as a white border. Anything else is
   * empty, joins the area and is explored in turn. Marked territory is tested before stones, so a
   * stone marked dead counts for the color that owns it.
   */
  private void checkAllNeighbor(final SgfPoint sgfPoint, final Set<SgfPoint> neighbors, final Set<SgfColor> tbwSet) {
    for (final SgfPoint point : sgfPoint.neighbors()) {
      if (neighbors.contains(point)) {
        continue;
      }
      if (tb_.contains(point)) {
        tbwSet.add(SgfColor.BLACK);
      } else if (tw_.contains(point)) {
        tbwSet.add(SgfColor.WHITE);
      } else if (b_.contains(point)) {
        tbwSet.add(SgfColor.BLACK);
      } else if (w_.contains(point)) {
        tbwSet.add(SgfColor.WHITE);
      } else {
        neighbors.add(point);
        checkAllNeighbor(point, neighbors, tbwSet);
      }
    }
  }

  @Override
  public boolean executeEvent(final NodeView nodeView, final BlockStatus blockStatus, final MouseEvent me,
      final EventBroker eventBroker) {
    // Unlike getBlockSituation, this method requires the mouse event.
    ArgumentChecker.throwIfNull(nodeView, blockStatus, me, eventBroker);

    final SgfPoint sgfPoint = blockStatus.getPoint();
    if (blockStatus.getPoint() == null) {
      return false;
    }

    // Only button 1 acts; other buttons return false without changes.
    if (me.button != 1) {
      return false;
    }
    // Net change in black (x) and white (y) points, used in the command label.
    final Point tbtw = new Point(0, 0);

    final EnumSet<SgfPointType> pointTypes = blockStatus.getPointTypes();
    final List<NodeListCommand> commands = new ArrayList<>();
    // Clicking marked territory removes the whole connected marked region, dead stones included,
    // and reports a negative count.
    if (tb_.contains(blockStatus.getPoint())) {
      final Set<SgfPoint> neighbors = new HashSet<>();
      findNeighbor(sgfPoint, neighbors, tb_);
      tb_.removeAll(neighbors);
      final Property ttbp = new Property(SgfId.TERRITORY_BLACK, neighbors);
      commands.add(new UpdateProperty(null, null, ttbp));
      tbtw.x = -neighbors.size();
    } else if (tw_.contains(blockStatus.getPoint())) {
      final Set<SgfPoint> neighbors = new HashSet<>();
      findNeighbor(sgfPoint, neighbors, tw_);
      tw_.removeAll(neighbors);
      final Property ttwp = new Property(SgfId.TERRITORY_WHITE, neighbors);
      commands.add(new UpdateProperty(null, null, ttwp));
      tbtw.y = -neighbors.size();
    } else if (pointTypes.contains(SgfPointType.BLACK)) {
      // T_W
      final Set<SgfPoint> sum = new HashSet<>();
      // The clicked black chain becomes white territory, and each stone counts twice: a
      // three-stone chain starts the white figure at 6.
      findNeighbor(sgfPoint, sum, b_);
      tw_.addAll(sum);
      tbtw.y = sum.size() * 2;

      // Collects into rs the empty areas touching the chain. rs is shared across stones, so each
      // area is flooded once; hc receives their border colors and is not used further.
      final Set<SgfPoint> rs = new HashSet<>();
      final Set<SgfColor> hc = new HashSet<>();
      for (final SgfPoint sgfPointS : sum) {
        checkAllNeighbor(sgfPointS, rs, hc);
      }
      final Set<SgfPoint> newTbSet = new HashSet<>();
      final Set<SgfPoint> newTwSet = new HashSet<>();
      // Re-examines those areas now that the chain is in tw_, and areas bordered only by white
      // join the update. Example: the three-stone chain around a two-point eye ends with y = 3 * 2
      // + 2 = 8.
      calcTbTw(newTbSet, newTwSet, rs);
      sum.addAll(newTwSet);
      tw_.addAll(newTwSet);
      final Property update = new Property(SgfId.TERRITORY_WHITE, sum);
      commands.add(new UpdateProperty(null, update));
      tbtw.y += newTwSet.size();
    } else if (pointTypes.contains(SgfPointType.WHITE)) {
      // T_B
      final Set<SgfPoint> sum = new HashSet<>();
      // Mirror of the black-stone branch with the colors swapped.
      findNeighbor(sgfPoint, sum, w_);
      tb_.addAll(sum);
      tbtw.x = sum.size() * 2;

      final Set<SgfPoint> rs = new HashSet<>();
      final Set<SgfColor> hc = new HashSet<>();
      for (final SgfPoint sgfPointS : sum) {
        checkAllNeighbor(sgfPointS, rs, hc);
      }

      final Set<SgfPoint> newTbSet = new HashSet<>();
      final Set<SgfPoint> newTwSet = new HashSet<>();
      calcTbTw(newTbSet, newTwSet, rs);
      sum.addAll(newTbSet);
      tb_.addAll(newTbSet);
      final Property update = new Property(SgfId.TERRITORY_BLACK, sum);
      commands.add(new UpdateProperty(null, update));
      tbtw.x += newTbSet.size();
    } else if (pointTypes.contains(SgfPointType.EMPTY)) {
      final Set<SgfPoint> neighbors = new HashSet<>();
      final SgfPoint blockPoint = blockStatus.getPoint();
      // Same area rule as the preview: the whole area when one color borders it, otherwise just
      // the point in territoryColor_.
      final SgfColor tbw = detectTerritoryType(blockPoint, neighbors);
      if (SgfColor.BLACK.equals(tbw)) {
        tb_.addAll(neighbors);
        final Property ttbp = new Property(SgfId.TERRITORY_BLACK, neighbors);
        commands.add(new UpdateProperty(null, ttbp));
        tbtw.x = neighbors.size();
      } else if (SgfColor.WHITE.equals(tbw)) {
        tw_.addAll(neighbors);
        final Property ttwp = new Property(SgfId.TERRITORY_WHITE, neighbors);
        commands.add(new UpdateProperty(null, ttwp));
        tbtw.y = neighbors.size();
      } else {
        if (SgfColor.BLACK.equals(territoryColor_)) {
          tb_.add(blockPoint);
          final Property ttbp = new Property(SgfId.TERRITORY_BLACK, blockPoint.getString());
          commands.add(new UpdateProperty(null, ttbp));
          tbtw.x = 1;
        } else if (SgfColor.WHITE.equals(territoryColor_)) {
          tw_.add(blockPoint);
          final Property ttwp = new Property(SgfId.TERRITORY_WHITE, blockPoint.getString());
          commands.add(new UpdateProperty(null, ttwp));
          tbtw.y = 1;
        }
      }
    }
    // Returns false when no branch produced a command.
    if (commands.isEmpty()) {
      return false;
    }
    final SequentialCommand cmd = new SequentialCommand(
        LB_COUNT_TERRITORY.get(Integer.valueOf(tbtw.x), Integer.valueOf(tbtw.y)),
        commands.toArray(new NodeListCommand[commands.size()]));
    eventBroker_.executeCommand(cmd);
    return true;
  }

  /** Adds to newNeighbors the point and every point of allNeighbors connected to it. */
  private void findNeighbor(final SgfPoint gamePoint, final Set<SgfPoint> newNeighbors, final Set<SgfPoint> allNeighbors) {
    // The start point is added even if it is not in allNeighbors; from it, only points in
    // allNeighbors are followed.
    newNeighbors.add(gamePoint);
    for (final SgfPoint point : gamePoint.neighbors()) {
      if (newNeighbors.contains(point)) {
        continue;
      }
      if (allNeighbors.contains(point)) {
        findNeighbor(point, newNeighbors, allNeighbors);
      }
    }
  }

}
