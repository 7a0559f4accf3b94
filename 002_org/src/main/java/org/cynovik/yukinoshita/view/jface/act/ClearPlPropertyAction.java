/*
 * Menu action that removes the player-to-play property from the current node by running an
 * UpdateProperty command through the active collection's event broker. setController must be
 * called before the action is used. It attaches the inner Adapter to the window controller, which
 * reports changes of the active collection. The Adapter then moves this action between collection
 * brokers as a view and tracks the current node and the edit mode. The action is enabled only
 * while the collection is in edit mode and the current node has that property.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.eclipse.jface.action.Action;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

/**
 * Action to clear the player-to-play property of the current node.
 */
public class ClearPlPropertyAction
        extends Action
        implements Adaptable {
    
    //================================================================
    private static final Log log_s_ =
            LogFactory.getLog(ClearPlPropertyAction.class);
    
    /**
     * <pre>
     * [key] clbName
     * </pre>
     */
    private static final Message CLB_NAME =
            new Message(ClearPlPropertyAction.class, "clbName");
    
    //================================================================
    private final Adapter adapter_;
    
    /**
     * The window controller whose active collection this action works on. It is null until
     * setController is called.
     */
    private WindowController controller_;
    
    /**
     * The property found on the current node, or null when it has none. run hands it to
     * UpdateProperty.
     */
    private Property target_;
    
    //================================================================
    public ClearPlPropertyAction() {
        adapter_ = new Adapter();
        controller_ = null;
        target_ = null;
        
        setText(CLB_NAME.get());
        // Stays disabled until a node carrying the property is reported in edit mode.
        setEnabled(false);
    }
    
    //================================================================
    // Adaptable
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object getAdapter(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        
        // Returns the adapter for any class it can be assigned to, such as NodeMonitor or
        // WindowControllerListener, and null for all other classes.
        if (clazz.isAssignableFrom(adapter_.getClass())) {
            return adapter_;
        }
        
        return null;
    }
    
    //================================================================
    /**
     * Sets the window controller.
     */
    public ClearPlPropertyAction setController(WindowController controller) {
        ArgumentChecker.throwIfNull(controller);
        
        // Detaches from the previous controller so that only one controller notifies this action.
        if (null != controller_) {
            controller_.removeListener(adapter_);
        }
        controller_ = controller;
        controller_.addListener(adapter_);
        
        return this;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        CollectionController cc = controller_.getActiveCollectionController();
        // Relies on the enabled state, which is true only when an active collection exists and
        // target_ is set. The command goes through the broker rather than changing the node
        // directly.
        UpdateProperty ua = new UpdateProperty(null, null, target_);
        cc.getEventBroker().executeCommand(ua);
    }
    
    //================================================================
    // Adapter
    
    private class Adapter
            implements ControllerStatusMonitor, NodeMonitor, WindowControllerListener {
        
        /**
         * Weak, so this action does not keep a closed collection's controller alive. It starts out
         * referring to null.
         */
        private Reference<CollectionController> refGfc_ =
            new WeakReference<CollectionController>(null);
        
        /**
         * {@inheritDoc}
         */
        @Override
        public void currentChanged(NodeView nodeView) {
            CollectionController controller = refGfc_.get();
            if (null == controller) {
                log_s_.log(LogLevel.WARN, "Lost CollectionController (BUG)");
                return;
            }
            
            ArgumentChecker.throwIfNull(nodeView);
            // Re-read on every node change. A null result disables the action.
            target_ = nodeView.getProperty(SgfId.PLAYER_TO_PLAY);
            
            setEnabled(controller.isEditMode() && null != target_);
        }
        
        /**
         * @see org.cynovik.yukinoshita.view.WindowControllerListener#changeActive(org.cynovik.yukinoshita.view.CollectionController)
         */
        @Override
        public void changeActive(CollectionController active) {
            // The action is removed from the old collection's broker before it is added to the new
            // one, so it never listens to two collections at once.
            CollectionController old = refGfc_.get();
           
            if (old != null) {
                old.getEventBroker().removeView(ClearPlPropertyAction.this);
            }
            
            refGfc_ = new WeakReference<CollectionController>(active);
            // Disabled first, so a null active collection leaves the action disabled.
            setEnabled(false);
            
            if (active != null) {
                active.getEventBroker().addView(ClearPlPropertyAction.this);
                // Evaluates the new collection's current node right away, so the enabled state is
                // correct without waiting for a node change.
                currentChanged(active.getCollectionProxy().getActive().getNodeList().getCurrentNodeView());
            }
        }
        
        @Override
        public void changeHandlerPhase(HandlerPhase phase) {
        }
        
        @Override
        public void setEditMode(boolean editMode) {
        	// Uses the target_ remembered from the last node change.
        	setEnabled(editMode && null != target_);
        }
        
    }
    
}
