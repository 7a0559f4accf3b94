package org.cynovik.yukinoshita.view.jface.act;

import org.eclipse.swt.widgets.Display;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.jface.db.SearchDatabaseDialog;

/**
 * Opens the window that searches the database for games and problems.
 */
public class SearchDatabaseAction extends DatabaseAccessAction {

    public SearchDatabaseAction(WindowController controller) {
        super(controller);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        new SearchDatabaseDialog(Display.getCurrent().getActiveShell(), controller_).open();
    }
}
