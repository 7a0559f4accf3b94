/*
 * Menu action that closes the window's active collection tab. Its inner Adapter listens for
 * changes of the active collection and refreshes the action. The action is enabled only while a
 * collection is active, and its label shows the name of that collection's file or a no-name label.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.io.File;

import org.cynovik.ml.Message;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;

/**
 * <p>Action to close active game tree.</p>
 */
public class CloseTabAction
        extends AbstractAction
        implements Adaptable {
    
    //================================================================
    /**
     * <pre>
     * [key] lbNoName
     * </pre>
     */
    protected static final Message LB_NO_NAME =
            new Message(CloseTabAction.class, "lbNoName");
    
    //================================================================
    private final Adapter adapter_;
    
    //================================================================
    public CloseTabAction(WindowController controller) {
        super(controller);
        
        adapter_ = new Adapter();
        // controller_ is set by the AbstractAction constructor, so listening can start right after
        // super.
        controller_.addListener(adapter_);
        
        setEnabled(false);
        
        // Starts with the no-name label until the first change of the active collection.
        setText(actionName_.get(LB_NO_NAME.get()));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Object getAdapter(Class<?> clazz) {
        if (null == clazz) {
            return null;
        }
        
        // Returns the adapter for any class it can be assigned to, such as
        // WindowControllerListener, and null for all other classes.
        if (clazz.isAssignableFrom(adapter_.getClass())) {
            return adapter_;
        }
        
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        controller_.closeActive();
    }
    
    private void updateStateAndLabel() {
        // Reads the state from the controller each time rather than keeping a copy.
        CollectionController cc = controller_.getActiveCollectionController();
        
        if (null == cc) {
            setEnabled(false);
            setText(actionName_.get(LB_NO_NAME.get()));
            return;
        }
        
        setEnabled(true);
        
        File file = cc.getCollection().getFile();
        // For example, a collection from /games/a.sgf is labelled a.sgf, and a collection with no
        // file gets the no-name text.
        String s = (null == file) ? LB_NO_NAME.get() : file.getName();
        setText(actionName_.get(s));
    }
    
    //================================================================
    // private <<inner>> <<class>> Adapter
    private class Adapter
            implements WindowControllerListener {
        
        /**
         * @see org.cynovik.yukinoshita.view.WindowControllerListener#changeActive(org.cynovik.yukinoshita.view.CollectionController)
         */
        @Override
        public void changeActive(
                @SuppressWarnings("unused")
                CollectionController active) {
            
            // The argument is ignored. updateStateAndLabel reads the active collection from
            // controller_ directly.
            updateStateAndLabel();
        }
        
    }
    
}
