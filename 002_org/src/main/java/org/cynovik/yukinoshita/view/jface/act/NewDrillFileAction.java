/*
 * Opens a new drill problem as an unsaved collection in edit mode. run builds the game with
 * RootGameTreeFactory.createDrill and hands it to execute. execute is static so any caller holding
 * a window controller and a game can use it. It stamps the application property, sets the default
 * problem properties value from the context when a matching node is found, wraps the game in a new
 * collection, registers it and switches on edit mode.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.cynovik.ml.BasicMessages;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfApplication;
import org.cynovik.sgf.util.BasicFinder;
import org.cynovik.sgf.util.RootGameTreeFactory;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.cmd.ChangeEditModeCommand;

/**
 * <p>Opens a empty file for creating a new drill problem.<p>
 */
public class NewDrillFileAction
        extends AbstractAction {
    
    /**
     * Registers the given drill as a new file and switches to edit mode.
     */
    public static void execute(WindowController controller, RootGameTree newGame) {
        // Overwrites the game's application property with this program's name and version.
        newGame.setApplication(SgfApplication.create("Yukinoshita", "2.2.8"));
        
        // Only when a node is found for PROBLEM_PROPERTIES in the game's sequence does it get the
        // context default. Otherwise no property is added.
        Node root = BasicFinder.findNode(newGame.getSequence(), SgfId.PROBLEM_PROPERTIES);
        if (null != root) {
            int defaultProblemProperties = Yukinoshita.context(null).getInteger(Context.PROBLEM_PROPERTIES);
            // The integer from the context is stored as its decimal string.
            root.addProperty(new Property(SgfId.PROBLEM_PROPERTIES, String.valueOf(defaultProblemProperties)));
        }
        
        Collection collection = new Collection();
        collection.addLast(newGame);
        
        // The edit mode command that follows is sent to whichever collection is active after this
        // registration.
        controller.registerCollection(collection, BasicMessages.LB_NEW_FILE.get(), false, 0);
        controller.getActiveCollectionController().getEventBroker().executeCommand(
                new ChangeEditModeCommand(true));
    }
    
    //================================================================
    /**
     * Constructor.
     * 
     * @param wc
     */
    public NewDrillFileAction(WindowController wc) {
        super(wc);
    }
    
    //================================================================
    // AbstractAction
    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        // A new drill game is created on each run, so separate runs never share a tree.
        RootGameTree newGame = RootGameTreeFactory.createDrill();
        execute(controller_, newGame);
    }
    
}
