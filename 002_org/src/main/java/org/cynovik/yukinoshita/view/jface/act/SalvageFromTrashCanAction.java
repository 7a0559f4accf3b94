/*
 * Moves a game tree out of the file manager's trash can. The user picks one tree in a chooser,
 * then picks a target collection or none for a new file. The tree is added there and then taken
 * from the trash can. Both dialogs are modal and run in sequence, and a result of 1 from either
 * ends the action without changes. The controller_ field and the getTypes, notifyCollectionViewer
 * and changeForLastGame helpers come from the superclass.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.util.EnumSet;

import org.eclipse.swt.widgets.Display;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.cmd.ChangeEditModeCommand;
import org.cynovik.yukinoshita.view.jface.dlg.RootGameTreeChooser;
import org.cynovik.yukinoshita.view.jface.dlg.SelectTargetFileDialog;

public class SalvageFromTrashCanAction extends AbstractRootGameTreeAction {
    // 定数

    private static final Message NT_SALVAGE_DLG_TITLE = new Message(SalvageFromTrashCanAction.class,
            "ntSalvageDlgTitle");

    private static final Message MSG_SALVAGE_INSTRACTION = new Message(SalvageFromTrashCanAction.class,
            "msgSalvageInstraction");

    private static final Message NT_MOVE_DLG_TITLE = new Message(SalvageFromTrashCanAction.class, "ntMoveDlgTitle");

    private static final Message MSG_MOVE_INSTRACTION = new Message(SalvageFromTrashCanAction.class,
            "msgMoveInstraction");

    // public コンストラクタ

    public SalvageFromTrashCanAction(WindowController controller) {
        super(controller);
    }

    // インスタンスメソッド

    @Override
    public void run() {
        Collection trashCan = FileManager.instance().getTrashCan();

        RootGameTreeChooser treeChooser = new RootGameTreeChooser(Display.getCurrent().getActiveShell(), trashCan,
                RootGameTreeChooser.Style.SINGLE);

        treeChooser.setShellTitle(NT_SALVAGE_DLG_TITLE.get());
        treeChooser.setTitle(MSG_SALVAGE_INSTRACTION.get());

        // Only a return value of 1 ends the action here; every other result continues to the
        // selection.
        if (1 == treeChooser.open()) {
            return;
        }

        RootGameTree[] result = treeChooser.getSelected();

        // An empty selection ends quietly. With the SINGLE style only the first entry is used.
        if (0 == result.length) {
            return;
        }

        RootGameTree salvage = result[0];

        // The superclass decides which kinds of target the second dialog offers.
        EnumSet<SelectTargetFileDialog.Type> types = getTypes();

        SelectTargetFileDialog sct = new SelectTargetFileDialog(Display.getCurrent().getActiveShell(), types);

        // The game type's display name fills both the title and the instruction of the target
        // dialog.
        String type = salvage.getGameType().displayName();

        sct.setShellTitle(NT_MOVE_DLG_TITLE.get(type));
        sct.setTitle(MSG_MOVE_INSTRACTION.get(type));

        if (1 == sct.open()) {
            return;
        }

        // Set only after the adding steps return normally, so the finally block takes the tree out
        // of the trash can only on success. Any exception still propagates after the finally
        // block.
        boolean isAdded = false;

        CollectionController target = sct.getTarget();

        try {
            // A null target means a new file: the tree is wrapped in a fresh collection,
            // registered as a new file, and switched to edit mode.
            if (null == target) {
                Collection sourceCollection = new Collection();
                sourceCollection.addLast(salvage);

                controller_.registerCollection(sourceCollection, BasicMessages.LB_NEW_FILE.get(), true, 0);
                controller_.getActiveCollectionController().getEventBroker()
                        .executeCommand(new ChangeEditModeCommand(true));

                isAdded = true;
            } else {
                // For an existing collection, the game is appended, the viewer is refreshed, and
                // the last game is made current.
                target.getCollectionProxy().createGame(salvage);

                notifyCollectionViewer(target);

                changeForLastGame(target);

                isAdded = true;
            }
        } finally {
            // 追加に成功したら, ゴミ箱から取り出す.
            if (isAdded) {
                // The tree is looked up again by equals rather than by a stored index. Only the
                // first match is picked up, and nothing is removed if there is no match.
                for (int i = 0; i < trashCan.size(); i++) {
                    if (salvage.equals(trashCan.get(i))) {
                        FileManager.instance().pickUp(i);
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected boolean isRunnable(CollectionController collectionController) {
        // No per-collection condition applies, so the action can always run.
        return true;
    }
}
