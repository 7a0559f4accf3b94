/*
 * Copies the active game into another open collection or into a new one. run builds the dialog
 * options with getTypes and shows a SelectTargetFileDialog titled with the game type's display
 * name. For a new file it registers a new Collection holding the game and switches the now-active
 * frame to edit mode. Otherwise it appends the game to the chosen frame's editor, notifies that
 * frame's collection views and selects the appended game. isRunnable is looser than the base rule:
 * one game is enough and edit mode is not required.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.MessageResource;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.type.GameType;
import org.cynovik.yukinoshita.view.GameFrameController;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.cmd.ChangeEditModeCommand;
import org.cynovik.yukinoshita.view.jface.dlg.SelectTargetFileDialog;

/**
 * アクティブなゲームを、指定した棋譜か新規棋譜へコピーする。
 */
public class CopyRootGameTreeAction extends AbstractRootGameTreeAction {

    private static final MessageResource NT_COPY
                                            = new MessageResource(CopyRootGameTreeAction.class
                                                                                       , "ntCopy");
    private static final MessageResource MSG_INSTRACTION
                                        = new MessageResource(CopyRootGameTreeAction.class
                                                                                   , "msgInstraction"
                                                                                   );
    /**
     * コンストラクタ。
     * @param controller ウィンドウコントローラー
     */
    public CopyRootGameTreeAction(final WindowController controller) {
        super(controller);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        EnumSet<SelectTargetFileDialog.Type> types = getTypes();
        // run expects an active frame; isRunnable keeps the action disabled when there is none.
        GameFrameController gfc = getGameFrameController();

        GameType gameType = gfc.getCollectionEditor().getActiveGame().getGameType();

        SelectTargetFileDialog stfd;
        final Shell pshell = Display.getCurrent().getActiveShell();
        stfd = new SelectTargetFileDialog(pshell, types);
        stfd.setShellTitle(NT_COPY.get(gameType.displayName()));
        stfd.setTitle(MSG_INSTRACTION.get(gameType.displayName()));

        int selected = stfd.open();
        // 1 means cancel; otherwise getTarget decides the destination.
        if (1 == selected) {
            // 中止。
            return;
        }

        final GameFrameController target = stfd.getTarget();

        int activeIndex = gfc.getCollectionEditor().getActiveGameIndex();
        // Built from the game at the source editor's active index.
        RootGameTree rgt = new RootGameTree(gfc.getCollection().get(activeIndex));

        // A null target means the new-file option was chosen.
        if (null == target) {
            // 新規に開く
            Collection c = new Collection();
            c.addLast(rgt);

            controller_.register(c, BasicMessages.LB_NEW_FILE.get(), false);

            // 編集モードを有効にする。
            ChangeEditModeCommand cee = new ChangeEditModeCommand(true);
            // The edit-mode command goes to whichever frame is active right after register.
            controller_.getActive().getEventBroker().executeCommand(cee);
        } else {
            target.getCollectionEditor().createGame(rgt);

            // Viewに変更を通知
            notifyCollectionViewer(target);
            // The views learn of the new game first, then the selection moves to it at index size
            // - 1.
            changeForLastGame(target);
        }
    }

    @Override
    protected boolean isRunnable(final GameFrameController gfc) {
        // Unlike the base rule, edit mode is not checked and one game suffices, e.g. a single-game
        // collection can still be copied out.
        if (gfc == null) {
            return false;
        }

        final Collection collection = gfc.getCollection();
        if (collection.size() < 1) {
            return false;
        }

        // 課題か調べる。
        final GameType gt = collection.get(0).getGameType();
        if (GameType.DRILL.equals(gt)) {
            // 技の手順問題は編集しない。
            return false;
        }

        return true;
    }
}
