/*
 * Builds each annotation panel on a bare Shell, bound to a CollectionController made from a file
 * in a temporary directory. It edits the panel's widgets, fires the event each widget commits on,
 * then saves the collection to a second file and checks the SGF text. setUp installs the test
 * application before the shell exists, and tearDown disposes the shell after each test. Widgets
 * are found by find, a depth-first walk that matches both the class and the SgfId the panels store
 * as control data.
 */
package org.cynovik.yukinoshita.view.jface.ann;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.cynovik.sgf.Collection;
import org.cynovik.sgf.SgfId;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.TestApplication;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.cmd.NodeSelectionCommand;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Root and Game tabs, edited in edit mode (the default) as the user does: set a widget, then
 * the event that commits it; the saved file shows what was written.
 */
class AnnotationPanelsTest {

    @TempDir
    Path dir_;

    private Shell shell_;

    @BeforeEach
    void setUp() {
        TestApplication.install();
        shell_ = new Shell(Display.getDefault());
    }

    @AfterEach
    void tearDown() {
        shell_.dispose();
    }

    /** The control of the editor of the property, found by the id the panels keep in it. */
    static <T extends Control> T find(final Control control, final SgfId id, final Class<T> type) {
        if (type.isInstance(control) && id.equals(control.getData())) {
            return type.cast(control);
        }
        if (control instanceof Composite) {
            for (final Control c : ((Composite) control).getChildren()) {
                final T found = find(c, id, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Always writes a.sgf, so each call replaces the input in this test's own temporary directory.
     */
    private Collection open(final String sgf) throws Exception {
        return FileManager.instance().open(
                Files.write(dir_.resolve("a.sgf"), sgf.getBytes(StandardCharsets.US_ASCII)).toFile());
    }

    /**
     * Saves to b.sgf, apart from the opened a.sgf, and returns the file as ASCII text for
     * substring checks.
     */
    private String save(final Collection collection) throws Exception {
        final File file = dir_.resolve("b.sgf").toFile();
        FileManager.instance().saveAs(collection, file);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII);
    }

    /**
     * Fires a bare event of the given type; the panel's listeners read the widget's value when it
     * arrives.
     */
    private static void commit(final Control control, final int eventType) {
        control.notifyListeners(eventType, new Event());
    }

    @Test
    void rootTabChangesBoardSizeAndCharsetAndRefusesAnOddSize() throws Exception {
        final Collection collection = open("(;GM[1]FF[4]SZ[19])");
        final RootAnnotationPanel panel = new RootAnnotationPanel();
        // Only constructed here; the test keeps no reference to this controller.
        new CollectionController(collection, new TestApplication.Frame(panel), false, 0);
        panel.createContents(shell_);

        final Combo size = find(panel.getControl(), SgfId.SIZE, Combo.class);
        size.setText("13");
        // DefaultSelection commits 13, which becomes the value the refused entry below falls back
        // to.
        commit(size, SWT.DefaultSelection);
        // Without the "advanced" check only the usual sizes are taken.
        size.setText("13:9");
        // 13:9 is refused on FocusOut, and the combo goes back to the last value taken, 13.
        commit(size, SWT.FocusOut);
        assertEquals("13", size.getText());

        final Combo charset = find(panel.getControl(), SgfId.CHARSET, Combo.class);
        // Picks US-ASCII by its index, then commits with Selection, the event a combo choice
        // raises.
        charset.select(charset.indexOf("US-ASCII"));
        commit(charset, SWT.Selection);

        final String saved = save(collection);
        // The saved text is the assertion message, so a failure shows the whole file.
        assertTrue(saved.contains("SZ[13]"), saved);
        assertTrue(saved.contains("CA[US-ASCII]"), saved);
    }

    @Test
    void gameTabEditsGameInfoAndTheNameAndCommentOfTheCurrentNode() throws Exception {
        final Collection collection = open("(;GM[1]FF[4]SZ[9];B[ee];W[cc])");
        final GameInfoAnnotationPanel panel = new GameInfoAnnotationPanel();
        final CollectionController ctrl = new CollectionController(collection, new TestApplication.Frame(panel), false, 0);
        panel.createContents(shell_);
        // The Game tab stacks its pages; the top control is the page holding the editors searched
        // below.
        final Control game = ((StackLayout) ((Composite) panel.getControl()).getLayout()).topControl;

        final Text black = find(game, SgfId.PLAYER_BLACK, Text.class);
        black.setText("Alpha");
        commit(black, SWT.FocusOut);
        final Combo handicap = find(game, SgfId.HANDICAP, Combo.class);
        handicap.select(handicap.indexOf("2"));
        commit(handicap, SWT.Selection);
        final Combo komi = find(game, SgfId.KOMI, Combo.class);
        komi.setText("0.5");
        commit(komi, SWT.FocusOut);

        // Selects node 1, the B[ee] move, so the name and comment below go on that node and not on
        // the root.
        ctrl.getEventBroker().executeCommand(new NodeSelectionCommand(1));
        final Text name = find(game, SgfId.NODENAME, Text.class);
        name.setText("opening");
        commit(name, SWT.FocusOut);
        final Text comment = find(game, SgfId.COMMENT, Text.class);
        // The brackets test escaping: in SGF text the closing bracket is written as \] and the
        // opening one as it is.
        comment.setText("A [good] move");
        commit(comment, SWT.FocusOut);

        // All whitespace is stripped so line breaks in the output do not matter; the spaces in the
        // comment go too, hence A[good\]move.
        final String saved = save(collection).replaceAll("\\s", "");
        assertTrue(saved.contains("PB[Alpha]") && saved.contains("HA[2]") && saved.contains("KM[0.5]"), saved);
        // N and C may be written in either order on the node, so both orders are accepted.
        assertTrue(saved.contains(";B[ee]N[opening]C[A[good\\]move]") || saved.contains(";B[ee]C[A[good\\]move]N[opening]"), saved);
    }
}
