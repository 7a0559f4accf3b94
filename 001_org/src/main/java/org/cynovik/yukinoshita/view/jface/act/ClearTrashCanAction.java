/*
 * Shows the shared trash-can collection in a RootGameTreeChooser as a confirmation, then empties
 * it through FileManager unless the dialog returns 1. Because isRunnable always returns true, the
 * inherited listener keeps this action enabled whatever frame is active, including none.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.eclipse.swt.widgets.Display;
import org.cynovik.ml.MessageResource;
import org.cynovik.sgf.Collection;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.view.GameFrameController;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.jface.dlg.RootGameTreeChooser;

/**
 * 確認の上でゴミ箱を空にする。
 */
public class ClearTrashCanAction extends AbstractRootGameTreeAction {

    private static final MessageResource NT_CLEAR_TRASH_CAN
                            = new MessageResource(ClearTrashCanAction.class, "ntClearTrashCan") ;
    private static final MessageResource MSG_CONFIRMATION
                            = new MessageResource(ClearTrashCanAction.class, "msgConfirmation");

    /**
     * コンストラクタ。
     */
    public ClearTrashCanAction(final WindowController controller) {
        super(controller);
    }

    @Override
    public void run() {
        Collection trashCan = FileManager.instance().getTrashCan();
        RootGameTreeChooser chooser
                = new RootGameTreeChooser(Display.getCurrent().getActiveShell()
                                        , trashCan
                                        , RootGameTreeChooser.Style.ANY);
        chooser.setShellTitle(NT_CLEAR_TRASH_CAN.get());
        chooser.setTitle(MSG_CONFIRMATION.get());

        int selected = chooser.open();
        // Only 1 counts as cancel; any other return value, such as 0, clears the trash can.
        if (1 == selected) {
            // 中止。
            return;
        }

        FileManager.instance().clearTrashCan();
    }

    @Override
    protected boolean isRunnable(GameFrameController gfc) {
        return true;
    }

}
