package org.cynovik.yukinoshita;

import java.io.File;

import org.cynovik.yukinoshita.context.Context;

/**
 * アプリケーションの外観を定義するインターフェースです。
 */
public interface Application {

    /**
     * メッセージの情報レベル
     */
    enum MessageLevel {
        /** Message level */
        ERROR, WARNING, INFORMATION
    };

    /**
     * アプリケーションを開始します。
     */
    void start();

    /**
     * アプリケーションを終了します。
     */
    void dispose();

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
     */
    void openMessageDialog(final MessageLevel level, final String title, final String message);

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
}
