/*
 * Drives the board in editor or viewer mode by registering one EventDelegator per HandlerPhase. It
 * turns arrow keys, node-selection keys and the mouse wheel into node jumps. After each key press
 * it asks the active delegator for the cursor and transient preview to show. An inner Adapter,
 * handed out through getAdapter, receives phase changes and current-node changes. On a node change
 * the Adapter picks the phase that fits the node, switches to it locally and broadcasts the
 * change.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.lang.Objects;
import org.cynovik.sgf.PropertyType;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.ViewerUtils;
import org.cynovik.yukinoshita.view.cmd.ChangeHandlerPhaseCommand;
import org.cynovik.yukinoshita.view.cmd.NodeJumpCommand;
import org.cynovik.yukinoshita.view.jface.board.IgoBoardPanel;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

public class EditorStateHandler extends CanvasHookedStateHandler {

  /** ロガー。 */
  private static final Log log_s_ = LogFactory.getLog(EditorStateHandler.class);

  private final Adapter adapter_;

  public EditorStateHandler(final IgoBoardPanel igoBoardPanel) {
    this(igoBoardPanel, true);
  }

  /**
   * @param editable <code>false</code> for viewing: only SELECT is offered and kept, so no edit
   *        reaches the model outside edit mode
   */
  public EditorStateHandler(final IgoBoardPanel igoBoardPanel, final boolean editable) {
    super(igoBoardPanel);
    // SELECT is always registered, which makes it the fallback phase in changeHandlerPhase.
    registerDelegator(HandlerPhase.SELECT, new SelectEventDelegator());
    if (editable) {
      registerDelegator(HandlerPhase.MOVE, new MoveEventDelegator());
      registerDelegator(HandlerPhase.VARIATION, new VariationEventDelegator());
      registerDelegator(HandlerPhase.SETUP, new SetupEventDelegator());
      registerDelegator(HandlerPhase.MARKUP, new MarkupEventDelegator());
      registerDelegator(HandlerPhase.LINE, new LineEventDelegator());
      registerDelegator(HandlerPhase.COUNT, new CountEventDelegator());
    }

    // The panel starts in SELECT in both modes.
    setHandlerPhase(HandlerPhase.SELECT);

    // When editable, the adapter's phase starts as null, so the first currentChanged passes the
    // SELECT check and picks a phase from the node.
    adapter_ = new Adapter();
    if (!editable) {
      adapter_.currentHandlerPhase_ = HandlerPhase.SELECT;
    }
  }

  @Override
  public Object getAdapter(final Class<?> adapter) {
    final Object obj = super.getAdapter(adapter);
    if (obj != null) {
      return obj;
    }
    if (adapter == null) {
      return null;
    }
    // Returns the adapter when the requested type is one of its supertypes, such as
    // ControllerStatusMonitor or NodeMonitor; a result from the superclass takes precedence.
    if (adapter.isAssignableFrom(adapter_.getClass())) {
      return adapter_;
    }
    return null;
  }

  @Override
  protected void keyPressed(final KeyEvent e) {
    // Navigation runs first and then the inherited handling; the preview is refreshed last, after
    // any node change the keys caused.
    updateKey(e.keyCode | e.stateMask);
    super.keyPressed(e);
    updateBoard();
  }

  /**
   * Overridable key hook: variation and node-selection keys go to the shared helpers, and arrow up
   * or down jumps one node back or forward.
   */
  protected void updateKey(final int keyCode) {
    changeVariation(keyCode);

    final NodeList nodeList = getIgoBoardPanel().getNodeView().getNodeList();
    final EventBroker eventBroker = getEventBroker();

    ViewerUtils.handleSelectNode(keyCode, nodeList, eventBroker);

    switch (keyCode) {
      case SWT.ARROW_UP:
        eventBroker.executeCommand(new NodeJumpCommand(-1));
        break;
      case SWT.ARROW_DOWN:
        eventBroker.executeCommand(new NodeJumpCommand(1));
        break;
      default:
        break;
    }
  }

  /**
   * Applies the active delegator's situation, for the current block and the last mouse event, to
   * the canvas cursor and the transient layer.
   */
  private void updateBoard() {
    final EventDelegator ed = getEventDelegator();
    final IgoBoardPanel igoBoardPanel = getIgoBoardPanel();
    final BlockSituation bs = ed.getBlockSituation(getIgoBoardPanel().getNodeView(), getBlockStatus(),
        getEventBroker(), getMouseEvent());
    igoBoardPanel.getCanvas().setCursor(bs.getCursor());
    igoBoardPanel.paintInTransient(bs.getTransientProperty());
  }

  @Override
  protected void mouseWheel(final int wheelRotation) {
    // Zero rotation is ignored; otherwise the jump distance equals the rotation, so -2 jumps like
    // two presses of arrow up.
    if (wheelRotation == 0) {
      return;
    }
    final NodeJumpCommand cmd = new NodeJumpCommand(wheelRotation);
    getEventBroker().executeCommand(cmd);
  }

  /**
   * Listener side of the handler, keeping its own copy of the phase and the last node it saw.
   */
  private class Adapter implements ControllerStatusMonitor, NodeMonitor {

    private HandlerPhase currentHandlerPhase_;

    private NodeView currentNodeView_;

    public Adapter() {
      // nop
    }

    @Override
    public void setEditMode(final boolean editMode) {
      // noop
    }

    @Override
    public void changeHandlerPhase(final HandlerPhase eventPhase) {
      ArgumentChecker.throwIfNull(eventPhase);

      if (eventPhase.equals(currentHandlerPhase_)) {
        return;
      }

      HandlerPhase phase = eventPhase;
      // A phase without a registered delegator, such as any editing phase in view-only mode, falls
      // back to SELECT with a warning.
      if (!hasDelegator(phase)) {
        log_s_.log(LogLevel.WARN, "Unknown HandlerStatus, use {0} insted. status={1}", HandlerPhase.SELECT, phase);
        phase = HandlerPhase.SELECT;
      }
      currentHandlerPhase_ = phase;
      setHandlerPhase(currentHandlerPhase_);
      // The new delegator is reset after the switch; for counting, this clears the cached node and
      // forces a reload on the next preview.
      getEventDelegator().resetStatus();
      final MouseEvent me = getMouseEvent();

      final BlockSituation bs = getEventDelegator().getBlockSituation(getIgoBoardPanel().getNodeView(),
          getBlockStatus(), getEventBroker(), me);
      getIgoBoardPanel().getCanvas().setCursor(bs.getCursor());
    }

    @Override
    public void currentChanged(final NodeView node) {
      ArgumentChecker.throwIfNull(node);

      // select modeの場合はなにもしない。
      if (HandlerPhase.SELECT.equals(currentHandlerPhase_)) {
        return;
      }

      final EventBroker eventBroker = getEventBroker();
      HandlerPhase handlerPhase = currentHandlerPhase_;
      // The phase is recomputed unless counting continues on the same node or on the first node
      // seen. Leaving a node therefore ends COUNT when the new node has setup or move properties.
      if ((currentNodeView_ != null && !node.equals(currentNodeView_))
          || !HandlerPhase.COUNT.equals(currentHandlerPhase_)) {
        // MARKUP and LINE persist across nodes. Other phases follow the node: setup properties
        // give SETUP, a move on the last node gives MOVE and a move elsewhere gives VARIATION. A
        // node with neither keeps the current phase.
        if (HandlerPhase.MARKUP.equals(currentHandlerPhase_) || HandlerPhase.LINE.equals(currentHandlerPhase_)) {
          handlerPhase = currentHandlerPhase_;
        } else {
          if (node.containsPropertyType(PropertyType.SETUP)) {
            handlerPhase = HandlerPhase.SETUP;
          } else if (node.containsPropertyType(PropertyType.MOVE) && node.isLast()) {
            handlerPhase = HandlerPhase.MOVE;
          } else if (node.containsPropertyType(PropertyType.MOVE) && !node.isLast()) {
            handlerPhase = HandlerPhase.VARIATION;
          }
        }
      } else {
        handlerPhase = currentHandlerPhase_;
      }
      currentNodeView_ = node;
      if (!Objects.equalsIncludeNull(handlerPhase, currentHandlerPhase_)) {
        // The local switch happens before the broadcast, so if the command reaches
        // changeHandlerPhase again, the phases already match and it stops there.
        changeHandlerPhase(handlerPhase);
        eventBroker.executeCommand(new ChangeHandlerPhaseCommand(handlerPhase));
      }
      // The preview is refreshed on every node change outside SELECT, even when the phase stays
      // the same.
      updateBoard();
    }
  }
}
