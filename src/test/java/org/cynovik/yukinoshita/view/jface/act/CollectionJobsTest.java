/*
 * Drives the Game menu's collection jobs end to end in one opened window. It makes a drill file,
 * then opens a three-game file from a temporary directory and reorders, filters, moves, copies,
 * trashes and salvages its games through the actions. After each step it checks game names, active
 * indexes and enabled states. Dialogs are answered by answer, which registers a handler for a
 * shell other than the main window; each call comes before the action that opens its dialog. The
 * trash can is shared through FileManager and is emptied first, so its sizes count only this
 * test's games.
 */
package org.cynovik.yukinoshita.view.jface.act;

import static org.cynovik.yukinoshita.TestWidgets.button;
import static org.cynovik.yukinoshita.TestWidgets.click;
import static org.cynovik.yukinoshita.TestWidgets.find;
import static org.cynovik.yukinoshita.TestWidgets.whenOpen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cynovik.io.Ios;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.type.GameType;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.TestApplication;
import org.cynovik.yukinoshita.model.cmd.ModelInfluence;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.cmd.ChangeEditModeCommand;
import org.cynovik.yukinoshita.view.cmd.ChangeGameCommand;
import org.cynovik.yukinoshita.view.cmd.FilterRgtCommand;
import org.cynovik.yukinoshita.view.cmd.FireMonitorCommand;
import org.cynovik.yukinoshita.view.jface.JFaceWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The game and trash-can jobs of the Game menu, run in a real window with their dialogs answered
 * through the widgets.
 */
class CollectionJobsTest {

    /**
     * Three 9x9 games named one, two and three by GN, each with one black move; names() reads
     * these GN values back, so a list such as [two, one, three] shows the order after a reorder.
     */
    private static final String THREE_GAMES = "(;GM[1]SZ[9]GN[one];B[aa])(;GM[1]SZ[9]GN[two];B[bb])(;GM[1]SZ[9]GN[three];B[cc])";

    @TempDir
    Path dir_;

    /**
     * Set at the start of the test; active() and answer() both read it, so they may only run after
     * the window is open.
     */
    private JFaceWindow window_;

    private CollectionController active() {
        return window_.getActiveCollectionController();
    }

    /** Once a dialog besides the window is open, clicks its first board if asked, then presses the button. */
    private void answer(final boolean clickBoard, final String button) {
        // Matches any shell but the main window's, so the handler acts on the dialog the next
        // action opens.
        whenOpen(s -> s != window_.getShell(), s -> {
            for (final Control c : find(s, Control.class)) {
                // The exact class is compared, so subclasses of Canvas are passed over; only the
                // first plain Canvas gets a MouseDown before the button is pressed.
                if (clickBoard && c.getClass() == Canvas.class) {
                    c.notifyListeners(SWT.MouseDown, new Event());
                    break;
                }
            }
            click(button(s, button));
        });
    }

    private static List<String> names(final Collection coll) {
        final List<String> names = new ArrayList<String>();
        for (RootGameTree rgt : coll) {
            // Takes GN from each game's first node, in collection order.
            names.add(rgt.getSequence().getFirst().getProperty("GN").getString());
        }
        return names;
    }

    @Test
    void newDrillReorderFilterMoveCopyTrashAndSalvage() throws IOException {
        TestApplication.registerProviders();
        window_ = TestApplication.openWindow();
        // Made before any tab, as the window makes its own: they follow the active tab from then on.
        final NewDrillFileAction newDrill = new NewDrillFileAction(window_);
        final UpRootGameTreeAction up = new UpRootGameTreeAction(window_);
        final DownRootGameTreeAction down = new DownRootGameTreeAction(window_);
        final ClearRgtFilter clearFilter = new ClearRgtFilter(window_);
        final MoveRootGameTreeAction move = new MoveRootGameTreeAction(window_);
        final CopyRootGameTreeAction copy = new CopyRootGameTreeAction(window_);
        final SaveAction save = new SaveAction(window_);
        final Collection trash = FileManager.instance().getTrashCan();
        // Emptied before any step, so the later checks of 1 and 0 count only games trashed here.
        FileManager.instance().clearTrashCan();

        newDrill.run();
        assertTrue(active().isEditMode());
        assertTrue(Ios.isTemporaryFile(active().getCollection().getFile()));
        assertEquals(GameType.DRILL, active().getCollection().get(0).getGameType());

        final Collection games = FileManager.instance().open(
                Files.write(dir_.resolve("three.sgf"), THREE_GAMES.getBytes(StandardCharsets.US_ASCII)).toFile());
        // Registering the collection opens it in a new tab that becomes active, so the next line
        // reads its controller.
        window_.registerCollection(games, "", false, 0);
        final CollectionController source = active();
        source.getEventBroker().executeCommand(new ChangeEditModeCommand(true));
        // Selects game index 1 ("two"): Up then swaps it with "one", and the active index follows
        // it to 0.
        source.getEventBroker().executeCommand(new ChangeGameCommand(1));
        // Nothing has been edited yet, so Save starts disabled.
        assertFalse(save.isEnabled());
        up.run();
        assertEquals(Arrays.asList("two", "one", "three"), names(games));
        assertEquals(0, source.getCollectionProxy().getActiveIndex());
        // The reorder is an edit: it can be saved, and the tab says so.
        assertTrue(save.isEnabled());
        // The selected tab of the first tab folder shows the file name with a leading star once
        // there are unsaved changes.
        assertEquals("*three.sgf", find(window_.getShell(), CTabFolder.class).get(0).getSelection().getText());
        // Down moves "two" from index 0 back to 1, restoring the file order.
        down.run();
        assertEquals(Arrays.asList("one", "two", "three"), names(games));
        assertEquals(1, source.getCollectionProxy().getActiveIndex());

        // A change of game info keeps the active game chosen among the filtered ones.
        source.getEventBroker().executeCommand(new FilterRgtCommand(Arrays.asList(Integer.valueOf(1), Integer.valueOf(2))));
        // The filter holds indexes 1 and 2 and the active game is index 1, so after the info
        // change a combo must still read 2:two, the one-based number and name of the active game.
        source.getEventBroker().executeCommand(new FireMonitorCommand(ModelInfluence.NODE_GAMEINFO));
        assertTrue(find(window_.getShell(), Combo.class).stream().anyMatch(c -> c.getText().equals("2:two")));
        // A one-game filter leaves the list narrowed, which enables Clear.
        source.getEventBroker().executeCommand(new FilterRgtCommand(Arrays.asList(Integer.valueOf(2))));
        assertTrue(clearFilter.isEnabled());
        clearFilter.run();
        // After clearing, the filter holds all three games again and Clear turns off.
        assertEquals(3, source.getIndexFilter().size());
        assertFalse(clearFilter.isEnabled());

        // Move game 2 to a new file.
        source.getEventBroker().executeCommand(new ChangeGameCommand(1));
        // Registered before the action runs, so the dialog it opens is answered with OK.
        answer(false, "OK");
        move.run();
        // The moved game opens in a new active tab, while the source keeps the other two.
        assertNotSame(source, active());
        assertEquals(Arrays.asList("two"), names(active().getCollection()));
        assertEquals(Arrays.asList("one", "three"), names(games));

        // Copy it on to another new file: the moved one stays. Closing the unsaved copy trashes it.
        final CollectionController moved = active();
        answer(false, "OK");
        copy.run();
        assertNotSame(moved, active());
        assertEquals(Arrays.asList("two"), names(active().getCollection()));
        // Copying leaves the moved tab's collection with its single game.
        assertEquals(1, moved.getCollection().size());
        // The copy's file was never saved, so closing its tab puts its game into the trash can.
        assertTrue(window_.closeActive());
        assertEquals(Arrays.asList("two"), names(trash));

        // Salvage it back into a new file.
        answer(true, "OK");
        answer(false, "OK");
        new SalvageFromTrashCanAction(window_).run();
        assertEquals(Arrays.asList("two"), names(active().getCollection()));
        // Salvaging takes the game out of the trash can.
        assertEquals(0, trash.size());

        // The close prompt is answered No, and the check below shows the game back in the trash.
        answer(false, "No");
        assertTrue(window_.closeActive());
        assertEquals(1, trash.size());
        answer(false, "OK");
        // Clearing the trash asks for confirmation, answered OK above.
        new ClearTrashCanAction(window_).run();
        assertEquals(0, trash.size());
        // The shell is disposed directly so the window does not outlive the test.
        window_.getShell().dispose();
    }
}
