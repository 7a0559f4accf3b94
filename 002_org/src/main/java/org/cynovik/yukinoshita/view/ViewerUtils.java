/*
 * Stateless helpers for the view. One turns the Home, End, PageUp and PageDown keys into node
 * selection or jump commands run through an event broker; the other gives a drill collection that
 * has no file a temporary file in the current directory.
 */
package org.cynovik.yukinoshita.view;

import java.io.File;
import java.io.IOException;

import org.eclipse.swt.SWT;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.type.GameType;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.view.cmd.NodeJumpCommand;
import org.cynovik.yukinoshita.view.cmd.NodeSelectionCommand;

/**
 * 表示側で共通の処理です。
 */
public final class ViewerUtils {

    private static final Log log_s_ = LogFactory.getLog(ViewerUtils.class);

    /** PageUp、PageDownで移動するノードの数 */
    private static final int PAGE_SIZE = 10;

    private ViewerUtils() {
    }

    /**
     * ノードを選ぶキーを処理します。Homeは最初、Endは最後のノード、PageUp、PageDownは数ノード前後へ移ります。
     * ほかのキーは何もしません。
     * 
     * @param keyCode
     *            SWTのキーコードと修飾キー
     * @param nodeList
     *            ノードリスト
     * @param broker
     *            コマンドを実行するイベントブローカ
     */
    public static void handleSelectNode(final int keyCode, final NodeList nodeList, final EventBroker broker) {
        ArgumentChecker.throwIfNull(nodeList, broker);
        // The whole key code is compared, so a key pressed with a modifier bit set matches no case
        // and does nothing.
        switch (keyCode) {
        case SWT.HOME:
            broker.executeCommand(new NodeSelectionCommand(0));
            break;
        case SWT.END:
            // End selects the last index, size() - 1; for a list of 25 nodes that is index 24.
            broker.executeCommand(new NodeSelectionCommand(nodeList.size() - 1));
            break;
        case SWT.PAGE_UP:
            // PageUp and PageDown move ten nodes back or forward from the current node, while Home
            // and End select absolute indices.
            broker.executeCommand(new NodeJumpCommand(-PAGE_SIZE));
            break;
        case SWT.PAGE_DOWN:
            broker.executeCommand(new NodeJumpCommand(PAGE_SIZE));
            break;
        default:
            break;
        }
    }

    /**
     * ファイルのないドリルに、作業フォルダの一時ファイルを割り当てます。入力ファイルの相対パスはそのフォルダから辿ります。
     * 
     * @param collection
     *            コレクション
     */
    public static void setupDriiRootDirectory(final Collection collection) {
        ArgumentChecker.throwIfNull(collection);
        // Returns early for a collection that already has a file, or whose game at index 0 is not
        // a drill; no other game's type is checked.
        if (collection.getFile() != null || !GameType.DRILL.equals(collection.get(0).getGameType())) {
            return;
        }
        try {
            // The temporary file is named after drill.sgf in the current directory, so relative
            // input paths resolve against that directory.
            collection.setFile(Ios.createTemporaryFile(new File(Ios.getCurrentDirectory(), "drill.sgf"), 4));
        } catch (IOException e) {
            // A failure is only logged, so the collection keeps no file and the method returns
            // normally.
            log_s_.log(LogLevel.WARN, e, "No temporary file for the drill in {0}", Ios.getCurrentDirectory());
        }
    }
}
