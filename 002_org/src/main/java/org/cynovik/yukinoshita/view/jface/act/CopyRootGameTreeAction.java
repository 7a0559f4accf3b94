/*
 * Copies the active game of the active collection, leaving the source unchanged. The user picks a
 * target in SelectTargetFileDialog. No target gives a new unsaved collection opened in edit mode,
 * and a chosen collection gets the copy through createGame. isRunnable rejects a null controller,
 * an empty collection and a collection whose first game is a drill.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.util.EnumSet;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.type.GameType;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.cmd.ChangeEditModeCommand;
import org.cynovik.yukinoshita.view.jface.dlg.SelectTargetFileDialog;

/**
 * Copy active RootGameTree to a another file.
 */
public class CopyRootGameTreeAction
        extends AbstractRootGameTreeAction {
    
    //================================================================
    /**
     * <pre>
     * [key] ntCopy
     * </pre>
     */
    private static final Message NT_COPY = new Message(CopyRootGameTreeAction.class, "ntCopy");
    
    /**
     * <pre>
     * [key] msgInstraction
     * </pre>
     */
    private static final Message MSG_INSTRACTION =
            new Message(CopyRootGameTreeAction.class, "msgInstraction");
    
    //================================================================
    /**
     * Constructor.
     * 
     * @param controller
     */
    public CopyRootGameTreeAction(WindowController controller) {
        super(controller);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // The set from getTypes is handed to the dialog as it is.
        EnumSet modes = getTypes();
        
        CollectionController source = getGameFrameController();
        RootGameTree activeRgt = source.getCollectionProxy().getActive().getRootGameTree();
        GameType gameType = activeRgt.getGameType();
        
        SelectTargetFileDialog dialog =
            new SelectTargetFileDialog(Display.getCurrent().getActiveShell(), modes);
        // Both dialog texts are formatted with the display name of the active game's type.
        dialog.setShellTitle(NT_COPY.get(gameType.displayName()));
        dialog.setTitle(MSG_INSTRACTION.get(gameType.displayName()));
        
        // Cancel returns before anything is copied.
        if (dialog.open() == Window.CANCEL) {
            return;
        }
        
        // Null means the user chose a new file rather than an open collection.
        CollectionController destination = dialog.getTarget();
        
        int index = source.getCollectionProxy().getActiveIndex();
        // A new RootGameTree is built from the game at the active index, so the source collection
        // keeps its own game.
        RootGameTree copy = new RootGameTree(source.getCollection().get(index));
        
        if (destination == null) {
            Collection collection = new Collection();
            collection.addLast(copy);
            
            controller_.registerCollection(collection, BasicMessages.LB_NEW_FILE.get(), false, 0);
            // Edit mode is switched on for the collection that is active after registration.
            controller_.getActiveCollectionController().getEventBroker().executeCommand(
                    new ChangeEditModeCommand(true));
        } else {
            destination.getCollectionProxy().createGame(copy);
            
            // After createGame, the destination's viewer is notified and changeForLastGame is run
            // on it.
            notifyCollectionViewer(destination);
            changeForLastGame(destination);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isRunnable(CollectionController controller) {
        // No active collection means the action cannot run.
        if (null == controller) {
            return false;
        }
        
        Collection collection = controller.getCollection();
        
        if (collection.size() < 1) {
            return false;
        } else if (GameType.DRILL.equals(collection.get(0).getGameType())) {
            // We do not support drill format.
            return false;
        }
        
        return true;
    }
    
}
