/*
 * Saves the active collection. It writes to the collection's own file when that file is
 * overwritable and not temporary; otherwise it writes to a file the user picks, after first moving
 * the collection to that file with a command. On success the file history is updated, and a
 * SAVE_OK result clears the changed flag and disables the action. A charset change during saving
 * is announced to the monitors. On failure the collection's file is cleared and an error dialog is
 * shown. The inner Adapter keeps the enablement equal to the active controller's changed flag,
 * updating it on activation, after each command and on collection updates.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.io.File;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.cynovik.cmd.CommandDriver;
import org.cynovik.io.Ios;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.BasicMessages;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.YukinoshitaException;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.CollectionProxy;
import org.cynovik.yukinoshita.model.cmd.ChangeFileName;
import org.cynovik.yukinoshita.model.cmd.ModelInfluence;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;
import org.cynovik.yukinoshita.view.cmd.FireMonitorCommand;
import org.cynovik.yukinoshita.view.jface.dlg.IgoFileDialog;
import org.cynovik.yukinoshita.view.monitor.CollectionMonitor;
import org.cynovik.yukinoshita.view.monitor.CommandDriverDefaultMonitor;

public class SaveAction extends AbstractAction implements Adaptable {
    // 定数

    private final static Log log_s_ = LogFactory.getLog(SaveAction.class);

    // インスタンス変数

    private final Adapter adapter_ = new Adapter();

    // コンストラクタ

    /**
     * このクラスのインスタンスを初期化する。
     *
     */
    public SaveAction(WindowController controller) {
        // The superclass sets controller_, which is used at once here, so a null controller would
        // fail in this constructor.
        super(controller);

        controller_.addListener(adapter_);

        // Stays disabled until an active collection reports changes.
        setEnabled(false);
    }

    // public インスタンスメソッド

    /**
     * クラスが adapter_ の型に代入可能ならば, adapter_ を返す.
     *
     * @see Adaptable#getAdapter(Class)
     */
    @Override
    public Object getAdapter(Class<?> clazz) {
        if (null == clazz) {
            return null;
        }

        if (clazz.isAssignableFrom(adapter_.getClass())) {
            return adapter_;
        }

        return null;
    }

    /**
     * 保存メニュー
     *
     * @see Action#run()
     */
    @Override
    public void run() {
        if (controller_ == null) {
            log_s_.log(LogLevel.WARN, "#setController(...) hasn't call yet. #run() call is ignored.");
            return;
        }

        // フォーカスを親に移してから戻す
        Control control = Display.getCurrent().getFocusControl();
        // No control has the focus right after a dialog, such as the close-tab question.
        if (control != null) {
            // getParent() is used without a check, so the focused control is assumed to have a
            // parent.
            control.getParent().forceFocus();
            control.forceFocus();
        }

        // 1. 現在アクティブな表示もコレクションを取得。
        CollectionController activeCollectionController = controller_.getActiveCollectionController();

        // 2. 1 のコレクションが上書き保存可能か?
        boolean contains = FileManager.instance().checkOverwritable(activeCollectionController.getCollection());

        // 3. 1 の保存先ファイルを取得する
        File file = activeCollectionController.getCollection().getFile();

        // 上書きできない, または, 一時ファイルの場合
        if (!contains || Ios.isTemporaryFile(file)) {
            // 保存先を確認する
            file = IgoFileDialog.askSaveFile(activeCollectionController.getCollection());
            if (null == file) {
                // キャンセル, 処理を終了する
                return;
            }
            // 新しいファイルへ移す. ドリルの入力ファイル指定は新しいフォルダからの相対パスになる
            activeCollectionController.getEventBroker().executeCommand(
                    new ChangeFileName(activeCollectionController.getCollection(), file));
        }

        try {
            // The result flags are checked separately. The file history is updated whenever saveAs
            // returns without an exception, even if SAVE_OK is absent.
            EnumSet<FileManager.SaveResult> saveResult = FileManager.instance().saveAs(
                    activeCollectionController.getCollection(), file);
            FileManager.instance().insertFileHistory(file);

            // ファイル保存で文字コードの変換が発生した場合
            if (saveResult.contains(FileManager.SaveResult.CHANGE_CHARSET)) {
                // ゲームツリーの変更をモニターに通知する.
                FireMonitorCommand cmd = new FireMonitorCommand(ModelInfluence.ROOT_GAME_TREE);
                // Lets views re-read the root game tree after the charset conversion changed it.
                activeCollectionController.getEventBroker().executeCommand(cmd);
            }

            // Without SAVE_OK the changed flag stays set and the action stays enabled, so the user
            // can try again.
            if (saveResult.contains(FileManager.SaveResult.SAVE_OK)) {
                activeCollectionController.clearChangedFlag();
                setEnabled(false);
            }
        } catch (YukinoshitaException e) {
            // ファイルへの保存で失敗.
            activeCollectionController.getCollection().setFile(null);

            // The failed file is no longer attached to the collection, and the error is both
            // logged and shown.
            log_s_.log(LogLevel.ERROR, e, BasicMessages.NT_FILE_SAVE_FAILURE.get());
            MessageDialog.openError(Display.getCurrent().getActiveShell(), BasicMessages.NT_FILE_SAVE_FAILURE.get(),
                    e.getLocalizedMessage());
        }
    }

    // 内部クラス

    private class Adapter extends CommandDriverDefaultMonitor implements WindowControllerListener, CollectionMonitor {
        // インスタンス変数

        private EventBroker eventBroker_ = EventBroker.NULL_BROKER;
        /**
         * Null until the first changeActive. commandExecuted and update dereference it, so they
         * assume an activation has already happened.
         */
        private CollectionController gfc_ = null;

        /**
         *
         * @see WindowControllerListener#changeActive(CollectionController)
         */
        @Override
        public void changeActive(CollectionController active) {
            // eventBroker_ starts as NULL_BROKER, so this call needs no null check, even on the
            // first activation.
            eventBroker_.removeView(SaveAction.this);

            if (active != null) {
                eventBroker_ = active.getEventBroker();
                active.getEventBroker().addView(SaveAction.this);
                // The action is enabled only if the new active collection already has unsaved
                // changes.
                SaveAction.this.setEnabled(active.isChanged());
            } else {
                eventBroker_ = EventBroker.NULL_BROKER;
                SaveAction.this.setEnabled(false);
            }

            gfc_ = active;
        }

        @Override
        public void commandExecuted(CommandDriver.Status status) {
            // After each command, such as an edit or an undo, enablement is recomputed from the
            // changed flag.
            SaveAction.this.setEnabled(gfc_.isChanged());
        }

        @Override
        public void update(CollectionProxy collection) {
            // The games of the collection changed without a command, as by a reorder.
            SaveAction.this.setEnabled(gfc_.isChanged());
        }

        /**
         * Index filter changes do not alter saved content, so they are ignored.
         */
        @Override
        public void changeIndexFilter(List<Integer> filter) {
        }
    }
}
