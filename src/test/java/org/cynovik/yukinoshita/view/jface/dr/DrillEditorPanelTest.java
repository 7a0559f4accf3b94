/*
 * Builds a drill editor panel and viewer panel on a shell, binds them to a drill collection
 * through a CollectionController, and steers them with commands sent to its event broker. The
 * tests check how the problem files listed in the drill's IF property are loaded, listed and
 * reordered. One test feeds an entry that is a folder and expects one message and no games for it.
 * The last test goes through the real window: it creates a new drill, adds two problems through
 * the file chooser and saves the drill into another folder, then reopens it to see that the
 * problems are still found.
 */
package org.cynovik.yukinoshita.view.jface.dr;

import static org.cynovik.yukinoshita.TestWidgets.button;
import static org.cynovik.yukinoshita.TestWidgets.click;
import static org.cynovik.yukinoshita.TestWidgets.find;
import static org.cynovik.yukinoshita.TestWidgets.flush;
import static org.cynovik.yukinoshita.TestWidgets.whenOpen;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Value;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.TestApplication;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.cmd.ChangeEditModeCommand;
import org.cynovik.yukinoshita.view.cmd.ChangeGameCommand;
import org.cynovik.yukinoshita.view.cmd.ChangeHandlerPhaseCommand;
import org.cynovik.yukinoshita.view.jface.JFaceWindow;
import org.cynovik.yukinoshita.view.jface.act.NewDrillFileAction;
import org.cynovik.yukinoshita.view.jface.act.SaveAction;
import org.cynovik.yukinoshita.view.jface.dlg.FileDialogStyle;
import org.cynovik.yukinoshita.view.jface.dlg.IgoFileDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A drill of two problem files: opened it runs the problems one after another; in edit mode its
 * input files are listed, shown as thumbnails and reordered.
 */
class DrillEditorPanelTest {

    @TempDir
    Path dir_;

    /**
     * Writes ASCII SGF into the test's temporary folder and returns the file.
     */
    private File write(final String name, final String sgf) throws IOException {
        return Files.write(dir_.resolve(name), sgf.getBytes(StandardCharsets.US_ASCII)).toFile();
    }

    @Test
    void runsAndEditsDrill() throws IOException {
        TestApplication.setupProvider();
        write("p1.sgf", "(;GM[1]FF[4]SZ[9]GT[3]AB[ca];B[aa];W[ba])");
        write("p2.sgf", "(;GM[1]FF[4]SZ[9]GT[3]AB[ee];B[ef];W[eg])");
        // GT[4] marks the drill; IF names the two problem files, which sit next to it.
        final File drill = write("drill.sgf", "(;GM[1]FF[4]GT[4]PP[0]IF[p1.sgf][p2.sgf])");

        final Shell shell = new Shell(Display.getDefault());
        final DrillEditorPanel editor = new DrillEditorPanel();
        final Composite frame = (Composite) editor.createContents(shell);
        final DrillViewerPanel viewer = new DrillViewerPanel();
        viewer.createContents(shell);
        final CollectionController ctrl = new CollectionController(FileManager.instance().open(drill),
                new TestApplication.Frame(editor, viewer), false, 0);
        final EventBroker broker = ctrl.getEventBroker();

        // The problems follow the drill, and solving starts at the first one.
        broker.executeCommand(new ChangeEditModeCommand(false));
        // Leaving edit mode appends the two problems after the drill, three games in all, and
        // makes the first problem, index 1, active.
        assertEquals(3, ctrl.getCollection().size());
        assertEquals(1, ctrl.getCollectionProxy().getActiveIndex());
        // NEXT_PROBLEM moves on to index 2, the second problem.
        broker.executeCommand(new ChangeHandlerPhaseCommand(HandlerPhase.NEXT_PROBLEM));
        assertEquals(2, ctrl.getCollectionProxy().getActiveIndex());

        broker.executeCommand(new ChangeEditModeCommand(true));
        // Game 0 is the drill itself, whose entries the editor lists.
        broker.executeCommand(new ChangeGameCommand(0));
        // Children are reached by position, so the tree must stay the third child of the editor
        // frame and the button row the fourth.
        final Tree tree = (Tree) frame.getChildren()[2];
        assertEquals(2, tree.getItemCount());
        // One outline panel for each listed problem.
        assertEquals(2, viewer.getPanels(new ProblemOutlinePanel[0]).length);

        tree.setSelection(tree.getItem(1));
        // The third control of the button row moves the selected second entry up, swapping the
        // order both in IF and in the tree.
        click(((Composite) frame.getChildren()[3]).getChildren()[2]);
        assertArrayEquals(new String[] {"p2.sgf", "p1.sgf"},
                ctrl.getCollection().get(0).getRootNode().getProperty(SgfId.INPUT_FILES).getStrings());
        assertEquals("p2.sgf", tree.getItem(0).getText());

        // Change... replaces the selected entry.
        write("p3.sgf", "(;GM[1]FF[4]SZ[9]GT[3]AB[aa];B[ba])");
        // The chooser must be the in-application shell for answer to drive it.
        Yukinoshita.context(null).setAttribute(IgoFileDialog.FILE_DIALOG_STYLE, FileDialogStyle.ORIGINAL);
        tree.setSelection(tree.getItem(0));
        // Registered before the click, which opens the chooser.
        answer("Open file", "p3.sgf", "Open");
        click(button(frame, "Change..."));
        assertArrayEquals(new String[] {"p3.sgf", "p1.sgf"},
                ctrl.getCollection().get(0).getRootNode().getProperty(SgfId.INPUT_FILES).getStrings());
        shell.dispose();
    }

    @Test
    void entryThatCannotBeReadIsListedWithoutGames() throws IOException {
        TestApplication.setupProvider();
        // install gives access to the messages the code shows, collected in messages_.
        final TestApplication app = TestApplication.install();
        write("p1.sgf", "(;GM[1]FF[4]SZ[9]GT[3]AB[ca];B[aa];W[ba])");
        // A folder listed as an entry cannot be read as an SGF file.
        Files.createDirectory(dir_.resolve("folder"));
        final File drill = write("drill.sgf", "(;GM[1]FF[4]GT[4]PP[0]IF[p1.sgf])");
        final Shell shell = new Shell(Display.getDefault());
        final DrillEditorPanel editor = new DrillEditorPanel();
        final Composite frame = (Composite) editor.createContents(shell);
        final DrillViewerPanel viewer = new DrillViewerPanel();
        viewer.createContents(shell);
        final EventBroker broker = new CollectionController(FileManager.instance().open(drill),
                new TestApplication.Frame(editor, viewer), false, 0).getEventBroker();
        broker.executeCommand(new ChangeEditModeCommand(true));
        broker.executeCommand(new ChangeGameCommand(0));

        final Property entries = new Property(SgfId.INPUT_FILES, "p1.sgf");
        entries.addValue(new Value("folder"));
        // Cleared so that only messages from the update below are counted.
        app.messages_.clear();
        broker.executeCommand(new UpdateProperty(new Property[0], entries, null));
        // The code's own message tells of the entry once; it is listed, with no games to show.
        assertEquals(1, app.messages_.size());
        // Both entries are listed, but only p1 gets an outline panel.
        assertEquals(2, ((Tree) frame.getChildren()[2]).getItemCount());
        assertEquals(1, viewer.getPanels(new ProblemOutlinePanel[0]).length);
        shell.dispose();
    }

    @Test
    void newDrillSavedIntoAnotherFolderStillFindsItsProblems() throws IOException {
        TestApplication.registerProviders();
        Yukinoshita.context(null).setAttribute(IgoFileDialog.FILE_DIALOG_STYLE, FileDialogStyle.ORIGINAL);
        final JFaceWindow window = TestApplication.openWindow();
        final SaveAction save = new SaveAction(window);
        // The new drill's file is a temporary one in the working folder, which the names typed
        // are relative to.
        final Path base = Files.createTempDirectory(Paths.get("target"), "drill");
        Files.createDirectories(base.resolve("pd"));
        Files.createDirectories(base.resolve("other"));
        Files.write(base.resolve("pd/p1.sgf"), "(;GM[1]FF[4]SZ[9]GT[3]AB[ca];B[aa])".getBytes(StandardCharsets.US_ASCII));
        Files.write(base.resolve("pd/p2.sgf"), "(;GM[1]FF[4]SZ[9]GT[3]AB[ee];B[ef])".getBytes(StandardCharsets.US_ASCII));
        // The new drill opens in the window; its Add... button then takes both problems from the
        // chooser.
        new NewDrillFileAction(window).run();
        answer("Open files", "\"" + base + "/pd/p1.sgf\" \"" + base + "/pd/p2.sgf\"", "Open");
        click(button(window.getShell(), "Add..."));

        // The window is made active and pending events flushed before the save runs.
        window.getShell().forceActive();
        flush();
        answer("Save file", base + "/other/mydrill.sgf", "Save");
        save.run();
        // Reopening from disk without a dialog and registering the result lets the loaded games be
        // counted. Three means the drill and both problems, although the drill sits in other/ and
        // the problems in pd/.
        window.registerCollection(FileManager.instance().openNoDialog(base.resolve("other/mydrill.sgf").toFile(), false), "", false, 0);
        assertEquals(3, window.getActiveCollectionController().getCollection().size());
        window.getShell().dispose();
    }

    /** Types the names into the chooser with the title once it is open, then presses the button. */
    private static void answer(final String title, final String names, final String button) {
        // whenOpen only registers the handler; it acts when the next shell with this title opens.
        whenOpen(s -> title.equals(s.getText()), s -> {
            find(s, Text.class).get(0).setText(names);
            click(button(s, button));
        });
    }
}
