package org.cynovik.yukinoshita.view.jface.board.eh;

import static org.cynovik.yukinoshita.TestWidgets.actions;
import static org.cynovik.yukinoshita.TestWidgets.button;
import static org.cynovik.yukinoshita.TestWidgets.find;
import static org.cynovik.yukinoshita.TestWidgets.flush;
import static org.cynovik.yukinoshita.TestWidgets.whenOpen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.TestApplication;
import org.cynovik.yukinoshita.TestWidgets;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.jface.JFaceWindow;
import org.cynovik.yukinoshita.view.jface.act.SaveAction;
import org.cynovik.yukinoshita.view.jface.act.UndoAction;
import org.cynovik.yukinoshita.view.jface.board.IgoBoardPanel;
import org.cynovik.yukinoshita.view.jface.dlg.FileDialogStyle;
import org.cynovik.yukinoshita.view.jface.dlg.IgoFileDialog;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editing jobs, run in the main window: clicks on the board through the connected state
 * handler, the Edit menu's actions and Save; each result is read back from the saved file.
 */
class EditingJobsTest {

    @TempDir
    Path dir_;

    private JFaceWindow window_;

    private File file_;

    private void open(final String sgf) throws IOException {
        TestApplication.registerProviders();
        window_ = TestApplication.openWindow();
        file_ = Files.write(dir_.resolve("game.sgf"), sgf.getBytes(StandardCharsets.US_ASCII)).toFile();
        window_.registerCollection(FileManager.instance().open(file_), "", false, 0);
        flush();
    }

    private CollectionController active() {
        return window_.getActiveCollectionController();
    }

    private CanvasHookedStateHandler handler() {
        return (CanvasHookedStateHandler) active().getEventBroker().getCurrentStateHander();
    }

    /** The action of the given class in the menu bar or toolbar whose text starts so. */
    private IAction action(final Class<?> type, final String text) {
        for (final IAction a : actions(window_.getMenuBarManager(), window_.getToolBarManager())) {
            if (type.isInstance(a) && a.getText().replace("&", "").startsWith(text)) {
                return a;
            }
        }
        throw new AssertionError("no action " + text);
    }

    private void editMode(final boolean on) {
        for (final Button b : find(window_.getShell(), Button.class)) {
            if ((b.getStyle() & SWT.CHECK) != 0 && b.getText().startsWith("Edit")) {
                TestWidgets.click(b, on);
                flush();
                return;
            }
        }
        throw new AssertionError("no edit button");
    }

    /** Chooses an input mode by its radio action (shared by the Input mode menu and the toolbar). */
    private void mode(final String name) {
        IAction a = null;
        for (final IContributionItem item : window_.getToolBarManager().getItems()) {
            if (item instanceof ActionContributionItem && ((ActionContributionItem) item).getAction().getText().equals(name)) {
                a = ((ActionContributionItem) item).getAction();
            }
        }
        a.setChecked(true);
        a.run();
        flush();
    }

    /** Moves onto the point (null: off the board) and releases the button there. */
    private void click(final String point, final int button) {
        final IgoBoardPanel panel = handler().getIgoBoardPanel();
        final Canvas canvas = panel.getCanvas();
        final Rectangle area = canvas.getClientArea();
        final Event e = new Event();
        e.button = button;
        e.x = 1;
        e.y = 1;
        search: for (int y = area.y + 1; point != null && y < area.y + area.height; y += 3) {
            for (int x = area.x + 1; x < area.x + area.width; x += 3) {
                final SgfPoint p = panel.getBlockStatus(new Point(x, y)).getPoint();
                if (p != null && p.getString().equals(point)) {
                    e.x = x + 2;
                    e.y = y + 2;
                    break search;
                }
            }
        }
        canvas.notifyListeners(SWT.MouseMove, e);
        canvas.notifyListeners(SWT.MouseDown, e);
        canvas.notifyListeners(SWT.MouseUp, e);
        flush();
    }

    private void key(final int keyCode) {
        final Event e = new Event();
        e.keyCode = keyCode;
        handler().getIgoBoardPanel().getCanvas().notifyListeners(SWT.KeyDown, e);
        final Event up = new Event();
        up.keyCode = keyCode;
        up.stateMask = keyCode;
        handler().getIgoBoardPanel().getCanvas().notifyListeners(SWT.KeyUp, up);
        flush();
    }

    /** Titles of the dialogs answered. */
    private static final List<String> answered_ = new ArrayList<String>();

    /** Once a shell with the title is open, types the text (if any) and presses the button. */
    private static void answer(final String title, final String text, final String button) {
        whenOpen(s -> title.equals(s.getText()), s -> {
            if (text != null) {
                find(s, Text.class).get(0).setText(text);
            }
            final Button b = button(s, button);
            answered_.add(title);
            TestWidgets.click(b);
        });
    }

    private EnumSet<SgfPointType> types(final String point) {
        return current().getPointTypes(SgfPoint.parseMoveQuietly(SgfSize.create(9, 9), point));
    }

    private NodeView current() {
        return active().getCollectionProxy().getActive().getCurrentNodeView();
    }

    private int size() {
        return active().getCollectionProxy().getActive().getNodeList().size();
    }

    /**
     * Runs Save (from the toolbar's action); the file, read back with the program's parser, holds
     * the edited game.
     */
    private String save() throws IOException {
        action(SaveAction.class, "Save").run();
        flush();
        assertEquals(active().getCollection().get(0), FileManager.instance().openNoDialog(file_, false).get(0));
        return new String(Files.readAllBytes(file_.toPath()), StandardCharsets.UTF_8);
    }

    private static final String HEAD = "(;CA[UTF-8]GM[1]FF[4]SZ[9]AB[cb][bc][cd][ab][ba]AW[db][cc][ec][dd]PL[B];B[dc]";

    @Test
    void playsMovesAddsVariationUndoesRedoesAndRefusesOutsideEditMode() throws IOException {
        open("(;GM[1]FF[4]SZ[9]AB[cb][bc][cd][ab][ba]AW[db][cc][ec][dd])");
        final IAction saveAction = action(SaveAction.class, "Save");
        assertFalse(saveAction.isEnabled());
        editMode(true);
        mode("Move");
        // Black takes the white stone at cc (the colour is written as PL); the ko retake, a
        // suicide and an occupied point are refused; a right click removes the last move.
        click("dc", 1);
        assertTrue(types("cc").contains(SgfPointType.EMPTY));
        click("cc", 1);
        click("aa", 1);
        click("dc", 1);
        assertEquals(2, size());
        click("gg", 1);
        click("hh", 1);
        click(null, 3);
        assertTrue(saveAction.isEnabled());
        assertEquals(HEAD + ";W[gg])", save());
        assertFalse(saveAction.isEnabled());
        assertFalse(active().isChanged());

        // Back at B dc the handler turns to VARIATION: a click adds W ff beside W gg.
        key(SWT.ARROW_UP);
        assertEquals(HandlerPhase.VARIATION, handler().getHandlerPhase());
        click("ff", 1);
        key(SWT.ARROW_UP);
        assertEquals(2, current().variationSize());
        assertEquals(HEAD + "(;W[gg])(;W[ff]))", save());

        action(UndoAction.class, "Undo").run();
        flush();
        assertEquals(HEAD + ";W[gg])", save());
        action(IAction.class, "Redo").run();
        flush();
        assertEquals(HEAD + "(;W[gg])(;W[ff]))", save());

        // Outside edit mode the board only selects.
        editMode(false);
        assertEquals(1, handler().getHandlerPhases().length);
        click("ee", 1);
        assertFalse(active().isChanged());
        window_.close();
    }

    /** A problem chosen in the combo, or solved again when edit mode ends, takes a move at once. */
    @Test
    void problemSetUpByTheComboOrTheEditToggleIsSolvedAtOnce() throws IOException {
        open("(;GM[1]FF[4]SZ[9]GT[3]AB[ee]PL[B];B[ef];W[eg])(;GM[1]FF[4]SZ[9]GT[3]AB[cc]PL[B];B[cd];W[dd])");
        editMode(false);
        click("ef", 1);
        assertEquals(HandlerPhase.SOLVE_END, handler().getHandlerPhase());
        final Combo combo = find(window_.getShell(), Combo.class).get(0);
        combo.select(1);
        combo.notifyListeners(SWT.Selection, new Event());
        flush();
        assertEquals(HandlerPhase.SOLVE, handler().getHandlerPhase());
        click("cd", 1);
        assertTrue(types("cd").contains(SgfPointType.BLACK));
        editMode(true);
        editMode(false);
        assertEquals(HandlerPhase.SOLVE, handler().getHandlerPhase());
        click("cd", 1);
        assertTrue(types("cd").contains(SgfPointType.BLACK));
        window_.close();
    }

    @Test
    void setsUpStonesMarksLinesAndViewArea() throws IOException {
        open("(;GM[1]FF[4]SZ[9])");
        editMode(true);
        // Ctrl steps through black, white and erase.
        mode("Setup stones");
        click("cc", 1);
        key(SWT.CTRL);
        click("dd", 1);
        key(SWT.CTRL);
        click("cc", 1);
        final String root = "(;CA[UTF-8]GM[1]FF[4]SZ[9]AW[dd]";
        assertEquals(root + ")", save());

        // Ctrl steps through MA, CR, SQ, TR, SL, LB, TW, TB, DD; a right click clears a point.
        mode("Mark");
        for (final String point : new String[] { "ea", "eb", "ec", "ed", "ee", "ef", "eg", "eh", "ei" }) {
            if (point.equals("ef")) {
                answer("Label", "A", "OK");
            }
            click(point, 1);
            key(SWT.CTRL);
        }
        click("ea", 3);
        final String marks = "CR[eb]SQ[ec]TR[ed]SL[ee]LB[ef:A]TW[eg]TB[eh]DD[ei]";
        assertEquals(root + marks + ")", save());
        // Shift steps back to LB: a label with empty text is not written, and the point is cleared.
        for (int i = 0; i < 4; i++) {
            key(SWT.SHIFT);
        }
        answer("Label", "", "OK");
        click("ef", 1);
        final String noLabel = marks.replace("LB[ef:A]", "");
        assertEquals(root + noLabel + ")", save());

        // Two clicks draw a line; Ctrl turns to arrows.
        mode("Line");
        click("aa", 1);
        click("cc", 1);
        key(SWT.CTRL);
        click("ab", 1);
        click("cd", 1);
        final String lines = noLabel + "LN[aa:cc]AR[ab:cd]";
        assertEquals(root + lines + ")", save());

        action(IAction.class, "Set view area").run();
        assertEquals(root + lines + "VW[ba:gi])", save());
        action(IAction.class, "Remove view area").run();
        assertEquals(root + lines + ")", save());
        window_.close();
    }

    private Set<SgfPoint> points(final SgfId id) {
        return SgfPoint.parseAsSet(SgfSize.create(9, 9), current().getProperty(id).getStrings());
    }

    @Test
    void countsAnnotatesRemovesAndSavesOverAFile() throws IOException {
        open("(;GM[1]FF[4]SZ[9]AB[ca:ci]AW[ea:ei][aa]PL[W];W[dd];B[de])");
        editMode(true);
        // Entering COUNT marks the four columns only white borders; the dead white stone at aa
        // turns its side into black territory. The Score tab counts aa twice: 19 to 36.
        mode("Count");
        click("aa", 1);
        save();
        assertEquals(36, points(SgfId.TERRITORY_WHITE).size());
        assertEquals(18, points(SgfId.TERRITORY_BLACK).size());
        assertTrue(points(SgfId.TERRITORY_BLACK).contains(SgfPoint.parseMoveQuietly(SgfSize.create(9, 9), "aa")));
        for (final CTabFolder folder : find(window_.getShell(), CTabFolder.class)) {
            for (final CTabItem item : folder.getItems()) {
                if (item.getText().equals("Score")) {
                    folder.setSelection(item);
                    final Event e = new Event();
                    e.item = item;
                    folder.notifyListeners(SWT.Selection, e);
                }
            }
        }
        flush();
        boolean shown = false;
        for (final Label label : find(window_.getShell(), Label.class)) {
            shown |= label.getText().equals("W+17");
        }
        assertTrue(shown);

        // A move value replaces another; so does a position value; "no value" clears them.
        action(IAction.class, "Add TE[2]").run();
        action(IAction.class, "Add BM[1]").run();
        action(IAction.class, "Add GB[1]").run();
        action(IAction.class, "Add GW[2]").run();
        final String game = "(;CA[UTF-8]GM[1]FF[4]SZ[9]AB[ca:ci]AW[ea:ei][aa]";
        assertTrue(save().endsWith("BM[1]GW[2])"));
        action(IAction.class, "No move annotation").run();
        action(IAction.class, "No position annotation").run();
        assertTrue(save().endsWith("[ad])"));

        // PL goes at the root; the inner move W dd is removed from the line.
        key(SWT.ARROW_UP);
        key(SWT.ARROW_UP);
        final IAction clearPl = action(IAction.class, "Clear player");
        assertTrue(clearPl.isEnabled());
        clearPl.run();
        assertTrue(save().startsWith(game + ";W[dd];B[de]"));
        key(SWT.ARROW_DOWN);
        action(IAction.class, "Remove node").run();
        assertTrue(save().startsWith(game + ";B[de]"));

        // The file opened again in a second tab is no file this tab may overwrite unasked.
        Yukinoshita.context(null).setAttribute(IgoFileDialog.FILE_DIALOG_STYLE, FileDialogStyle.ORIGINAL);
        window_.registerCollection(FileManager.instance().openNoDialog(file_, false), "", false, 0);
        editMode(true);
        mode("Move");
        click("ff", 1);
        answer("Save file", "game.sgf", "Save");
        answer("Confirm overwrite", null, "Overwrite");
        assertTrue(save().endsWith(";W[ff])"));
        assertTrue(answered_.contains("Confirm overwrite"));
        // Closing a changed tab asks to save first.
        click("fg", 1);
        answer("Save changes", null, "Yes");
        assertTrue(window_.closeActive());
        assertTrue(new String(Files.readAllBytes(file_.toPath()), StandardCharsets.US_ASCII).endsWith(";W[ff];B[fg])"));
        window_.close();
    }
}
