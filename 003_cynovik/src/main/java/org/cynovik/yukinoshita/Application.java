package org.cynovik.yukinoshita;

import java.io.Closeable;
import java.io.File;
import java.util.List;

import org.cynovik.util.TaskRunnable;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.view.WindowController;

/**
 * アプリケーションの外観を定義するインターフェースです。
 */
public interface Application extends Closeable {

    /**
     * メッセージの情報レベル
     */
    enum MessageLevel {
        /** Message level */
        ERROR, WARNING, INFORMATION, QUESTION, CONFIRM
    };

    /**
     * アプリケーションの状態
     */
    enum Status {
        /** 開始前 */
        INITIALIZING,
        /** メインループ実行中 */
        RUNNING,
        /** 終了 */
        TERMINATED
    };

    /**
     * マウスカーソルの種類
     */
    enum CursorType {
        /** 通常のカーソル */
        NONE,
        /** 待機中のカーソル */
        WAIT
    };

    /**
     * アプリケーションの状態を返します。
     * 
     * @return 状態
     */
    Status status();

    /**
     * アプリケーションを開始します。メインループが終わるまで戻りません。
     * 
     * @param files
     *            最初に開くファイル
     */
    void start(File[] files);

    /**
     * アプリケーションを終了します。
     */
    void close();

    /**
     * 新しいウインドウを作成します。
     */
    void createWindow();

    /**
     * すべてのウインドウをクローズします。
     */
    void closeAllWindows();

    /**
     * アプリケーションのコンテキストを返します。
     * 
     * @return アプリケーションのコンテキスト
     */
    Context getContext();

    /**
     * 簡単なダイアログを表示します。
     * 
     * @param level
     *            情報レベル
     * @param title
     *            表題
     * @param message
     *            メッセージ
     * @return QUESTION、CONFIRMでは利用者の答え、それ以外は{@code true}
     */
    boolean openMessageDialog(final MessageLevel level, final String title, final String message);

    /**
     * ディレクトリを選択するダイアログを開きます。
     * 
     * @param title
     *            ダイアログの表題
     * @param message
     *            ダイアログに表示するメッセージ
     * @param initialDirectory
     *            initial directory 最初のディレクトリ
     * @return 選択されたディレクトリを返します。
     */
    File openDirectoryDialog(final String title, final String message, final File initialDirectory);

    /**
     * ウインドウのコントローラを返します。
     * 
     * @param hint
     *            ウインドウを特定するもの。{@code null}の場合はフォーカスのあるウインドウ
     * @return コントローラ。該当するものがなければ{@code null}
     */
    WindowController getWindowController(Object hint);

    /**
     * すべてのウインドウのコントローラを返します。
     * 
     * @return コントローラのリスト
     */
    List<WindowController> getWindowControllers();

    /**
     * 進捗ダイアログを表示してタスクを実行します。
     * 
     * @param title
     *            表題
     * @param task
     *            タスク
     * @param fork
     *            別スレッドで実行する場合{@code true}
     * @param cancelable
     *            取り消し可能な場合{@code true}
     * @return 結果
     */
    boolean exec(String title, TaskRunnable task, boolean fork, boolean cancelable);

    /**
     * マウスカーソルを設定します。
     * 
     * @param type
     *            カーソルの種類
     */
    void setCursorType(CursorType type);
}
