/*
 * Runs an existing model command on the active game and then refreshes only the viewers named in
 * that command's influence set. One influence value leads to one fire method, so a command
 * affecting several levels triggers several refreshes.
 */
package org.cynovik.yukinoshita.view.cmd;

import java.util.Iterator;
import java.util.Set;

import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.model.GameMediator;
import org.cynovik.yukinoshita.model.cmd.Command4NodeList;
import org.cynovik.yukinoshita.model.cmd.ModelInfluence;

/**
 * このコマンドは、すでにある従来のコマンドをラップするためのコマンドです。
 */
public class WrapperCommand extends AbstractCommand4View {

   
    /**
     * The command that does the actual model change; the constructor rejects null.
     */
    private final Command4NodeList wrappedCommand_;
    
    
    // ====================================================================
    // constructor
    // ////////////////////////////////////////////////////////////////////
    /**
     * {@link WrapperCommand}を構築し、パラメータを設定します。
     * @param command 実行に関する処理を移譲するコマンド。指定の後、処理はこのコマンドに委ねられます。 nullは不可です。
     * @throws IllegalArgumentException <code>command</code>がnullのとき。
     */
    public WrapperCommand(Command4NodeList command) {
        ArgumentChecker.throwIfNull(command);
        wrappedCommand_ = command;
    }

    //====================================================================
    // overriding methods / implementations 
    //////////////////////////////////////////////////////////////////////
    /**
     * {@inheritDoc}
     */
    public void execute() {
        this.throwIfNotSetup();
        
        GameMediator activeGame = this.getCollectionEditor().getActiveGame();
        // The command runs before its influence set is read, so the set may reflect this
        // execution.
        activeGame.executeCommand(wrappedCommand_);
        
        // 影響範囲に応じて各ビューアを更新する
        Set<ModelInfluence> influence =  wrappedCommand_.getInfluence();
        // The refreshes run in the set's iteration order, and each influence value present
        // triggers its own fire call.
        for (Iterator<ModelInfluence> ite = influence.iterator(); ite.hasNext();) {
            ModelInfluence mi = ite.next();
                        
            switch(mi){
            case COLLECTION:
                fireCollectionViewerUpdate();
                break;
            case ROOT_GAME_TREE:
                fireGameViewerUpdate();
                break;
            case NODE_LIST:
                // Sends the nodes from the current node to the end of the list, since the
                // no-argument overload uses delta 0.
                fireNodeListUpdate();
                break;
            case NODE:
                this.fireNodeViewerUpdate();
                break;
            // Influence values not listed above cause no refresh.
            default:
                break;
                
            }
        }
    }

}
