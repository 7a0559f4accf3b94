/*
 * Base for actions that work on whole games of the active window's collection. The inner Adapter
 * is registered with the WindowController. When the active GameFrameController changes, it moves
 * this action's registration from the old frame's event broker to the new one and keeps only a
 * weak reference to the new frame. It then re-evaluates enablement through isRunnable, as it also
 * does on edit-mode changes and collection updates. Subclasses use getTypes to build the target
 * dialog, and notifyCollectionViewer and changeForLastGame to publish the results of an edit.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.type.GameType;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.events.WindowControllerListener;
import org.cynovik.yukinoshita.model.CollectionEditor;
import org.cynovik.yukinoshita.view.GameFrameController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.cmd.GameChangeCommand;
import org.cynovik.yukinoshita.view.jface.dlg.SelectTargetFileDialog;
import org.cynovik.yukinoshita.view.monitor.CollectionMonitor;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;

/**
 * SGFのRootとしてのゲーム木の一部を使う編集動作の基底クラス。<br>
 * ゲーム木の一部をコピー/移動するなど。
 */
public class AbstractRootGameTreeAction extends AbstractAction implements Adaptable {

    private static final Log log_s_ = LogFactory.getLog(AbstractRootGameTreeAction.class);

    /** 編集に使う{@link GameFrameController} */
    private Reference<GameFrameController> refGfc_;
    /** 値交換 */
    private final Adapter adapter_;

    /**
     *　コンストラクタ。
     * @param controller ウィンドウコントローラー
     */
    public AbstractRootGameTreeAction(final WindowController controller) {
        super(controller);

        // Starts as an empty weak reference, so getGameFrameController returns null rather than
        // failing before the first changeActive.
        refGfc_ = new WeakReference<GameFrameController>(null);
        adapter_ = new Adapter();
        // This registration is what drives every later enablement update; the constructor itself
        // never calls setEnabled.
        controller.addListener(adapter_);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Object getAdapter(final Class<?> adapterType) {
        if (adapterType == null) {
            return null;
        }

        // Matches any type the adapter implements or extends, e.g. WindowControllerListener,
        // ControllerStatusMonitor, CollectionMonitor or Object; any other type gives null.
        if (adapterType.isAssignableFrom(adapter_.getClass())) {
            return adapter_;
        }

        return null;
    }

    /**
     * {@link GameFrameController}を返す。
     * @return {@link GameFrameController}
     */
    final protected GameFrameController getGameFrameController() {
        // Null when no frame is active or the frame has been collected, since only a weak
        // reference is held.
        return refGfc_.get();
    }

    /**
     * 編集に必要な対象ゲームタイプを調べる。
     * @return 生成された{@link EnumSet}
     */
    protected EnumSet<SelectTargetFileDialog.Type> getTypes() {
        // PERMITS_NEW_FILE is the starting entry; the permission matching the active game's type
        // is added below.
        final EnumSet<SelectTargetFileDialog.Type> types
                                = EnumSet.of(SelectTargetFileDialog.Type.PERMITS_NEW_FILE);

        final GameFrameController gfc = getGameFrameController();
        // Without a frame only the new-file option is offered.
        if (gfc == null) { return types; }
        final GameType gameType = gfc.getCollectionEditor().getActiveGame().getGameType();

        switch (gameType) {
        case GAME:
        {
            types.add(SelectTargetFileDialog.Type.PERMITS_GAME);
            return types;
        }
        case PROBLEM:
        {
            types.add(SelectTargetFileDialog.Type.PERMITS_PROBLEM);
            return types;
        }
        default:
            // Any other type, DRILL included, returns an empty set, so even PERMITS_NEW_FILE is
            // dropped.
            log_s_.warn("Unsupported game type (Maybe BUG). TYPE:" + gameType.name());
            return EnumSet.noneOf(SelectTargetFileDialog.Type.class);
        }
    }

    /**
     * {@link GameFrameController}を編集する際必要な条件を調べる。
     * @param gfc 編集しようとする{@link GameFrameController}
     * @return 編集可能なら{@code true}
     */
    protected boolean isRunnable(final GameFrameController gfc) {
        // Requires an active frame in edit mode and at least two games; e.g. a collection holding
        // one game disables the action.
        if (null == gfc || !gfc.isEditMode()) {
            return false;
        }

        Collection collection = gfc.getCollection();
        if (collection.size() < 2) {
            return false;
        }

        // 課題か調べる。
        GameType gt = collection.get(0).getGameType();
        // Only the first game's type is checked; a collection whose first game is DRILL is never
        // editable here.
        if (GameType.DRILL.equals(gt)) {
            // 技の手順問題は編集しない。
            return false;
        }

        return true;
    }

    /**
     * {@link CollectionMonitor}に{@code gfc}内の{@link CollectionEditor}を通知する。
     * @param gfc {@link GameFrameController}
     */
    protected void notifyCollectionViewer(final GameFrameController gfc) {
        final CollectionEditor ce = gfc.getCollectionEditor();

        // Every CollectionMonitor registered on the frame's broker receives the same
        // CollectionEditor, so views refresh after a game is added.
        for (Iterator iterator = gfc.getEventBroker().getListeners(CollectionMonitor.class).iterator();
                iterator.hasNext();) {
            CollectionMonitor monitor = (CollectionMonitor) iterator.next();
            monitor.update(ce);
        }
    }

    /**
     * 棋譜{@code gfc}の最後のゲームを選択状態にする。
     * @param gfc 選択状態を変更したい{@link GameFrameController}
     */
    protected void changeForLastGame(final GameFrameController gfc) {
        // Index of the last game, e.g. 3 games give 2; the command goes through the broker so
        // listeners follow the selection change.
        int last = gfc.getCollectionEditor().size() - 1;
        GameChangeCommand gcc = new GameChangeCommand(last);
        gfc.getEventBroker().executeCommand(gcc);
    }

    /**
     * 【内部クラス】値交換のためのクラス。
     */
    private class Adapter implements WindowControllerListener, ControllerStatusMonitor
                                   , CollectionMonitor {

        @Override
        public void changeActive(final GameFrameController active) {
            // Detach from the previous frame's broker so its events stop reaching this action once
            // it is no longer active.
            GameFrameController old = refGfc_.get();
            if (old != null) {
                old.getEventBroker().removeView(AbstractRootGameTreeAction.this);
            }

            if (active != null) {
                active.getEventBroker().addView(AbstractRootGameTreeAction.this);
            }

            // Weak reference so this action does not keep a closed frame alive.
            refGfc_ = new WeakReference<GameFrameController>(active);
            // isRunnable treats a null frame as not runnable, so losing the active tab disables
            // the action.
            setEnabled(isRunnable(active));
        }

        @Override
        public void changeHandlerPhase(final HandlerPhase phase) { }

        @Override
        public void setEditMode(final boolean isEdit) {
            GameFrameController gfc = refGfc_.get();
            setEnabled(isRunnable(gfc));
        }

        /**
         * Runs when a collection change is reported, e.g. a collection growing from 1 to 2 games
         * becomes runnable under the base rule.
         */
        @Override
        public void update(CollectionEditor ce) {
            GameFrameController gfc = refGfc_.get();
            setEnabled(isRunnable(gfc));
        }
    }
}
