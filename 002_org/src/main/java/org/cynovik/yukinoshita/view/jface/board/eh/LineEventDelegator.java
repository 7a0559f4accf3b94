/*
 * Handles mouse and key input for a mode that draws lines or arrows between two board points. A
 * first left click stores start_, and a second left click on another point builds an SgfLine of
 * the current lineType_ and sends it as an UpdateProperty command. getBlockSituation reads the
 * same start_ and lineType_ to preview the line under the pointer. Right clicks either drop a
 * pending start or remove every line and arrow with an end at the clicked point. resetStatus
 * clears both fields.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfLine;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.TypeParseException;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.resource.CanvasCursor;

/**
 * 線モード (HandlerPhase.LINE)。
 * <br>左：一回目で始点を、二回目で終点を決めて線 (LN) か矢印 (AR) を引く。始点をもう一度押すと取り消す<br>
 * 右：始点を決めていれば取り消す。そうでなければ、その点を端とする線と矢印を消す<br>
 * 線と矢印は Shift か Ctrl で切り替える。
 */
public class LineEventDelegator implements EventDelegator {

    /** 決めた始点。まだなら null。 */
    private SgfPoint start_ = null;

    /** 引く線の種類。SgfId.LINE か SgfId.ARROW。 */
    private SgfId lineType_ = SgfId.LINE;

    public LineEventDelegator() {
        // nop
    }

    @Override
    public void resetStatus() {
        start_ = null;
        lineType_ = SgfId.LINE;
    }

    /**
     * On the board a line cursor is shown; once a start is chosen, the line to the pointer is
     * previewed.
     */
    @Override
    public BlockSituation getBlockSituation(final NodeView nodeView, final BlockStatus blockStatus,
            final EventBroker eventBroker, final MouseEvent mouseEvent) {
        ArgumentChecker.throwIfNull(nodeView, blockStatus);
        final BlockSituation result = new BlockSituation();
        final SgfPoint point = blockStatus.getPoint();
        // A null point is off the board, so no cursor and no preview are set.
        if (point == null) {
            return result;
        }
        result.setCursor(CanvasCursor.MARK_LINE.getCursor());
        // A line from the start to itself is never previewed, which matches executeEvent treating
        // that click as a cancel.
        if (start_ != null && !start_.equals(point)) {
            result.setTransientProperty(lineType_.makeProperty(new SgfLine(start_, point)));
        }
        return result;
    }

    @Override
    public boolean executeEvent(final NodeView nodeView, final BlockStatus blockStatus,
            final MouseEvent mouseEvent, final EventBroker eventBroker) {
        ArgumentChecker.throwIfNull(nodeView, blockStatus, mouseEvent, eventBroker);
        final SgfPoint point = blockStatus.getPoint();
        if (mouseEvent.button == 1) {
            if (point == null) {
                return false;
            }
            // Three cases follow: no start means this point becomes the start, the same point
            // again cancels, and any other point completes the line.
            if (start_ == null) {
                start_ = point;
            } else if (start_.equals(point)) {
                start_ = null;
            } else {
                final Property line = lineType_.makeProperty(new SgfLine(start_, point));
                // The start is cleared before the command runs, so the next left click begins a
                // new line.
                start_ = null;
                eventBroker.executeCommand(new UpdateProperty(null, line));
            }
            return true;
        }
        if (mouseEvent.button == 3) {
            // A pending start is cancelled before any removal, so one right click only cancels and
            // a second one removes.
            if (start_ != null) {
                start_ = null;
                return true;
            }
            if (point == null) {
                return false;
            }
            // LINE and ARROW matches go into one list and one command. If nothing matches, false
            // is returned and no command is sent.
            final List<Property> removes = new ArrayList<Property>();
            addLinesAt(nodeView, SgfId.LINE, point, removes);
            addLinesAt(nodeView, SgfId.ARROW, point, removes);
            if (removes.isEmpty()) {
                return false;
            }
            eventBroker.executeCommand(new UpdateProperty(null, null,
                    removes.toArray(new Property[removes.size()])));
            return true;
        }
        return false;
    }

    /**
     * Adds, as one-value properties, the lines of the node that start or end at the point.
     */
    private void addLinesAt(final NodeView nodeView, final SgfId sgfId, final SgfPoint point,
            final List<Property> removes) {
        final Property property = nodeView.getProperty(sgfId);
        if (property == null) {
            return;
        }
        // Each stored value is parsed against the board size. A line from (3,3) to (5,5) is
        // removed by a right click on either (3,3) or (5,5).
        for (final String value : property.getStrings()) {
            try {
                final SgfLine line = SgfLine.parse(nodeView.getSize(), value);
                if (point.equals(line.getStart()) || point.equals(line.getEnd())) {
                    // Each match is wrapped as its own one-value property, so only that line is
                    // named for removal.
                    removes.add(sgfId.makeProperty(line));
                }
            } catch (final TypeParseException e) {
                // A broken value is left as it is.
            }
        }
    }

    @Override
    public void keyPressed(final NodeView nodeView, final EventBroker eventBroker, final KeyEvent keyEvent) {
        // The OR equals SWT.SHIFT or SWT.CTRL only for that modifier on its own. Shift with Ctrl
        // matches neither case, and each matching press flips the type.
        switch (keyEvent.keyCode | keyEvent.stateMask) {
            case SWT.SHIFT:
            case SWT.CTRL:
                lineType_ = SgfId.LINE.equals(lineType_) ? SgfId.ARROW : SgfId.LINE;
                break;
            default:
                break;
        }
    }

    @Override
    public void keyReleased(final NodeView nodeView, final EventBroker eventBroker, final KeyEvent keyEvent) {
        // nop
    }
}
