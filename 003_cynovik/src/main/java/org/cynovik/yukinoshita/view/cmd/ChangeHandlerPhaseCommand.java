/*
 * Command that moves the controller to a given handler phase. It runs fireHandlerPhaseChange,
 * which does the model work and notifies listeners, and then records the resulting phase in the
 * shared parameter. While the change is being fired, getCurrentStatus still returns the previous
 * phase.
 */
package org.cynovik.yukinoshita.view.cmd;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.view.HandlerPhase;

/**
 * HandlerPhaseを変更するコマンドです。
 */
public class ChangeHandlerPhaseCommand extends AbstractCommand4View {

    // ====================================================================
    // variables
    // ////////////////////////////////////////////////////////////////////

    /** 新しいステータス */
    private final HandlerPhase newPhase_;
    
    // ====================================================================
    // constructor
    // ////////////////////////////////////////////////////////////////////
    /**
     * {@link ChangeHandlerPhaseCommand}を構築し、パラメータを設定します。
     */
    public ChangeHandlerPhaseCommand(HandlerPhase newStatus) {
        ArgumentChecker.throwIfNull(newStatus);
        this.newPhase_ = newStatus;
        
    }

    // ====================================================================
    // implementations / overrides
    // ////////////////////////////////////////////////////////////////////
    
    /**
     * {@inheritDoc}
     */
    public void execute() {
        throwIfNotSetup();
        
        // The shared parameter object is the one that fireHandlerPhaseChange and the later
        // setCurrentStatus calls act on.
        Parameter param = getParameter();
        //SETUPからの状態変更の場合は新しい状態をそのまま設定する
        if(HandlerPhase.SETUP.equals(param.getCurrentStatus())){
            
            // When leaving SETUP, the requested phase is stored exactly as given, even
            // NEXT_PROBLEM, which the later branch would map to SOLVE.
            this.fireHandlerPhaseChange(newPhase_);
            param.setCurrentStatus(newPhase_);
            return;
        }

        this.fireHandlerPhaseChange(newPhase_);
        //次問題へ進んだ後は解答中の状態になる
        if(HandlerPhase.NEXT_PROBLEM.equals(newPhase_)){
            // NEXT_PROBLEM has already started solving the next problem, or the same problem again
            // when it was the last one, so SOLVE is the phase recorded.
            param.setCurrentStatus(HandlerPhase.SOLVE);    
        }else{
            param.setCurrentStatus(newPhase_);    
        }
    }

}
