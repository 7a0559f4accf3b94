package org.cynovik.yukinoshita.view;

import org.eclipse.swt.SWT;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.view.cmd.NodeJumpCommand;
import org.cynovik.yukinoshita.view.cmd.NodeSelectionCommand;

/**
 * 表示側で共通の処理です。
 */
public final class ViewerUtils {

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
        switch (keyCode) {
        case SWT.HOME:
            broker.executeCommand(new NodeSelectionCommand(0));
            break;
        case SWT.END:
            broker.executeCommand(new NodeSelectionCommand(nodeList.size() - 1));
            break;
        case SWT.PAGE_UP:
            broker.executeCommand(new NodeJumpCommand(-PAGE_SIZE));
            break;
        case SWT.PAGE_DOWN:
            broker.executeCommand(new NodeJumpCommand(PAGE_SIZE));
            break;
        default:
            break;
        }
    }
}
