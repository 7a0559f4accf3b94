package org.cynovik.yukinoshita.view.cmd;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.sgf.type.GameType;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.util.StopWatch;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.CollectionEditor;
import org.cynovik.yukinoshita.model.GameMediator;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.ProblemStatus;
import org.cynovik.yukinoshita.view.CollectionViewer;
import org.cynovik.yukinoshita.view.ControllerStatusViewer;
import org.cynovik.yukinoshita.view.GameViewer;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.NodeListViewer;
import org.cynovik.yukinoshita.view.NodeViewer;
import org.cynovik.yukinoshita.view.ProblemStatusViewer;
import org.cynovik.yukinoshita.view.ViewerUtils;

/**
 * 抽象コマンドクラスです。<br>
 * 各種パラメータをもつ他、各種便利メソッドを実装しています。<br>
 * このクラスを利用すれば、コマンド作成者は、ある程度コントローラを意識しないで動作を作成することができます。
 */
public abstract class AbstractCommand4View implements Command4View {

    /**
     * Used only for trace timing in fireNodeViewerUpdate.
     */
    private static final Log log_s_ = LogFactory.getLog(AbstractCommand4View.class);

    // ====================================================================
    // variables
    // ////////////////////////////////////////////////////////////////////
    /** パラメータ */
    private final ParameterImpl parameter_ = new ParameterImpl();

    // ====================================================================
    // implementations of Command4View
    // ////////////////////////////////////////////////////////////////////

    /**
     * パラメータを返します。
     */
    public final Command4View.Parameter getParameter() {
        // Always returns the same instance, so values set on it configure this command. Editor,
        // broker and edit mode must all be set before any fire method or execute runs.
        return parameter_;
    }

    // ====================================================================
    // various getter/setter
    // ////////////////////////////////////////////////////////////////////
    /**
     * コレクションエディタを返します。
     */
    protected final CollectionEditor getCollectionEditor() {
        return parameter_.collectionEditor_;
    }

    /**
     * イベントブローカを返します。
     */
    protected final EventBroker getEventBroker() {
        return parameter_.eventBroker_;
    }

    /**
     * 編集モードであれば<code>true</code>を返します。
     */
    protected final Boolean isEditMode() {
        // Stays null until set or setEditMode is called; throwIfNotSetup counts null as not set
        // up.
        return parameter_.isEditMode_;
    }

    // ====================================================================
    // shortcut methods
    // ////////////////////////////////////////////////////////////////////
    /**
     * 登録された{@link CollectionViewer}の<code>update</code>を呼び出します。
     */
    protected final void fireCollectionViewerUpdate() {
        throwIfNotSetup();
        // The broker is connected for this game type and edit mode before the CollectionViewer
        // listeners are looked up, so keep connect ahead of getListeners.
        GameType type = parameter_.collectionEditor_.getActiveGame().getGameType();
        parameter_.eventBroker_.connect(type, parameter_.isEditMode_);
        for (CollectionViewer viewer : parameter_.eventBroker_.getListeners(CollectionViewer.class)) {
            viewer.update(parameter_.collectionEditor_);
        }
    }

    /**
     * 登録された{@link GameViewer}の<code>update</code>を呼び出します。
     */
    protected final void fireGameViewerUpdate() {
        throwIfNotSetup();
        // Runs before any GameViewer updates, so viewers see the directory already set up for this
        // collection.
        ViewerUtils.setupDriiRootDirectory(parameter_.collectionEditor_.getCollection());
        GameMediator gameModel = parameter_.collectionEditor_.getActiveGame();
        for (GameViewer viewer : parameter_.eventBroker_.getListeners(GameViewer.class)) {
            viewer.update(gameModel);
        }
    }

    /**
     * 登録された{@link NodeListViewer}の<code>update</code>を呼び出します。 現在のノード以降が対象になります。
     */
    protected final void fireNodeListUpdate() {
        throwIfNotSetup();
        GameMediator gameModel = parameter_.collectionEditor_.getActiveGame();
        NodeList list = gameModel.getNodeList();
        // Only nodes from the current index to the end are sent. With current index 3 and size 10,
        // the array holds 7 views, for indices 3 to 9. When the current index equals the size, an
        // empty array is sent.
        int start = gameModel.getCurrentNodeIndex();
        int end = list.size();
        NodeView[] nodes = new NodeView[(end - start)];
        for (int i = start, j = 0; i < end; i++, j++) {
            nodes[j] = list.getNodeView(i);
        }
        for (NodeListViewer viewer : parameter_.eventBroker_.getListeners(NodeListViewer.class)) {
            viewer.update(nodes);
        }
    }

    /**
     * 登録された{@link NodeViewer}の<code>update</code>を呼び出します。
     */
    protected final void fireNodeViewerUpdate() {
        throwIfNotSetup();
        // The stopwatch is only read when trace logging is on: one lap per viewer, then a total.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        NodeView node = parameter_.collectionEditor_.getActiveGame().getCurrentNodeView();
        for (NodeViewer viewer : parameter_.eventBroker_.getListeners(NodeViewer.class)) {
            viewer.update(node);
            if(log_s_.isTraceEnabled()){
                log_s_.trace(stopWatch.lapSecond()+" secs for "+viewer);                
            }
        }
        if(log_s_.isTraceEnabled()){
            log_s_.trace(stopWatch.stopSecond()+" secs for fireNodeViewerUpdate");
        }
    }

    /**
     * 登録された{@link ControllerStatusViewer}の<code>changeHandlerPhase</code>を呼び出します。 ハンドラのステータスが変わ
     * ったことが各コンポーネントに通知されます。
     */
    protected final void fireHandlerPhaseChange(HandlerPhase phase) {
        // SOLVE and NEXT_PROBLEM change the model and redraw the board first. Every other phase
        // only notifies ControllerStatusViewers.
        ArgumentChecker.throwIfNull(phase);
        if (phase.equals(HandlerPhase.SOLVE)) {
            // 問題開始なのでまずcollection側の状態を更新
            parameter_.collectionEditor_.getActiveGame().startSolvingProblem();
            // View側盤面の更新
            fireNodeViewerUpdate();
        } else if (phase.equals(HandlerPhase.NEXT_PROBLEM)) {
            // 次問題へ進む場合の処理
            // 現在の問題を終了する
            parameter_.collectionEditor_.getActiveGame().finishSolvingProblem();
            // 次問題がまだあるか？
            int nextIndex = parameter_.collectionEditor_.getActiveGameIndex() + 1;
            // With active index 4 and size 5, nextIndex is 5 and the active game stays on the last
            // one. startSolvingProblem below still runs, restarting that same game.
            if (nextIndex < parameter_.collectionEditor_.size()) {
                // まだあるので次問題に進める
                parameter_.collectionEditor_.setActiveGame(nextIndex);
                // 問題エディタとPlayerに表示切り替えの通知をだす
                fireGameViewerUpdate();
                // ボードに次の問題の解答開始を通知
                this.fireProblemStatusUpdate(ProblemStatus.SOLVE);
            }
            // 次問題の解答開始処理
            parameter_.collectionEditor_.getActiveGame().startSolvingProblem();
            // 盤面の更新
            fireNodeViewerUpdate();
        }
        // ControllerStatusViewers are notified last for every phase, after any model change and
        // board redraw.
        for (ControllerStatusViewer viewer : parameter_.eventBroker_.getListeners(ControllerStatusViewer.class)) {
            viewer.changeHandlerPhase(phase);
        }
    }

    /**
     * 登録された{@link ProblemStatusViewer}の<code>update</code>を呼び出します。
     */
    protected final void fireProblemStatusUpdate(ProblemStatus status) {
        ArgumentChecker.throwIfNull(status);
        for (ProblemStatusViewer viewer : parameter_.eventBroker_.getListeners(ProblemStatusViewer.class)) {
            viewer.update(status);
        }
    }

    // ====================================================================
    // protected methods
    // ////////////////////////////////////////////////////////////////////
    /**
     * パラメータが設定されていなければ{@link IllegalStateException}を投げます。
     */
    protected final void throwIfNotSetup() {
        // All three values must be non-null. set() fills all of them at once. With the separate
        // setters, setEditMode must also be called.
        if (parameter_.collectionEditor_ == null || parameter_.eventBroker_ == null || parameter_.isEditMode_ == null) {
            throw new IllegalStateException("Bad state, CollectionEditor and EventBroker must be set before method invocation"
                    + "collectionEditor_=" + parameter_.collectionEditor_ + ", eventBroker_="
                    + parameter_.eventBroker_ + ", isEditMode_=" + parameter_.isEditMode_);
        }
    }

    // ====================================================================
    // nested classes
    // ////////////////////////////////////////////////////////////////////
    /**
     * コマンドのパラメータを管理します。
     */
    private class ParameterImpl implements Command4View.Parameter {
        /** 現在のCollection */
        private CollectionEditor collectionEditor_;
        /** EventBroker */
        private EventBroker eventBroker_;
        /** 編集モードか？ */
        private Boolean isEditMode_;
        /** 現在のステータス */
        private HandlerPhase currentStatus_;

        /**
         * All fields start null, so a new command fails throwIfNotSetup until its parameters are
         * set.
         */
        ParameterImpl() {
            // nop
        }

        // ////////////////////////////////////////////////////////////////////
        // implementation of Parameter
        /**
         * {@inheritDoc}
         */
        public CollectionEditor getCollectionEditor() {
            return collectionEditor_;
        }

        /**
         * {@inheritDoc}
         */
        public EventBroker getEventBroker() {
            return eventBroker_;
        }

        /**
         * {@inheritDoc}
         */
        public Boolean isEditMode() {
            return isEditMode_;
        }

        public HandlerPhase getCurrentStatus() {
            return currentStatus_;
        }

        /**
         * パラメータの設定をまとめて実行します。
         */
        public void set(CollectionEditor collectionEditor, EventBroker eventBroker,
                boolean isEditMode) {
            // Only editor and broker are checked; the primitive edit-mode flag cannot be null.
            ArgumentChecker.throwIfNull(collectionEditor, eventBroker);
            collectionEditor_ = collectionEditor;
            eventBroker_ = eventBroker;
            // Boxing makes isEditMode_ non-null, which throwIfNotSetup requires.
            isEditMode_ = new Boolean(isEditMode);
        }

        public void setCollectionEditor(CollectionEditor collectionEditor) {
            ArgumentChecker.throwIfNull(collectionEditor);
            this.collectionEditor_ = collectionEditor;
        }

        public void setEventBroker(EventBroker eventBroker) {
            ArgumentChecker.throwIfNull(eventBroker);
            this.eventBroker_ = eventBroker;
        }

        /**
         * {@inheritDoc}
         */
        public void setEditMode(boolean isEditMode) {
            isEditMode_ = new Boolean(isEditMode);
        }

        /**
         * {@inheritDoc}
         */
        public void setCurrentStatus(HandlerPhase phase) {
            // Null is rejected here, but currentStatus_ stays null until first set;
            // throwIfNotSetup does not check it.
            ArgumentChecker.throwIfNull(phase);
            this.currentStatus_ = phase;
        }

    }

}
