/*
 * Drives the database update and search dialogs end to end: each JUnit test starts a separate JVM.
 * That JVM's main method builds a display, starts the database, writes three SGF files and runs a
 * full update, then runs the job named in args[0]. The helpers send synthetic SWT events to
 * widgets, because setting selection or check state from code sends no event. The update dialog is
 * driven from a runnable queued on the display before the action opens it. A stub window
 * controller stands in for the main window and records each game the search dialog asks to open,
 * which the search job checks at its end.
 */
package org.cynovik.yukinoshita.view.jface.db;

import static org.cynovik.yukinoshita.TestWidgets.button;
import static org.cynovik.yukinoshita.TestWidgets.find;
import static org.cynovik.yukinoshita.TestWidgets.flush;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.yukinoshita.DatabaseManager;
import org.cynovik.yukinoshita.TestApplication;
import org.cynovik.yukinoshita.TestWidgets;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.model.db.DatabaseStatistics;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;
import org.cynovik.yukinoshita.view.jface.act.SearchDatabaseAction;
import org.cynovik.yukinoshita.view.jface.act.UpdateDatabaseAction;
import org.cynovik.yukinoshita.view.jface.board.IgoBoardPanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The update and search jobs through the Tools actions, their dialogs and panels, against a real
 * database. The database lives in ./db, so each job runs in a JVM of its own in a temporary folder.
 */
class SearchDatabaseDialogTest {
    /**
     * One game, Alpha as black against Beta as white, with a result.
     */
    private static final String A = "(;GM[1]FF[4]SZ[19]PB[Alpha]PW[Beta]RE[B+R];B[pd];W[dp];B[pp];W[dd])";
    /**
     * Two games in one file, so the first update counts three files but four games.
     */
    private static final String B = "(;GM[1]FF[4]SZ[19]PB[Beta]PW[Alpha];B[pd];W[dp];B[qq];W[dd])"
            + "(;GM[1]FF[4]SZ[19]PB[Gamma]PW[Alpha];B[dd];W[pp])";
    /**
     * Shares no player with A; the update job renames Gamma here so the changed-files pass has an
     * altered file to pick up.
     */
    private static final String C = "(;GM[1]FF[4]SZ[19]PB[Gamma]PW[Delta];B[qd];W[dc];B[pd])";

    /**
     * A fresh folder for each test; the child JVM runs in it, so ./db and ./sgf are created there
     * and not shared between tests.
     */
    @TempDir
    Path dir_;

    @Test
    void registersUpdatesAndRebuilds() throws Exception {
        run("update");
    }

    @Test
    void searchesShowsSortsAndOpensHits() throws Exception {
        run("search");
    }

    @Test
    void filtersPlayersWhileOneIsSelected() throws Exception {
        run("filter");
    }

    /**
     * The job name reaches main as args[0]; main compares it with "update" and "filter" and runs
     * the search job for any other name.
     */
    private void run(final String job) throws Exception {
        TestApplication.assumeDatabasePortFree();
        TestApplication.runJvm(getClass(), dir_.toFile(), job);
    }

    public static void main(final String[] args) {
        try {
            final Display display = new Display();
            TestApplication.registerProviders();
            DatabaseManager.instance().startup();
            // Relative paths resolve against the child JVM's working folder, the temporary one.
            final File folder = new File("sgf").getAbsoluteFile();
            folder.mkdir();
            write(folder, "a.sgf", A);
            write(folder, "b.sgf", B);
            write(folder, "c.sgf", C);
            // The second folder is gone: its row is grey and left out.
            Yukinoshita.context(null).setAttribute("org.cynovik.yukinoshita.view.jface.db.UpdateDatabaseDialog.targetPaths",
                    new File[] { folder, new File("gone") });
            // One stub window serves every dialog of the run, so the search job can read opened_
            // at its end.
            final Window window = new Window();
            // A full update indexes a.sgf, b.sgf and c.sgf: three files holding four games.
            update(display, window, "All files");
            assertStatistics(3, 4);
            if (args[0].equals("update")) {
                // Changing c.sgf and deleting b.sgf, which takes its two games with it, leaves two
                // files and two games after the changed-files pass; the rebuild must reach the
                // same counts.
                write(folder, "c.sgf", C.replace("Gamma", "Epsilon"));
                assertTrue(new File(folder, "b.sgf").delete());
                update(display, window, "Changed files only");
                assertStatistics(2, 2);
                update(display, window, "Rebuild the database");
                assertStatistics(2, 2);
            } else if (args[0].equals("filter")) {
                filter(display, window);
            } else {
                search(display, window);
            }
            // The outcome leaves this JVM as its exit status: 0 after all steps pass, 1 after any
            // Throwable, failed assertions included, with its stack trace printed.
            DatabaseManager.instance().close();
            System.exit(0);
        } catch (final Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * The lists are filled inside the runnable and checked after the action returns; queuing the
     * runnable before the action runs lets it execute while the action's dialog is open, its shell
     * then being the last in display.getShells().
     */
    private static void update(final Display display, final Window window, final String mode) {
        final List<Boolean> grey = new ArrayList<Boolean>();
        final List<Boolean> startWithGreyOnly = new ArrayList<Boolean>();
        display.asyncExec(new Runnable() {
            public void run() {
                final Shell shell = display.getShells()[display.getShells().length - 1];
                for (final Table table : find(shell, Table.class)) {
                    for (final TableItem item : table.getItems()) {
                        // Rows of every table are recorded, so the expected [false, true] also
                        // says there are exactly two rows: the real folder, then the grey missing
                        // one.
                        grey.add(Boolean.valueOf(item.getGrayed()));
                    }
                }
                // With only the grey row checked there is no folder to update.
                final Table paths = find(shell, Table.class).get(0);
                check(paths, false, true);
                startWithGreyOnly.add(Boolean.valueOf(button(shell, "Start").isEnabled()));
                // Then only the real folder is checked, which enables Start; the chosen mode's
                // radio button is pressed before starting.
                check(paths, true, false);
                press(button(shell, mode));
                press(button(shell, "Start"));
            }
        });
        new UpdateDatabaseAction(window).run();
        assertEquals(Arrays.asList(false, true), grey);
        assertEquals(Arrays.asList(false), startWithGreyOnly);
    }

    /**
     * setChecked sends no event, so the Selection notification is what lets the dialog's listener
     * see the new check states.
     */
    private static void check(final Table paths, final boolean first, final boolean second) {
        paths.getItem(0).setChecked(first);
        paths.getItem(1).setChecked(second);
        paths.notifyListeners(SWT.Selection, new Event());
    }

    private static void search(final Display display, final Window window) throws Exception {
        new SearchDatabaseAction(window).run();
        // The action returns with its dialog still open, so the newest shell is the search dialog.
        final Shell shell = display.getShells()[display.getShells().length - 1];
        // The games tab comes first: its two player sheets, then its result table.
        final List<Table> players = new ArrayList<Table>();
        final List<Table> results = new ArrayList<Table>();
        for (final Table table : find(shell, Table.class)) {
            if (table.getColumn(0).getText().equals("Player")) {
                players.add(table);
            } else if (2 < table.getColumnCount() && table.getColumn(2).getText().equals("Black Player")) {
                results.add(table);
            }
        }
        final Table players1 = players.get(0);
        final Table players2 = players.get(1);
        final Table hits = results.get(0);

        // One term, then a second filter.
        select(players1, "Alpha");
        // Alpha plays in A and in both games of b.sgf.
        assertEquals(3, hits.getItemCount());
        select(players2, "Beta");
        // The second sheet narrows the hits to the games with Alpha and Beta: A and the first game
        // of b.sgf.
        assertEquals(2, hits.getItemCount());
        // A null name matches no row in select, so both sheets end with nothing selected.
        select(players1, null);
        select(players2, null);
        assertEquals(4, hits.getItemCount());

        // A position drawn on the board (any symmetry), then a move sequence.
        final Object games = ((List<?>) field(shell.getData(), "datasets_")).get(0);
        final Object boardPanel = field(field(games, "filterPanel_"), "boardFilterPanel_");
        final IgoBoardPanel board = (IgoBoardPanel) field(boardPanel, "board_");
        press(button(shell, "Search by the board"));
        click(board, 16, 4);
        click(board, 4, 16);
        assertEquals(3, hits.getItemCount());
        press(button(shell, "Clear"));
        press(button(shell, "Moves"));
        click(board, 4, 4);
        click(board, 16, 16);
        assertEquals(3, hits.getItemCount());
        // Pressing the same button a second time lifts the board filter, so all four games return.
        press(button(shell, "Search by the board"));
        assertEquals(4, hits.getItemCount());

        // Thumbnails are painted; back to the table, sorted by black player.
        press(button(shell, "Thumbnails"));
        // Pending work is flushed twenty times so the thumbnails can paint before the view
        // switches back.
        for (int i = 0; i < 20; i++) {
            flush();
        }
        press(button(shell, "Table"));
        // Clicking the Black Player column sorts by it, ascending as the expected list shows.
        press(hits.getColumn(2));
        final List<String> blacks = new ArrayList<String>();
        for (final TableItem item : hits.getItems()) {
            blacks.add(item.getText(2));
        }
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma", "Gamma"), blacks);

        // Two checked hits open as tabs at their games.
        for (final int row : new int[] { 1, 2 }) {
            final Event event = new Event();
            event.item = hits.getItem(row);
            event.detail = SWT.CHECK;
            hits.getItem(row).setChecked(true);
            hits.notifyListeners(SWT.Selection, event);
        }
        press(button(shell, "Open"));
        assertEquals(Arrays.asList("b.sgf#0", "b.sgf#1"), window.opened_);
    }

    private static void filter(final Display display, final Window window) {
        new SearchDatabaseAction(window).run();
        // The first table of the search dialog is its first player sheet.
        final Table players = find(display.getShells()[display.getShells().length - 1], Table.class).get(0);
        // The user clicks the row in the table, which takes the focus.
        players.setFocus();
        select(players, "Alpha");
        flush();
        // Typing G into the filter field beside the sheet while Alpha is selected must still
        // refilter the sheet, leaving Gamma as the first row.
        find(players.getParent(), Text.class).get(0).setText("G");
        flush();
        assertEquals("Gamma", players.getItem(0).getText(0));
    }

    private static void assertStatistics(final int files, final int games) {
        final DatabaseStatistics stats = DatabaseManager.instance().selectStatistics();
        // Comparing both counts as one list reports files and games together when either is wrong.
        assertEquals(Arrays.asList(files, games), Arrays.asList(stats.getFileCount(), stats.getGameCount()));
    }

    private static void write(final File folder, final String name, final String sgf) throws IOException {
        Files.write(new File(folder, name).toPath(), sgf.getBytes(StandardCharsets.US_ASCII));
    }

    private static Object field(final Object object, final String name) throws Exception {
        // Walks from the runtime class up through its superclasses, since getDeclaredField sees
        // only the fields one class declares; the loop has no end test and leaves by return, or by
        // rethrowing once the top class has been searched.
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                final Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (final NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** A radio button is selected, a check box toggled, then the widget is told. */
    private static void press(final org.eclipse.swt.widgets.Widget widget) {
        // Setting a radio button's selection from code leaves its siblings selected, so the whole
        // group is set by hand before the click is sent.
        if (widget instanceof Button && (widget.getStyle() & SWT.RADIO) != 0) {
            for (final Control sibling : ((Button) widget).getParent().getChildren()) {
                if ((sibling.getStyle() & SWT.RADIO) != 0) {
                    ((Button) sibling).setSelection(sibling == widget);
                }
            }
        } else if (widget instanceof Button && (widget.getStyle() & SWT.CHECK) != 0) {
            ((Button) widget).setSelection(!((Button) widget).getSelection());
        }
        TestWidgets.click(widget);
    }

    /**
     * Deselecting first means that a name matching no row, null included, leaves nothing selected;
     * otherwise every row whose first column equals the name is selected.
     */
    private static void select(final Table table, final String name) {
        table.deselectAll();
        for (int i = 0; i < table.getItemCount(); i++) {
            if (table.getItem(i).getText(0).equals(name)) {
                table.select(i);
            }
        }
        TestWidgets.click(table);
    }

    /** Clicks the point (x, y) of the board, found through the board's own pixel mapping. */
    private static void click(final IgoBoardPanel board, final int x, final int y) {
        final SgfPoint target = SgfPoint.create(SgfSize.create(19, 19), x, y);
        // Scans the canvas pixel by pixel, rows outer, and uses the first pixel the board itself
        // maps to the target point, so no pixel layout is assumed here.
        for (int py = 0; py < board.getCanvas().getSize().y; py++) {
            for (int px = 0; px < board.getCanvas().getSize().x; px++) {
                if (target.equals(board.getBlockStatus(new Point(px, py)).getPoint())) {
                    // Move, down and up in that order with button 1, the sequence a real left
                    // click produces.
                    for (final int type : new int[] { SWT.MouseMove, SWT.MouseDown, SWT.MouseUp }) {
                        final Event event = new Event();
                        event.x = px;
                        event.y = py;
                        event.button = 1;
                        board.getCanvas().notifyListeners(type, event);
                    }
                    return;
                }
            }
        }
        // Reached only when no pixel of the canvas maps to the target point.
        throw new AssertionError(target);
    }

    /** The main window: it records the hits it is asked to open. */
    private static class Window implements WindowController {
        /**
         * Filled by registerCollection and read by the search job's final assertion.
         */
        private final List<String> opened_ = new ArrayList<String>();

        public void addListener(final WindowControllerListener listener) {
        }

        public void removeListener(final WindowControllerListener listener) {
        }

        public CollectionController getActiveCollectionController() {
            return null;
        }

        public List<CollectionController> getCollectionControllers() {
            return Collections.emptyList();
        }

        public void registerCollection(final Collection collection, final String name, final boolean changed,
                final int index) {
            // Records the file name and game index, e.g. b.sgf#1 for the second game of b.sgf.
            opened_.add(collection.getFile().getName() + "#" + index);
        }

        public boolean closeActive() {
            return false;
        }

        public void defaultLayout() {
        }
    }
}
