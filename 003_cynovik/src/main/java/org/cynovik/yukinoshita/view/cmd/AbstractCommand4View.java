/*
 * Base class for view commands. It keeps one shared parameter object holding the collection proxy,
 * event broker, edit-mode flag, handler phase and index filter, which callers fill in before
 * execute runs. Its fire methods read the active game through the proxy and pass it to every
 * listener of one monitor type that the event broker returns. Subclasses call throwIfNotSetup,
 * change the model through the proxy, and then call the fire methods that match what changed.
 * fireHandlerPhaseChange is the one fire method that also changes the model: it starts or finishes
 * problem solving and can move to the next game before it notifies listeners.
 */
package org.cynovik.yukinoshita.view.cmd;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.cmd.CommandDriver;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.type.GameType;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.util.StopWatch;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.CollectionProxy;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.ProblemStatus;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.ViewerUtils;
import org.cynovik.yukinoshita.view.monitor.CollectionMonitor;
import org.cynovik.yukinoshita.view.monitor.CommandDriverMonitor;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameInfoNodeMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeListMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;
import org.cynovik.yukinoshita.view.monitor.ProblemStatusMonitor;

/**
 * 抽象コマンドクラスです。<br>
 * 各種パラメータをもつ他、各種便利メソッドを実装しています。<br>
 * このクラスを利用すれば、コマンド作成者は、ある程度コントローラを意識しないで動作を作成することができます。
 */
public abstract class AbstractCommand4View implements ViewCommand {

    /**
     * Used only for trace-level timing in fireNodeViewerUpdate.
     */
    private static final Log log_s_ = LogFactory.getLog(AbstractCommand4View.class);

    // ====================================================================
    // variables
    // ////////////////////////////////////////////////////////////////////
    /** パラメータ */
    private final ParameterImpl parameter_ = new ParameterImpl();

    // ====================================================================
    // implementations of ViewCommand
    // ////////////////////////////////////////////////////////////////////

    /**
     * パラメータを返します。
     */
    public final ViewCommand.Parameter getParameter() {
        // Returns the live inner object, not a copy, so values set through it are what every fire
        // method and getter below reads.
        return parameter_;
    }

    // ====================================================================
    // various getter/setter
    // ////////////////////////////////////////////////////////////////////
    /**
     * コレクションエディタを返します。
     */
    protected final CollectionProxy getCollectionProxy() {
        // No setup check is made here, so this returns null until the proxy has been set.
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
        // Returns the boxed flag, which stays null until set or setEditMode is called; unboxing it
        // before then throws NullPointerException.
        return parameter_.isEditMode_;
    }

    // ====================================================================
    // shortcut methods
    // ////////////////////////////////////////////////////////////////////
    /**
     * 登録された{@link CollectionMonitor}の<code>update</code>を呼び出します。
     */
    protected final void fireCollectionViewerUpdate() {
        throwIfNotSetup();
        // The broker is connected for this game type and edit mode before the CollectionMonitor
        // listeners are looked up, so keep connect ahead of getListeners.
        GameType type = parameter_.collectionEditor_.getActive().getGameType();
        parameter_.eventBroker_.connect(type, parameter_.isEditMode_);
        for (CollectionMonitor viewer : parameter_.eventBroker_.getListeners(CollectionMonitor.class)) {
            // Each CollectionMonitor receives the whole proxy rather than just the active game.
            viewer.update(parameter_.collectionEditor_);
        }
    }

    /**
     * 登録された{@link GameMonitor}の<code>update</code>を呼び出します。
     */
    protected final void fireGameViewerUpdate() {
        throwIfNotSetup();
        // Called with the whole collection before any GameMonitor runs, so listeners see the state
        // it sets up.
        ViewerUtils.setupDriiRootDirectory(parameter_.collectionEditor_.getCollection());
        RgtProxy gameModel = parameter_.collectionEditor_.getActive();
        // Every GameMonitor receives the same active RgtProxy instance.
        for (GameMonitor viewer : parameter_.eventBroker_.getListeners(GameMonitor.class)) {
            viewer.update(gameModel);
        }
    }

    /**
     * 登録された{@link NodeListMonitor}の<code>update</code>を呼び出します。 現在のノード以降が対象になります。
     */
    protected final void fireNodeListUpdate() {
        // A delta of 0 sends the nodes from the current node to the end of the list.
        fireNodeListUpdate(0);
    }

    /**
     * 登録された{@link NodeListMonitor}の<code>update</code>を呼び出します。 現在のノードから{@code delta}ずらしたノード以降が対象になります。
     */
    private void fireNodeListUpdate(int delta) {
        throwIfNotSetup();
        RgtProxy gameModel = parameter_.collectionEditor_.getActive();
        NodeList list = gameModel.getNodeList();
        // The start index is clamped at 0. For example, with the current index at 3, delta -1 and
        // a list size of 6, start is 2 and nodes 2 to 5 are sent in an array of length 4. With the
        // current index at 0 and delta -1, start stays 0.
        int start = Math.max(0, gameModel.getCurrentNodeIndex() + delta);
        int end = list.size();
        // When start equals the list size, an empty array is still sent to every listener.
        NodeView[] nodes = new NodeView[(end - start)];
        // i walks the node list while j fills the array from 0.
        for (int i = start, j = 0; i < end; i++, j++) {
            nodes[j] = list.getNodeView(i);
        }
        for (NodeListMonitor viewer : parameter_.eventBroker_.getListeners(NodeListMonitor.class)) {
            viewer.update(nodes);
        }
    }

    /**
     * 登録された{@link NodeMonitor}の<code>currentChanged</code>を呼び出します。
     */
    protected final void fireNodeViewerUpdate() {
        throwIfNotSetup();
        // A lap is logged after each monitor so the trace shows each listener's own time; the
        // total for the whole call is logged when the watch stops.
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        // The current node view is read once, before the loop, and every NodeMonitor gets that
        // same view.
        NodeView node = parameter_.collectionEditor_.getActive().getCurrentNodeView();
        for (NodeMonitor viewer : parameter_.eventBroker_.getListeners(NodeMonitor.class)) {
            viewer.currentChanged(node);
            if(log_s_.isTraceEnabled()){
                log_s_.trace(stopWatch.lapSecond()+" secs for "+viewer);                
            }
        }
        if(log_s_.isTraceEnabled()){
            log_s_.trace(stopWatch.stopSecond()+" secs for fireNodeViewerUpdate");
        }
    }

    /**
     * 編集モードでない問題はRetryと同じく最初から解答を始め、ハンドラのフェーズをSOLVEにします。
     * それ以外は{@link NodeMonitor}に現在のノードを送ります。
     */
    protected final void fireNodeViewerUpdateFollowingEditMode() {
        // Edit mode is unboxed here without a setup check, so the flag and the proxy must already
        // be set.
        if (!parameter_.isEditMode_.booleanValue()
                && GameType.PROBLEM.equals(parameter_.collectionEditor_.getActive().getGameType())) {
            // The SOLVE phase change starts solving and redraws the board by itself, so no
            // separate fireNodeViewerUpdate is needed in this branch.
            fireHandlerPhaseChange(HandlerPhase.SOLVE);
            // The phase is recorded only after listeners have been notified, so during the change
            // getCurrentStatus still returns the previous phase.
            parameter_.setCurrentStatus(HandlerPhase.SOLVE);
        } else {
            fireNodeViewerUpdate();
        }
    }

    /**
     * 現在のノードから{@code delta}ずらしたノード以降を{@link NodeListMonitor}に送り、
     * 現在のノードを{@link NodeMonitor}に送ります。
     * 
     * @param delta
     *            変更のあったノードの、現在のノードからの位置。-1は一つ前のノードです。
     */
    protected final void fireNodeViewerUpdate(int delta) {
        // The node list is refreshed before the current node, so list monitors already hold the
        // changed nodes when node monitors react.
        fireNodeListUpdate(delta);
        fireNodeViewerUpdate();
    }

    /**
     * ゲーム情報のノードを{@link GameInfoNodeMonitor}に送ります。 現在のノードから遡って最初に見つかるもので、なければ最初のノードです。
     */
    protected final void fireGameInfoNodeUpdate() {
        throwIfNotSetup();
        RgtProxy game = parameter_.collectionEditor_.getActive();
        // A negative index means no node with game info was found, and the first node is used
        // instead.
        int index = game.findNodeView(PropertyType.GAME_INFO);
        fireGameInfoNodeUpdate(game.getNodeList().getNodeView((index >= 0) ? index : 0));
    }

    /**
     * 登録された{@link GameInfoNodeMonitor}の<code>gameInfoChanged</code>を呼び出します。
     */
    protected final void fireGameInfoNodeUpdate(NodeView node) {
        // This overload does not call throwIfNotSetup, so the event broker must already be set.
        ArgumentChecker.throwIfNull(node);
        for (GameInfoNodeMonitor monitor : parameter_.eventBroker_.getListeners(GameInfoNodeMonitor.class)) {
            monitor.gameInfoChanged(node);
        }
    }

    /**
     * 登録された{@link CommandDriverMonitor}の<code>commandExecuted</code>を呼び出します。
     */
    protected final void fireCommandDriverExecuted(CommandDriver.Status status) {
        // As with the other single-argument fire methods, no setup check is made and the broker
        // must already be set.
        ArgumentChecker.throwIfNull(status);
        for (CommandDriverMonitor monitor : parameter_.eventBroker_.getListeners(CommandDriverMonitor.class)) {
            monitor.commandExecuted(status);
        }
    }

    /**
     * 登録された{@link ControllerStatusMonitor}の<code>setEditMode</code>を呼び出します。
     */
    protected final void fireEditModeChange(boolean editMode) {
        // No setup check is made and a primitive is passed, so this works before the edit-mode
        // flag has been set, but the broker is still required.
        for (ControllerStatusMonitor monitor : parameter_.eventBroker_.getListeners(ControllerStatusMonitor.class)) {
            monitor.setEditMode(editMode);
        }
    }

    /**
     * 登録された{@link ControllerStatusMonitor}の<code>changeHandlerPhase</code>を呼び出します。 ハンドラのステータスが変わ
     * ったことが各コンポーネントに通知されます。
     */
    protected final void fireHandlerPhaseChange(HandlerPhase phase) {
        // SOLVE and NEXT_PROBLEM change the model and redraw the board first. Every other phase
        // only notifies ControllerStatusMonitors.
        ArgumentChecker.throwIfNull(phase);
        if (phase.equals(HandlerPhase.SOLVE)) {
            // 問題開始なのでまずcollection側の状態を更新
            parameter_.collectionEditor_.getActive().startSolvingProblem();
            // View側盤面の更新
            fireNodeViewerUpdate();
        } else if (phase.equals(HandlerPhase.NEXT_PROBLEM)) {
            // 次問題へ進む場合の処理
            // 現在の問題を終了する
            parameter_.collectionEditor_.getActive().finishSolvingProblem();
            // 次問題がまだあるか？
            int nextIndex = parameter_.collectionEditor_.getActiveIndex() + 1;
            // When no next game exists, the active game stays where it is, and the same problem is
            // finished and then started again. For example, with 5 games and active index 4,
            // nextIndex is 5, which is not below 5, so game 4 restarts and no GameMonitor or
            // ProblemStatus update is sent.
            if (nextIndex < parameter_.collectionEditor_.size()) {
                // まだあるので次問題に進める
                parameter_.collectionEditor_.setActive(nextIndex);
                // 問題エディタとPlayerに表示切り替えの通知をだす
                fireGameViewerUpdate();
                // ボードに次の問題の解答開始を通知
                this.fireProblemStatusUpdate(ProblemStatus.SOLVE);
            }
            // 次問題の解答開始処理
            parameter_.collectionEditor_.getActive().startSolvingProblem();
            // 盤面の更新
            fireNodeViewerUpdate();
        }
        // ControllerStatusMonitors are notified last for every phase, after any model change and
        // board redraw.
        for (ControllerStatusMonitor viewer : parameter_.eventBroker_.getListeners(ControllerStatusMonitor.class)) {
            // Listeners receive the phase as requested, so NEXT_PROBLEM is reported as
            // NEXT_PROBLEM even though solving has already restarted.
            viewer.changeHandlerPhase(phase);
        }
    }

    /**
     * 登録された{@link ProblemStatusMonitor}の<code>update</code>を呼び出します。
     * 解答の結果であれば、その記録を残します。
     */
    protected final void fireProblemStatusUpdate(ProblemStatus status) {
        ArgumentChecker.throwIfNull(status);
        // A status with id 0 is only broadcast. Any other id is first saved as a result on the
        // active game, so listeners run after the save.
        if (status.getId() != 0) {
            parameter_.collectionEditor_.getActive().saveProblemResult(status);
        }
        for (ProblemStatusMonitor viewer : parameter_.eventBroker_.getListeners(ProblemStatusMonitor.class)) {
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
        // All three values must be present. A proxy and broker without an edit-mode flag still
        // fail, because isEditMode_ stays null until set or setEditMode is called.
        if (parameter_.collectionEditor_ == null || parameter_.eventBroker_ == null || parameter_.isEditMode_ == null) {
            throw new IllegalStateException("Bad state, CollectionProxy and EventBroker must be set before method invocation"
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
    private class ParameterImpl implements ViewCommand.Parameter {
        /** 現在のCollection */
        private CollectionProxy collectionEditor_;
        /** EventBroker */
        private EventBroker eventBroker_;
        /** 編集モードか？ */
        private Boolean isEditMode_;
        /** 現在のステータス */
        private HandlerPhase currentStatus_;
        /** 表示するゲームのインデックス */
        private List<Integer> indexFilter_;

        ParameterImpl() {
            // nop
        }

        // ////////////////////////////////////////////////////////////////////
        // implementation of Parameter
        /**
         * {@inheritDoc}
         */
        public CollectionProxy getCollectionProxy() {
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

        public List<Integer> getIndexFilter() {
            return indexFilter_;
        }

        /**
         * パラメータの設定をまとめて実行します。
         */
        public void set(CollectionProxy collectionEditor, EventBroker eventBroker,
                boolean isEditMode) {
            // Both references are checked before any field is assigned, so a rejected call leaves
            // the earlier values in place.
            ArgumentChecker.throwIfNull(collectionEditor, eventBroker);
            collectionEditor_ = collectionEditor;
            eventBroker_ = eventBroker;
            // The flag is stored boxed so that null can keep meaning "not set", which is what
            // throwIfNotSetup tests.
            isEditMode_ = new Boolean(isEditMode);
        }

        public void setCollectionProxy(CollectionProxy collectionEditor) {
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
            // Unlike the other setters, this can be called on its own to satisfy the edit-mode
            // part of throwIfNotSetup.
            isEditMode_ = new Boolean(isEditMode);
        }

        /**
         * {@inheritDoc}
         */
        public void setCurrentStatus(HandlerPhase phase) {
            // throwIfNotSetup does not check the current phase, so it stays null until the first
            // call here.
            ArgumentChecker.throwIfNull(phase);
            this.currentStatus_ = phase;
        }

        public void setIndexFilter(List<Integer> indexFilter) {
            // The given list reference is stored as it is, so later changes to that list show
            // through getIndexFilter.
            ArgumentChecker.throwIfNull(indexFilter);
            this.indexFilter_ = indexFilter;
        }

    }

}
