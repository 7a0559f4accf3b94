/*
 * Links a board panel's canvas to a set of per-phase EventDelegators. Subclasses register
 * delegators and pick one with setHandlerPhase; until they do, mouse and key events do nothing.
 * connect hooks one listener object to the canvas and adds this handler to the broker, and
 * disconnect undoes both and clears the cursor and preview. Wheel turns arrive separately, through
 * the MouseWheelMonitor adapter, and count only while the pointer is over the visible hooked
 * canvas.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.StateHandler;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.SelectVariation;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.board.IgoBoardPanel;
import org.cynovik.yukinoshita.view.monitor.MouseWheelMonitor;

/**
 * 碁盤のキャンバスにマウスとキーのリスナを掛ける StateHandler の基底。
 * <p>
 * HandlerPhase ごとに EventDelegator を登録し、現在の HandlerPhase の EventDelegator にイベントを渡す。
 * マウスが動くと升目の状態から BlockSituation を求めてカーソルと予告を描き、マウスのボタンを離すと
 * EventDelegator がコマンドを EventBroker に渡す。connect でリスナを掛け、disconnect で外す。
 * </p>
 */
public abstract class CanvasHookedStateHandler implements StateHandler, Adaptable {

    /** 盤の外、またはマウスがキャンバスにないときの状態。 */
    private static final BlockStatus OFF_BOARD = new BlockStatus(null, EnumSet.of(SgfPointType.EMPTY), null);

    private final IgoBoardPanel igoBoardPanel_;

    /** 登録順を保つ。getHandlerPhases はこの順で返す。 */
    private final Map<HandlerPhase, EventDelegator> delegators_ = new LinkedHashMap<HandlerPhase, EventDelegator>();

    /**
     * A single object serves as mouse, move, track and key listener, so disconnect removes exactly
     * what connect added.
     */
    private final CanvasListener canvasListener_ = new CanvasListener();

    private final Adapter adapter_ = new Adapter();

    /**
     * It starts as EventBroker.NULL_BROKER rather than null, so the broker calls here need no null
     * check.
     */
    private EventBroker eventBroker_ = EventBroker.NULL_BROKER;

    /**
     * handlerPhase_ and eventDelegator_ are always set together by setHandlerPhase.
     */
    private HandlerPhase handlerPhase_ = null;

    private EventDelegator eventDelegator_ = null;

    /** 最後にマウスがあったキャンバス上の位置。キャンバスの外なら null。 */
    private Point mousePoint_ = null;

    /**
     * Set by both mouseMove and mouseUp.
     */
    private MouseEvent mouseEvent_ = null;

    /** リスナを掛けたキャンバス。接続していなければ null。 */
    private Canvas hookedCanvas_ = null;

    protected CanvasHookedStateHandler(final IgoBoardPanel igoBoardPanel) {
        ArgumentChecker.throwIfNull(igoBoardPanel);
        igoBoardPanel_ = igoBoardPanel;
    }

    // ------------------------------------------------------------------
    // for subclasses

    /**
     * 同じ HandlerPhase を再び登録すると置き換える (順序は最初の登録のまま)。
     */
    protected void registerDelegator(final HandlerPhase phase, final EventDelegator delegator) {
        ArgumentChecker.throwIfNull(phase, delegator);
        // put replaces the delegator under the same key, and LinkedHashMap keeps that key in its
        // original position.
        delegators_.put(phase, delegator);
    }

    /**
     * 現在の HandlerPhase を切り替える。
     *
     * @throws IllegalArgumentException EventDelegator が登録されていない場合
     */
    protected void setHandlerPhase(final HandlerPhase phase) {
        ArgumentChecker.throwIfNull(phase);
        final EventDelegator delegator = delegators_.get(phase);
        if (delegator == null) {
            throw new IllegalArgumentException("No delegator for " + phase);
        }
        handlerPhase_ = phase;
        eventDelegator_ = delegator;
    }

    protected boolean hasDelegator(final HandlerPhase phase) {
        return delegators_.containsKey(phase);
    }

    /**
     * @return 現在の EventDelegator。何も登録していなければ null
     */
    protected EventDelegator getEventDelegator() {
        return eventDelegator_;
    }

    protected IgoBoardPanel getIgoBoardPanel() {
        return igoBoardPanel_;
    }

    protected EventBroker getEventBroker() {
        return eventBroker_;
    }

    /**
     * @return 最後にマウスがあった升目の、今のノードでの状態。盤の外なら座標が null
     */
    protected BlockStatus getBlockStatus() {
        // The panel is asked each time, so the status reflects the node shown now, not the one
        // shown when the mouse last moved.
        return (mousePoint_ == null) ? OFF_BOARD : igoBoardPanel_.getBlockStatus(mousePoint_);
    }

    /**
     * @return 最後のマウスのイベント。まだなければ null
     */
    protected MouseEvent getMouseEvent() {
        return mouseEvent_;
    }

    /**
     * 最後にマウスがあった升目の状態から、EventDelegator の求めるカーソルと予告を描く。
     *
     * @param e EventDelegator に渡すマウスのイベント (null でもよい)
     */
    protected void updateBlockSituation(final MouseEvent e) {
        final NodeView nodeView = igoBoardPanel_.getNodeView();
        // With no delegator or no node there is nothing to ask, and the cursor and preview stay as
        // they are.
        if (eventDelegator_ == null || nodeView == null) {
            return;
        }
        final BlockSituation situation = eventDelegator_.getBlockSituation(nodeView, getBlockStatus(), eventBroker_, e);
        // A null cursor from the situation restores the canvas default.
        igoBoardPanel_.getCanvas().setCursor(situation.getCursor());
        igoBoardPanel_.paintInTransient(situation.getTransientProperty());
    }

    /**
     * キャンバスでキーが押された。サブクラスは処理を加えて super を呼ぶ。
     */
    protected void keyPressed(final KeyEvent e) {
        if (eventDelegator_ != null) {
            eventDelegator_.keyPressed(igoBoardPanel_.getNodeView(), eventBroker_, e);
        }
    }

    /**
     * キャンバスでキーが離された。サブクラスは処理を加えて super を呼ぶ。
     */
    protected void keyReleased(final KeyEvent e) {
        if (eventDelegator_ != null) {
            eventDelegator_.keyReleased(igoBoardPanel_.getNodeView(), eventBroker_, e);
        }
    }

    /**
     * キャンバスの上でマウスのホイールが回された。既定では何もしない。
     *
     * @param step ホイールの段数。手前に回すと正
     */
    protected void mouseWheel(final int step) {
        // nop
    }

    /**
     * 左右の矢印キーで、現在のノードで選ぶ変化を一つ前、一つ後に替える。
     *
     * @param keyCode キーのコード (修飾キーを含む)
     */
    protected void changeVariation(final int keyCode) {
        final NodeView nodeView = igoBoardPanel_.getNodeView();
        if (nodeView == null) {
            return;
        }
        // Example: with index 0 and 3 variations, RIGHT selects 1 and LEFT gives -1, which is
        // rejected. At index 2, RIGHT gives 3, which reaches variationSize() and is rejected too.
        final int index = nodeView.getSelectedVariationIndex();
        final int newIndex;
        switch (keyCode) {
            case SWT.ARROW_LEFT:
                newIndex = index - 1;
                break;
            case SWT.ARROW_RIGHT:
                newIndex = index + 1;
                break;
            default:
                return;
        }
        // With no variation the index is -1, so neither key finds a valid new index.
        if (index < 0 || newIndex < 0 || nodeView.variationSize() <= newIndex) {
            return;
        }
        eventBroker_.executeCommand(new SelectVariation(newIndex, true));
    }

    // ------------------------------------------------------------------
    // Adaptable

    /**
     * MouseWheelMonitor を返す。サブクラスは先にこれを呼び、null なら自分のアダプタを返す。
     */
    @Override
    public Object getAdapter(final Class<?> adapter) {
        // The same inner Adapter instance is returned on every call.
        if (MouseWheelMonitor.class.equals(adapter)) {
            return adapter_;
        }
        return null;
    }

    // ------------------------------------------------------------------
    // StateHandler

    @Override
    public void setEventBroker(final EventBroker broker) {
        ArgumentChecker.throwIfNull(broker);
        eventBroker_ = broker;
    }

    @Override
    public void connect() {
        // A second connect does nothing, so listeners are never added twice.
        if (hookedCanvas_ != null) {
            return;
        }
        // The panel's createContents must have run first, since getCanvas is null before that.
        hookedCanvas_ = igoBoardPanel_.getCanvas();
        hookedCanvas_.addMouseListener(canvasListener_);
        hookedCanvas_.addMouseMoveListener(canvasListener_);
        hookedCanvas_.addMouseTrackListener(canvasListener_);
        hookedCanvas_.addKeyListener(canvasListener_);
        eventBroker_.addView(this);
    }

    @Override
    public void disconnect() {
        if (hookedCanvas_ == null) {
            return;
        }
        // The broker registration is dropped even when the canvas is already disposed.
        eventBroker_.removeView(this);
        // A disposed canvas cannot be touched, so cleanup on it is skipped and only the fields are
        // reset.
        if (!hookedCanvas_.isDisposed()) {
            hookedCanvas_.removeMouseListener(canvasListener_);
            hookedCanvas_.removeMouseMoveListener(canvasListener_);
            hookedCanvas_.removeMouseTrackListener(canvasListener_);
            hookedCanvas_.removeKeyListener(canvasListener_);
            hookedCanvas_.setCursor(null);
            igoBoardPanel_.paintInTransient(null);
        }
        // Clearing these lets a later connect hook again and makes getBlockStatus report off
        // board.
        hookedCanvas_ = null;
        mousePoint_ = null;
    }

    @Override
    public HandlerPhase getHandlerPhase() {
        return handlerPhase_;
    }

    @Override
    public HandlerPhase[] getHandlerPhases() {
        // Returns the phases in first-registration order.
        return delegators_.keySet().toArray(new HandlerPhase[delegators_.size()]);
    }

    // ------------------------------------------------------------------

    private class CanvasListener implements MouseListener, MouseMoveListener, MouseTrackListener, KeyListener {

        @Override
        public void mouseMove(final MouseEvent e) {
            mouseEvent_ = e;
            // The position is kept so that getBlockStatus and later updates refer to the last
            // pointer position.
            mousePoint_ = new Point(e.x, e.y);
            updateBlockSituation(e);
        }

        @Override
        public void mouseDown(final MouseEvent e) {
            // The canvas takes the focus so that the keys reach this handler.
            hookedCanvas_.setFocus();
        }

        @Override
        public void mouseUp(final MouseEvent e) {
            mouseEvent_ = e;
            // The release point is recorded, so the delegator acts on the block where the button
            // was let go.
            mousePoint_ = new Point(e.x, e.y);
            final NodeView nodeView = igoBoardPanel_.getNodeView();
            if (eventDelegator_ == null || nodeView == null) {
                return;
            }
            // After a handled click the board may show another node, so the situation is taken
            // again.
            if (eventDelegator_.executeEvent(nodeView, getBlockStatus(), e, eventBroker_)) {
                updateBlockSituation(e);
            }
        }

        @Override
        public void mouseDoubleClick(final MouseEvent e) {
            // nop
        }

        @Override
        public void mouseEnter(final MouseEvent e) {
            // nop: mouseMove follows.
        }

        @Override
        public void mouseExit(final MouseEvent e) {
            // After this, getBlockStatus returns OFF_BOARD until the next move.
            mousePoint_ = null;
            hookedCanvas_.setCursor(null);
            igoBoardPanel_.paintInTransient(null);
        }

        @Override
        public void mouseHover(final MouseEvent e) {
            // nop
        }

        @Override
        public void keyPressed(final KeyEvent e) {
            CanvasHookedStateHandler.this.keyPressed(e);
        }

        @Override
        public void keyReleased(final KeyEvent e) {
            CanvasHookedStateHandler.this.keyReleased(e);
        }
    }

    private class Adapter implements MouseWheelMonitor {

        @Override
        public boolean mouseWheelRolled(final Point window, final int step) {
            // Read into a local once, so the checks below and the use of the canvas see the same
            // reference.
            final Canvas canvas = hookedCanvas_;
            if (canvas == null || canvas.isDisposed() || !canvas.isVisible()) {
                return false;
            }
            // toControl converts the display-relative point to canvas coordinates, and only turns
            // inside the client area are handled.
            if (!canvas.getClientArea().contains(canvas.toControl(window))) {
                return false;
            }
            mouseWheel(step);
            // true reports the turn as consumed by this board.
            return true;
        }
    }
}
