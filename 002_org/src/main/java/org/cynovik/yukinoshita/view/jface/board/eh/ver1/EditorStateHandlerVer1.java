/*
 * Turns board-canvas key, wheel and node-change events into editor phase switches, where each
 * phase has its own registered event delegator. A key press or release is folded into one code and
 * passed to updateKey, which sends a ChangeHandlerPhaseCommand through the event broker and then
 * refreshes the cursor and transient paint from whichever delegator is now current. The inner
 * Adapter, reachable through getAdapter, receives phase-change and current-node notifications. It
 * records the phase it last applied, so repeated requests for the same phase are ignored. The
 * mouse wheel is mapped to node jumps.
 */
package org.cynovik.yukinoshita.view.jface.board.eh.ver1;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.cynovik.lang.Objects;
import org.cynovik.sgf.PropertyType;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.cmd.ChangeHandlerPhaseCommand;
import org.cynovik.yukinoshita.view.cmd.NodeJumpCommand;
import org.cynovik.yukinoshita.view.jface.board.IgoBoardPanel;
import org.cynovik.yukinoshita.view.jface.board.eh.BlockSituation;
import org.cynovik.yukinoshita.view.jface.board.eh.CanvasHookedStateHandler;
import org.cynovik.yukinoshita.view.jface.board.eh.EventDelegator;
import org.cynovik.yukinoshita.view.jface.board.eh.LineEventDelegator;
import org.cynovik.yukinoshita.view.jface.board.eh.MarkupEventDelegator;
import org.cynovik.yukinoshita.view.jface.board.eh.SelectEventDelegator;
import org.cynovik.yukinoshita.view.jface.board.eh.SetupEventDelegator;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

public class EditorStateHandlerVer1 extends CanvasHookedStateHandler {
  private static final Log log_s_ = LogFactory.getLog(EditorStateHandlerVer1.class);
  
  /**
   * Last combined key code seen by updateKey; 0 until a key arrives, and 0 again when a lone
   * modifier is released.
   */
  private int lastKeyCode_;
  private final Adapter adapter_;
  
  /**
   * Every phase that can be switched to later must be registered here, because the Adapter falls
   * back to SELECT for any phase without a delegator.
   */
  public EditorStateHandlerVer1(final IgoBoardPanel igoBoardPanel) {
    super(igoBoardPanel);
    registerDelegator(HandlerPhase.SELECT, new SelectEventDelegator());
    registerDelegator(HandlerPhaseVer1.MOVE, new MoveEventDelegatorVer1());
    registerDelegator(HandlerPhaseVer1.VARIATION, new VariationEventDelegatorVer1());
    registerDelegator(HandlerPhase.SETUP, new SetupEventDelegator());
    registerDelegator(HandlerPhase.MARKUP, new MarkupEventDelegator());
    registerDelegator(HandlerPhase.LINE, new LineEventDelegator());
    setHandlerPhase(HandlerPhase.SELECT);
    lastKeyCode_ = 0;
    adapter_ = new Adapter();
  }
  
  /**
   * Returns the inner Adapter only when the requested type is one it can be assigned to, such as
   * ControllerStatusMonitor or NodeMonitor; otherwise it returns null.
   */
  public Object getAdapter(final Class<?> adapter) {
    if (adapter == null) {
      return null;
    }
    
    if (adapter.isAssignableFrom(adapter_.getClass())) {
      return adapter_;
    }
    
    return null;
  }

  @Override protected void keyPressed(final KeyEvent e) {
    updateKey(e.keyCode | e.stateMask);
    super.keyPressed(e);
  }
  
  @Override protected void keyReleased(final KeyEvent e) {
    // XOR removes a modifier that appears in both fields: releasing Shift while the mask holds
    // Shift gives SHIFT ^ SHIFT = 0, which no phase case matches.
    updateKey(e.keyCode ^ e.stateMask);
    super.keyReleased(e);
  }
  
  protected void updateKey(int keyCode) {
    // Held keys repeat their events, so an unchanged combination returns early and no duplicate
    // phase command is sent.
    if (lastKeyCode_ == keyCode) {
      return;
    }
    final EventBroker eventBroker = getEventBroker();
    lastKeyCode_ = keyCode;
    // The phase checks below use this delegator, captured before any phase command runs here.
    final EventDelegator oldDelegator = getEventDelegator();
    
    //
    // First, update the EditorStatus, if necessary.
    //
    if (MarkupEventDelegator.class.equals(oldDelegator.getClass())) {
      switch (keyCode) {
      // To Select mode
      case SWT.ALT | 'd':     
        eventBroker.executeCommand(new ChangeHandlerPhaseCommand(HandlerPhase.SELECT));
        break;
      default:
        // Do nothing. 

      }
    } else if (LineEventDelegator.class.equals(oldDelegator.getClass())) {
      // To Select mode
      switch (keyCode) {
      case SWT.ALT | 's':
        eventBroker.executeCommand(new ChangeHandlerPhaseCommand(HandlerPhase.SELECT));
        break;
      default:
        // Do nothing. 

      }
    } else if (SetupEventDelegator.class.equals(oldDelegator.getClass())) {
      // To Select mode
      switch (keyCode) {
      case SWT.ALT | 's':
        eventBroker.executeCommand(new ChangeHandlerPhaseCommand(HandlerPhase.SELECT));
        break;
      default:
        // Do nothing. 

      }
    } else {
      // From any other phase, Alt+D, Alt+L and Alt+S enter Markup, Line and Setup. A bare Shift
      // enters Move and Shift+Ctrl enters Variation; Shift+Ctrl only arrives as one value when the
      // second modifier's code is ORed with a mask already holding the first.
      switch (keyCode) {
      
      // To Markup Mode
      case SWT.ALT | 'd':     
        eventBroker.executeCommand(new ChangeHandlerPhaseCommand(HandlerPhase.MARKUP));
        break;

      // To Line Mode
      case SWT.ALT | 'l':
        eventBroker.executeCommand(new ChangeHandlerPhaseCommand(HandlerPhase.LINE));
        break;

      // To Setup mode
      case SWT.ALT | 's':
        eventBroker.executeCommand(new ChangeHandlerPhaseCommand(HandlerPhase.SETUP));
        break;
        
      // To Move mode
      case SWT.SHIFT:
        eventBroker.executeCommand(new ChangeHandlerPhaseCommand(HandlerPhaseVer1.MOVE));
        break;
        
      // To Variation mode
      case SWT.SHIFT | SWT.CTRL:
        eventBroker.executeCommand(new ChangeHandlerPhaseCommand(HandlerPhaseVer1.VARIATION));
        break;
        
      default:
        // Do nothing. 

      }
    }
    
    changeVariation(keyCode); 

    // The delegator is fetched again because a command above may have switched it, so the cursor
    // and transient stone reflect the new phase.
    final BlockSituation blockSituation = 
      getEventDelegator().getBlockSituation(getIgoBoardPanel().getNodeView(), getBlockStatus(), eventBroker, getMouseEvent());
    getIgoBoardPanel().getCanvas().setCursor(blockSituation.getCursor());
    getIgoBoardPanel().paintInTransient(blockSituation.getTransientProperty());
  }
  
  /**
   * Integer division drops the remainder: 7 clicks jump 2 nodes, 2 clicks do nothing, and -4 jumps
   * back 1.
   */
  @Override protected void mouseWheel(int number) {
    // 3 clicks of a mouse wheel, 1 node jumps. 
    number /= 3;
    if (number != 0) {
      NodeJumpCommand cmd = new NodeJumpCommand(number);
      getEventBroker().executeCommand(cmd);
    }
  }

  

  private class Adapter implements ControllerStatusMonitor, NodeMonitor {
    /**
     * Starts as null, so the first changeHandlerPhase call always passes the equality check.
     */
    private HandlerPhase currentHandlerPhase_;
    
    public void setEditMode(final boolean mode) {
      // nop
    }
    
    public void changeHandlerPhase(final HandlerPhase pHandlerPhase) {
      ArgumentChecker.throwIfNull(pHandlerPhase);
      
      // Ignoring a request for the phase already applied avoids resetting the delegator's selected
      // colour and redrawing the cursor again.
      if (pHandlerPhase.equals(currentHandlerPhase_)) {
        return;
      }
      
      HandlerPhase evaluatedHandlerPhase = pHandlerPhase;

      if (   (!hasDelegator(evaluatedHandlerPhase))
          ) {
        log_s_.warn("Unknown HandlerStatus, use " + HandlerPhase.SELECT + " insted. "
                                   + "status=" + evaluatedHandlerPhase);
        evaluatedHandlerPhase = HandlerPhase.SELECT;
      }
      // Only the cursor is refreshed here; the transient paint is left unchanged.
      setHandlerPhase(evaluatedHandlerPhase);
      // The Move and Variation delegators reset their selected colour to black here.
      getEventDelegator().resetStatus();
      
      final BlockSituation blockSituation = 
        getEventDelegator().getBlockSituation(EditorStateHandlerVer1.this.getIgoBoardPanel().getNodeView(), 
                     getBlockStatus(), getEventBroker(), getMouseEvent());
      getIgoBoardPanel().getCanvas().setCursor(blockSituation.getCursor());
      // TODO: Should use paintInTransient with default CanvasCursor ?
      
      currentHandlerPhase_ = evaluatedHandlerPhase;
    }

    /**
     * After the current node changes, picks a phase from the node's contents. Select, Line and
     * Markup are kept as they are. A node with a setup property chooses Setup. A move node that is
     * last chooses Move, and a move node that is not last chooses Variation. Any other node keeps
     * the current phase.
     */
    public void currentChanged(final NodeView nodeView) {
      ArgumentChecker.throwIfNull(nodeView);
      
      // Don't automatically adjust while in SELECT mode.
      if (HandlerPhase.SELECT.equals(currentHandlerPhase_)) {
        return;
      }

      final EventBroker eventBroker = getEventBroker();
      HandlerPhase newHandlerPhase = currentHandlerPhase_;
      
      if (HandlerPhase.LINE.equals(currentHandlerPhase_)) {
        // nop
        newHandlerPhase = currentHandlerPhase_;
        
      } else if (HandlerPhase.MARKUP.equals(currentHandlerPhase_)) {
        // nop
        newHandlerPhase = currentHandlerPhase_;
        
      } else if (nodeView.containsPropertyType(PropertyType.SETUP)) {
        newHandlerPhase = HandlerPhase.SETUP;
        
      } else if (nodeView.containsPropertyType(PropertyType.MOVE) && nodeView.isLast()) {
        newHandlerPhase = HandlerPhaseVer1.MOVE;
        
      } else if (nodeView.containsPropertyType(PropertyType.MOVE) && (!nodeView.isLast())) {
        newHandlerPhase = HandlerPhaseVer1.VARIATION;
        
      }

      // The new phase is applied locally first, so when the broadcast command reaches
      // changeHandlerPhase it already matches and returns early.
      if (!Objects.equalsIncludeNull(newHandlerPhase, currentHandlerPhase_)) {
        changeHandlerPhase(newHandlerPhase);
        eventBroker.executeCommand(new ChangeHandlerPhaseCommand(newHandlerPhase));
      }
    }
  }

  
}
