/*
 * Command that moves focus in the problem-list editor to either a whole collection or a single
 * root game tree. Which one is used depends on the constructor that built the command. Each
 * constructor sets its own target and sets the other field to null, and execute passes that target
 * to every OutlineMonitor.
 */
package org.cynovik.yukinoshita.view.cmd;

import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.view.monitor.OutlineMonitor;

/**
 * 問題リストエディタ上でのフォーカスを変更します。
 * 
 */
public class FocusInDrillEditorCommand extends AbstractCommand4View {


    /**
     * Exactly one of these two fields is non-null; each constructor rejects a null argument and
     * sets the other field to null.
     */
    private final Collection collection_;
    private final RootGameTree rootGameTree_;

    
    // ====================================================================
    // constructor
    // ////////////////////////////////////////////////////////////////////
    /**
     * {@link FocusInDrillEditorCommand}を構築し、パラメータを設定します。
     * 
     * @param collection
     *            nullは不可です。
     */
    public FocusInDrillEditorCommand(Collection collection) {
        ArgumentChecker.throwIfNull(collection);
        this.collection_ = collection;
        this.rootGameTree_ = null;
    }
    
    public FocusInDrillEditorCommand(RootGameTree rootGameTree) {
        ArgumentChecker.throwIfNull(rootGameTree);
        this.collection_ = null;
        this.rootGameTree_ = rootGameTree;
    }


    // ====================================================================
    // implementations / overrides
    // ////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    public void execute() {
        // The setup check requires the proxy and edit-mode flag as well, although only the event
        // broker is used here.
        this.throwIfNotSetup();
        EventBroker eventBroker = this.getParameter().getEventBroker();

        // Only OutlineMonitor listeners are told; the model is not changed and no other viewer is
        // refreshed.
        for (OutlineMonitor viewer : eventBroker
                .getListeners(OutlineMonitor.class)) {
            // The collection is tested first. Because of the constructors, the final assertion
            // branch is only reached if both fields were null.
            if(this.collection_ != null){
                viewer.setFocus(this.collection_);
            }else if(this.rootGameTree_ != null){
                viewer.setFocus(this.rootGameTree_);
            }else{
                assert false : "Unknows status.";
            }
            
        }

    }

}
