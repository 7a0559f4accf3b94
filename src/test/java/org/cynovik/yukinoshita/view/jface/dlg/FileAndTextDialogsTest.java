/*
 * Tests three dialogs by driving their widgets directly. The file chooser gets its names through
 * whenOpen, the SGF text dialog through its game checks, wrap width and property mode, and the
 * text board dialog is checked on its rendered position. Each test builds its own parent shell on
 * the default display and disposes it at the end. The text dialogs open without blocking so the
 * test can reach their widgets while they show. Files go into the per-test temporary folder, and
 * clipboard() reads back what the Copy buttons put there.
 */
package org.cynovik.yukinoshita.view.jface.dlg;

import static org.cynovik.yukinoshita.TestWidgets.button;
import static org.cynovik.yukinoshita.TestWidgets.click;
import static org.cynovik.yukinoshita.TestWidgets.find;
import static org.cynovik.yukinoshita.TestWidgets.whenOpen;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.cynovik.sgf.Collection;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.TestApplication;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The file, SGF text and text board dialogs, driven through their widgets.
 */
class FileAndTextDialogsTest {

    /**
     * The first game has a name, a black player and two moves, the second only a name and one
     * move, so the text shows which games are included.
     */
    static final String TWO_GAMES = "(;GM[1]FF[4]SZ[9]GN[first]PB[Kuro];B[ee];W[cc])(;GM[1]FF[4]SZ[9]GN[second];B[aa])";

    @TempDir
    Path dir_;

    @BeforeAll
    static void start() {
        // Providers are registered once for the whole class, before any dialog or file is opened.
        TestApplication.registerProviders();
    }

    private File write(final String name, final String sgf) throws IOException {
        return Files.write(dir_.resolve(name), sgf.getBytes(StandardCharsets.US_ASCII)).toFile();
    }

    /** Types names into the ORIGINAL chooser once it is open, then presses the button. */
    private static void answer(final String title, final String names, final String button) {
        // The answer is registered ahead of time because open() does not return until the chooser
        // closes, so typing must happen in the opened shell's handler.
        whenOpen(s -> title.equals(s.getText()), s -> {
            find(s, Text.class).get(0).setText(names);
            click(button(s, button));
        });
    }

    private static String clipboard() {
        final Clipboard clipboard = new Clipboard(Display.getDefault());
        try {
            return (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
    }

    @Test
    void opensOneThenTwoFilesFromTheLastFolderAndCancelOpensNothing() throws IOException {
        // The answers need the in-application chooser: a shell with a text field and buttons that
        // find and button can reach.
        Yukinoshita.context(null).setAttribute(IgoFileDialog.FILE_DIALOG_STYLE, FileDialogStyle.ORIGINAL);
        final File a = write("a.sgf", TWO_GAMES);
        final File b = write("b.sgf", "(;GM[1]SZ[9];B[aa])");
        final Shell shell = new Shell(Display.getDefault());

        final IgoFileDialog one = new IgoFileDialog(shell, IgoFileChooser.Style.OPEN_FILE);
        one.setFolder(dir_.toFile());
        answer("Open file", "a.sgf", "Open");
        assertTrue(one.open());
        assertEquals(a, one.getFile());
        // Opening the chosen file yields both games of TWO_GAMES.
        assertEquals(2, FileManager.instance().open(one.getFile()).size());

        // No folder given: the dialog starts in the folder of the last open.
        final IgoFileDialog two = new IgoFileDialog(shell, IgoFileChooser.Style.OPEN_FILES);
        // Several names are typed quoted and space separated, and getFiles returns them in the
        // order typed.
        answer("Open files", "\"a.sgf\" \"b.sgf\" ", "Open");
        assertTrue(two.open());
        assertArrayEquals(new File[] { a, b }, two.getFiles());

        final IgoFileDialog cancelled = new IgoFileDialog(shell, IgoFileChooser.Style.OPEN_FILE);
        answer("Open file", "a.sgf", "Cancel");
        assertFalse(cancelled.open());
        shell.dispose();
    }

    @Test
    void sgfTextShowsCheckedGamesWrapsKeepsRequisiteIdsAndCopies() throws IOException {
        final Collection games = FileManager.instance().open(write("t.sgf", TWO_GAMES));
        final Shell shell = new Shell(Display.getDefault());
        // Index 0 selects only the first game, so GN[second] is absent at first.
        final SgfTextDialog dialog = new SgfTextDialog(shell, games, 0);
        // With blocking off, open returns at once and the dialog's widgets can be driven.
        dialog.setBlockOnOpen(false);
        dialog.open();
        final Control area = dialog.getShell();
        final Text text = find(area, Text.class).get(0);
        assertTrue(text.getText().contains("GN[first]"));
        assertFalse(text.getText().contains("GN[second]"));

        final Table gamesTable = find(area, Table.class).get(0);
        gamesTable.getItem(1).setChecked(true);
        final Event check = new Event();
        check.item = gamesTable.getItem(1);
        check.detail = SWT.CHECK;
        // setChecked sends no event, so a Selection carrying the item and detail CHECK is sent, as
        // a real check-box click would.
        gamesTable.notifyListeners(SWT.Selection, check);
        assertTrue(text.getText().contains("GN[first]") && text.getText().contains("GN[second]"));

        final Scale width = find(area, Scale.class).get(0);
        width.setSelection(20);
        // The new width takes effect through the click; after it no line may be longer than 20
        // characters.
        click(width);
        for (final String line : text.getText().split("\r?\n")) {
            assertTrue(line.length() <= 20, line);
        }

        // The second combo selects which properties are written; index 2 is Requisite only.
        final Combo idMode = find(area, Combo.class).get(1);
        idMode.select(2);
        assertEquals("Requisite only", idMode.getText());
        click(idMode);
        // Line breaks are removed first because wrapping at 20 may split a property across lines.
        final String requisite = text.getText().replaceAll("\r?\n", "");
        // The player, moves and board size stay; the game name and file format go.
        assertTrue(requisite.contains("PB[Kuro]") && requisite.contains("B[ee]") && requisite.contains("SZ[9]"));
        assertFalse(requisite.contains("GN[") || requisite.contains("FF["));

        click(button(area, "Copy"));
        assertEquals(text.getText(), clipboard());
        dialog.close();
        shell.dispose();
    }

    @Test
    void textBoardShowsPositionWithCoordinatesAndCopies() throws IOException {
        final Collection coll = FileManager.instance().open(write("s.sgf", "(;GM[1]SZ[9]AB[cc]AW[gg])"));
        final Shell shell = new Shell(Display.getDefault());
        final AsciiBoardDialog dialog = new AsciiBoardDialog(shell, new RgtProxy(coll.get(0)).getCurrentNodeView());
        dialog.setBlockOnOpen(false);
        dialog.open();
        final Text text = find(dialog.getShell(), Text.class).get(0);
        // Nine points, a dot for each empty one, separated by spaces.
        final String empty = ". . . . . . . . .";
        // Column letters skip I, as Go boards do, and rows count up from the bottom. So AB[cc],
        // the third column and third row from the top, is X at C7, and AW[gg] is O at G3. CRLF is
        // turned into LF so the comparison holds on any platform.
        assertEquals(String.join("\n",
                "  A B C D E F G H J",
                "9 " + empty + " 9",
                "8 " + empty + " 8",
                "7 . . X . . . . . . 7",
                "6 " + empty + " 6",
                "5 " + empty + " 5",
                "4 " + empty + " 4",
                "3 . . . . . . O . . 3",
                "2 " + empty + " 2",
                "1 " + empty + " 1",
                "  A B C D E F G H J",
                "Captured black stones: 0, captured white stones: 0", ""),
                text.getText().replace("\r\n", "\n"));

        click(button(dialog.getShell(), "Copy to clipboard"));
        assertEquals(text.getText(), clipboard());
        dialog.close();
        shell.dispose();
    }
}
