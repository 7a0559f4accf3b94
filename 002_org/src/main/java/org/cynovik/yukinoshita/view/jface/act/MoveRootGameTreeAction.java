/*
 * Moves the active game out of the active collection into a target picked in
 * SelectTargetFileDialog. No target gives a new collection opened in edit mode, and a chosen
 * collection gets the game through createGame. Unlike the copy action it hands over the same
 * RootGameTree object. The game is removed from the source only after the placement step has
 * finished, as tracked by done.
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
 * Move current RootGameTree to the end of the other collection.
 */
public class MoveRootGameTreeAction
        extends AbstractRootGameTreeAction {
    
    //================================================================
    /**
     * <pre>
     * [key] ntMove
     * </pre>
     */
    private static final Message NT_MOVE =
            new Message(MoveRootGameTreeAction.class, "ntMove");
    
    /**
     * <pre>
     * [key] msgInstraction
     * </pre>
     */
    private static final Message MSG_INSTRACTION =
            new Message(MoveRootGameTreeAction.class, "msgInstraction");
    
    //================================================================
    /**
     * Constructor.
     * 
     * @param wc
     */
    public MoveRootGameTreeAction(WindowController wc) {
        super(wc);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // The set from getTypes is handed to the dialog as it is.
        EnumSet types = getTypes();
        
        CollectionController source = getGameFrameController();
        RootGameTree activeRgt = source.getCollectionProxy().getActive().getRootGameTree();
        GameType gameType = activeRgt.getGameType();
        
        SelectTargetFileDialog dialog =
            new SelectTargetFileDialog(Display.getCurrent().getActiveShell(), types);
        dialog.setShellTitle(NT_MOVE.get(gameType.displayName()));
        dialog.setTitle(MSG_INSTRACTION.get(gameType.displayName()));
        
        // Cancel returns before anything is moved.
        if (dialog.open() == Window.CANCEL) {
            return;
        }
        
        CollectionController dest = dialog.getTarget();
        
        int index = source.getCollectionProxy().getActiveIndex();
        // The same object is placed in the target, not a copy.
        RootGameTree movingGame = source.getCollection().get(index);
        
        // Set to true only as the last step of each branch, so an exception partway through leaves
        // it false.
        boolean done = false;
        try {
            if (dest == null) {
                Collection collection = new Collection();
                collection.addLast(movingGame);
                
                controller_.registerCollection(collection, BasicMessages.LB_NEW_FILE.get(), true, 0);
                controller_.getActiveCollectionController().getEventBroker().executeCommand(
                        new ChangeEditModeCommand(true));
                done = true;
            } else {
                dest.getCollectionProxy().createGame(movingGame);
                
                notifyCollectionViewer(dest);
                changeForLastGame(dest);
                
                done = true;
            }
        } finally {
            // Remove the source game only after it was placed successfully.
            if (done) {
                // Uses the index captured before placement. When placement throws, the game stays
                // in the source and the exception propagates after this block.
                source.getCollectionProxy().remove(index);
                
                notifyCollectionViewer(source);
                // The source's viewer is notified and changeForLastGame is run on the source after
                // the removal.
                changeForLastGame(source);
            }
        }
    }
    
}
