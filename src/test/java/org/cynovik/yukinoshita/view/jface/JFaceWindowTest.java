/*
 * Each test writes a settings file naming JFaceApplication, plus some SGF files, into a temporary
 * folder. It then runs this class's main in a new JVM with that folder as working directory,
 * passing a scenario name and file names. main starts the program on its own thread, while a
 * daemon thread waits for the display and the RUNNING status and then queues the scenario on the
 * event loop. The scenario checks the window through its widgets and menu actions, then Exit runs,
 * and the JVM's exit status tells the test whether all of it passed. The helpers below find
 * visible controls, send SWT events and read the board's colours from an off-screen paint.
 */
package org.cynovik.yukinoshita.view.jface;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.cynovik.swt.USashForm;
import org.cynovik.yukinoshita.Application;
import org.cynovik.yukinoshita.TestApplication;
import org.cynovik.yukinoshita.TestWidgets;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.cmd.ChangeHandlerPhaseCommand;
import org.cynovik.yukinoshita.view.jface.act.AboutAction;
import org.cynovik.yukinoshita.view.jface.act.CloseAllTabAction;
import org.cynovik.yukinoshita.view.jface.act.CloseTabAction;
import org.cynovik.yukinoshita.view.jface.act.CopyRootGameTreeAction;
import org.cynovik.yukinoshita.view.jface.act.CreateWindowAction;
import org.cynovik.yukinoshita.view.jface.act.DefaultLayoutAction;
import org.cynovik.yukinoshita.view.jface.act.DownRootGameTreeAction;
import org.cynovik.yukinoshita.view.jface.act.ExitAction;
import org.cynovik.yukinoshita.view.jface.act.MoveRootGameTreeAction;
import org.cynovik.yukinoshita.view.jface.act.SetMoveValueAction;
import org.cynovik.yukinoshita.view.jface.act.ShowTutorialAction;
import org.cynovik.yukinoshita.view.jface.act.UpRootGameTreeAction;
import org.cynovik.yukinoshita.view.jface.gm.CollectionSingleFrame;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The program itself (Yukinoshita.main with the JFace window) in a JVM of its own whose working
 * directory is a temporary folder: each scenario runs inside the event loop, works the window
 * through its menus, widgets and board events, and ends with Exit.
 */
class JFaceWindowTest {

    /** Game 1 captures the white stone at A9 with the third move. */
    private static final String TWO_GAMES =
            "(;GM[1]FF[4]SZ[9]GN[one];B[ba];W[aa];B[ab])(;GM[1]FF[4]SZ[9]GN[two];B[ee])";

    /**
     * A fresh folder for each test; it is the working directory of the program's JVM, so the
     * settings and the preference file are kept there.
     */
    @TempDir
    Path dir_;

    @BeforeEach
    void setUp() throws IOException {
        // The database server of the program takes a fixed port.
        TestApplication.assumeDatabasePortFree();
        // The property names the JFace application class that the program starts.
        write("yukinoshita.properties", "application=" + JFaceApplication.class.getName());
        write("a.sgf", TWO_GAMES);
        // b.sgf is a 19x19 game, unlike the 9x9 games of a.sgf.
        write("b.sgf", "(;GM[1]FF[4]SZ[19]GN[bee];B[pd])");
    }

    private void write(final String name, final String text) throws IOException {
        final Path path = dir_.resolve(name);
        // Parent folders are created so that names such as tutorial/tutorial.html can be written.
        Files.createDirectories(path.getParent());
        Files.write(path, text.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    void startsWithoutFilesAndExitSavesTheSettings() throws Exception {
        // The empty scenario starts with no files at all.
        TestApplication.runJvm(JFaceWindowTest.class, dir_.toFile(), "empty");
        // Loading only creates the file; it is written on exit.
        assertNotEquals(0, dir_.resolve(Yukinoshita.USER_NAME + ".preference").toFile().length());
    }

    @Test
    void exitKeepsTheControllerWidthOfTheTabShown() throws Exception {
        TestApplication.runJvm(JFaceWindowTest.class, dir_.toFile(), "layout", "a.sgf", "b.sgf");
        final Properties preference = new Properties();
        // The preference file lies in the working directory, is named after Yukinoshita.USER_NAME,
        // and is read as a Properties file.
        try (InputStream in = Files.newInputStream(dir_.resolve(Yukinoshita.USER_NAME + ".preference"))) {
            preference.load(in);
        }
        // The layout scenario leaves the tab shown at Exit, b.sgf, with a controller pane 300
        // pixels wide, and that width is the value stored.
        assertEquals("300", preference.getProperty(CollectionSingleFrame.class.getName() + ".ctrlWidth"));
    }

    @Test
    void startsWithFilesSkippingMissingOnesAndSwitchesTabs() throws Exception {
        // The files scenario expects ShowTutorialAction to be enabled with this file present,
        // while the empty scenario, run without it, expects the action to be disabled.
        write("tutorial/tutorial.html", "<html></html>");
        // missing.sgf is never written, so only a.sgf and b.sgf become tabs.
        TestApplication.runJvm(JFaceWindowTest.class, dir_.toFile(), "files", "a.sgf", "missing.sgf", "b.sgf");
    }

    @Test
    void boardKeysWheelAndGameComboNavigate() throws Exception {
        TestApplication.runJvm(JFaceWindowTest.class, dir_.toFile(), "navigate", "a.sgf");
    }

    @Test
    void moveAnnotationsFollowTheActiveTab() throws Exception {
        // A game with a root and no move, used beside a.sgf to see the move annotation action
        // follow the tab that is shown.
        write("root.sgf", "(;GM[1]FF[4]SZ[9])");
        TestApplication.runJvm(JFaceWindowTest.class, dir_.toFile(), "annotations", "root.sgf", "a.sgf");
    }

    @Test
    void fileAndWindowMenusWork() throws Exception {
        TestApplication.runJvm(JFaceWindowTest.class, dir_.toFile(), "menus", "a.sgf", "b.sgf");
    }

    @Test
    void problemsGoOnToTheNextOne() throws Exception {
        // Two games marked GT[3]; the problems scenario moves to the second one through the game
        // combo.
        write("p.sgf", "(;GM[1]FF[4]SZ[9]GT[3]AB[ca];B[aa];W[ba])(;GM[1]FF[4]SZ[9]GT[3]AB[ee];B[ef];W[eg])");
        TestApplication.runJvm(JFaceWindowTest.class, dir_.toFile(), "problems", "p.sgf");
    }

    // ------------------------------------------------------------------
    // scenarios, run in the program's JVM

    static void empty() {
        // With no files there is one window and no tab, and its shell keeps the initial size.
        final JFaceWindow window = window(0);
        assertEquals(1, Yukinoshita.application().getWindowControllers().size());
        assertTrue(window.getShell().isVisible());
        assertEquals(window.getInitialSize(), window.getShell().getSize());
        assertTrue(window.getCollectionControllers().isEmpty());
        assertFalse(action(window, ShowTutorialAction.class).isEnabled());
    }

    static void files() {
        final JFaceWindow window = window(0);
        // The tabs follow the order in which the files were opened, without the file that does not
        // exist.
        assertEquals(Arrays.asList("a.sgf", "b.sgf"), tabNames(window));
        assertEquals(window.getInitialSize(), window.getShell().getSize());
        assertTrue(action(window, ShowTutorialAction.class).isEnabled());
        // Above the board, the game information lines take the width and only the height they need.
        final ScrolledComposite info = find(window.getShell(), ScrolledComposite.class).get(0);
        for (final Text line : find(info, Text.class)) {
            // Each information line may be up to 4 pixels narrower than the client area.
            assertTrue(line.getSize().x >= info.getClientArea().width - 4, line.getText());
        }
        // The scrolled area is exactly as tall as its content when laid out at the client width.
        assertEquals(info.getContent().computeSize(info.getClientArea().width, SWT.DEFAULT, true).y, info.getSize().y);
        // The last file opened is active; a click on the first tab makes it active.
        final CTabFolder folder = find(window.getShell(), CTabFolder.class).get(0);
        // Each tab item carries its CollectionController as data; b.sgf, opened last, is item 1.
        assertSame(folder.getItem(1).getData(), window.getActiveCollectionController());
        selectTab(window, 0);
        assertSame(folder.getItem(0).getData(), window.getActiveCollectionController());
        // The shell title ends with the name of the active file.
        assertTrue(window.getShell().getText().endsWith("a.sgf"), window.getShell().getText());
    }

    static void navigate() {
        final JFaceWindow window = window(0);
        final Canvas board = find(window.getShell(), Canvas.class).get(0);
        final CollectionController controller = window.getActiveCollectionController();
        // In the SELECT phase, board clicks step through the game instead of editing it: button 3
        // steps back and button 1 forward, as the steps below check.
        controller.getEventBroker().executeCommand(new ChangeHandlerPhaseCommand(HandlerPhase.SELECT));
        // The file opens at the last move of game 1, where black has taken the white stone.
        assertEquals("XX.", stones(board, "ba", "ab", "aa"));
        // The last-move mark is on ab and not on ba.
        assertEquals(Arrays.asList(false, true), marks(board, "ba", "ab"));
        click(board, 3);
        // One step back removes ab and restores white aa, which now carries the mark.
        assertEquals("X.O", stones(board, "ba", "ab", "aa"));
        assertEquals(Arrays.asList(false, true), marks(board, "ba", "aa"));
        // ARROW_UP steps back once more, to B[ba], the only stone left.
        key(board, SWT.ARROW_UP);
        assertEquals("X..", stones(board, "ba", "ab", "aa"));
        assertEquals(Arrays.asList(true), marks(board, "ba"));
        click(board, 1);
        assertEquals("X.O", stones(board, "ba", "ab", "aa"));
        // ARROW_DOWN steps forward, so B[ab] captures aa again.
        key(board, SWT.ARROW_DOWN);
        assertEquals("XX.", stones(board, "ba", "ab", "aa"));
        // The wheel turned away from the user steps back; towards, forward.
        wheel(board, 3);
        assertEquals("X.O", stones(board, "ba", "ab", "aa"));
        wheel(board, -3);
        assertEquals("XX.", stones(board, "ba", "ab", "aa"));

        final Combo combo = find(window.getShell(), Combo.class).get(0);
        // Each combo item is the game's index from 1 and its GN, joined by a colon.
        assertEquals(Arrays.asList("1:one", "2:two"), Arrays.asList(combo.getItems()));
        combo.select(1);
        // Combo.select sends no event, so the Selection that a user's choice would bring is sent
        // by hand.
        combo.notifyListeners(SWT.Selection, new Event());
        assertEquals(1, controller.getCollectionProxy().getActiveIndex());
        // Game 2 has a single black move at ee, and ba and ab are empty there.
        assertEquals("X..", stones(board, "ee", "ba", "ab"));
    }

    static void problems() {
        final JFaceWindow window = window(0);
        final Combo combo = find(window.getShell(), Combo.class).get(0);
        combo.select(1);
        // As in navigate, the combo moves the tab to the second problem.
        combo.notifyListeners(SWT.Selection, new Event());
        assertEquals(1, window.getActiveCollectionController().getCollectionProxy().getActiveIndex());
    }

    static void layout() {
        // The first tab is looked at, then the second gets a wider controller pane before Exit.
        selectTab(window(0), 0);
        // Events run between the two tab selections, so each tab is shown in turn before the width
        // is set.
        TestWidgets.flush();
        selectTab(window(0), 1);
        final USashForm sash = find(window(0).getShell(), USashForm.class).get(0);
        // The weights are given as they are; the check below expects the second child, the
        // controller pane, to end up 300 pixels wide.
        sash.setWeights(new int[] { 1, -300 });
        TestWidgets.flush();
        assertEquals(300, sash.getChildren()[1].getSize().x);
    }

    static void annotations() {
        final JFaceWindow window = window(0);
        // SetMoveValueAction taken from the menu bar.
        final IAction tesuji = action(window, SetMoveValueAction.class);
        // In edit mode the file opened last stands at its last move.
        assertTrue(tesuji.isEnabled());
        selectTab(window, 0);
        // Tab 0 is root.sgf, which has no move, so the action is disabled while it is shown.
        assertFalse(tesuji.isEnabled());
        selectTab(window, 1);
        assertTrue(tesuji.isEnabled());
    }

    static void menus() {
        final JFaceWindow window = window(0);
        final Shell shell = window.getShell();
        // CreateWindowAction opens a second, empty window, which becomes window 1.
        run(window, CreateWindowAction.class);
        assertEquals(2, Yukinoshita.application().getWindowControllers().size());
        assertTrue(window(1).getCollectionControllers().isEmpty());
        assertTrue(window(1).getShell().isVisible());
        // Its Game menu has no collection to act on.
        for (final Class<? extends IAction> type : Arrays.<Class<? extends IAction>>asList(UpRootGameTreeAction.class,
                DownRootGameTreeAction.class, CopyRootGameTreeAction.class, MoveRootGameTreeAction.class)) {
            assertFalse(action(window(1), type).isEnabled(), type.getName());
        }

        // Default layout gives the controller pane its default width back.
        final USashForm sash = find(shell, USashForm.class).get(0);
        // The second child of the sash, whose width the Default layout check follows.
        final Control controls = sash.getChildren()[1];
        final int width = controls.getSize().x;
        // Equal weights change that width, so the restore by DefaultLayoutAction can be seen.
        sash.setWeights(new int[] { 1, 1 });
        assertNotEquals(width, controls.getSize().x);
        run(window, DefaultLayoutAction.class);
        assertEquals(width, controls.getSize().x);

        // About opens its dialog (modal): it is closed from the event loop of the dialog.
        final int shells = shell.getDisplay().getShells().length;
        shell.getDisplay().asyncExec(() -> {
            final Shell[] all = shell.getDisplay().getShells();
            assertEquals(shells + 1, all.length);
            all[all.length - 1].close();
        });
        run(window, AboutAction.class);

        // CloseTabAction closes the active tab, b.sgf, and the title without the text up to " - "
        // becomes the remaining file's name.
        run(window, CloseTabAction.class);
        assertEquals(Arrays.asList("a.sgf"), tabNames(window));
        assertEquals("a.sgf", window.getShell().getText().replaceAll(".* - ", ""));
        run(window, CloseAllTabAction.class);
        assertTrue(tabNames(window).isEmpty());
        // With no tab left, CloseAllTabAction is disabled.
        assertFalse(action(window, CloseAllTabAction.class).isEnabled());
    }

    // ------------------------------------------------------------------
    // helpers of the scenarios

    private static JFaceWindow window(final int index) {
        // Window controllers in the application's order; window 0 is the first one opened.
        return (JFaceWindow) Yukinoshita.application().getWindowControllers().get(index);
    }

    private static List<String> tabNames(final JFaceWindow window) {
        final List<String> names = new ArrayList<String>();
        for (final CollectionController controller : window.getCollectionControllers()) {
            // A tab's name is the name of the file behind its collection.
            names.add(controller.getCollection().getFile().getName());
        }
        return names;
    }

    /** The action of that class in the menus of the window. */
    private static IAction action(final JFaceWindow window, final Class<? extends IAction> type) {
        // Searches the menu bar and all its submenus; the first action of the class wins, and if
        // none is found the test fails with the class.
        for (final IAction action : TestWidgets.actions(window.getMenuBarManager())) {
            if (type.isInstance(action)) {
                return action;
            }
        }
        throw new AssertionError(type);
    }

    /** A click on the tab. */
    private static void selectTab(final JFaceWindow window, final int index) {
        final CTabFolder folder = find(window.getShell(), CTabFolder.class).get(0);
        // setSelection alone sends no event, so the Selection event a click brings is built with
        // the tab item and sent.
        folder.setSelection(index);
        final Event event = new Event();
        event.item = folder.getItem(index);
        folder.notifyListeners(SWT.Selection, event);
    }

    private static void run(final JFaceWindow window, final Class<? extends IAction> type) {
        final IAction action = action(window, type);
        // A disabled action fails with its class name; the flush after run lets work queued by the
        // action finish before the checks.
        assertTrue(action.isEnabled(), type.getName());
        action.run();
        TestWidgets.flush();
    }

    /** The visible controls of exactly that class. */
    private static <T extends Control> List<T> find(final Control control, final Class<T> type) {
        final List<T> found = TestWidgets.find(control, type);
        // Only controls of exactly this class that are visible are kept; subclasses and hidden
        // controls are dropped.
        found.removeIf(c -> c.getClass() != type || !c.isVisible());
        return found;
    }

    private static void click(final Canvas board, final int button) {
        final Event event = new Event();
        // Mouse down and up are sent with the same button, then the flush runs the work they
        // queue.
        event.button = button;
        board.notifyListeners(SWT.MouseDown, event);
        board.notifyListeners(SWT.MouseUp, event);
        TestWidgets.flush();
    }

    private static void key(final Canvas board, final int keyCode) {
        final Event event = new Event();
        event.keyCode = keyCode;
        board.notifyListeners(SWT.KeyDown, event);
        board.notifyListeners(SWT.KeyUp, event);
        TestWidgets.flush();
    }

    /** A wheel event over the board; it passes the display filter of the application. */
    private static void wheel(final Canvas board, final int count) {
        // The shell is activated and its events are run before the wheel event is sent, which
        // carries a count, the time from System.nanoTime cast to int, and the centre of the canvas
        // as position.
        board.getShell().forceActive();
        TestWidgets.flush();
        final Event event = new Event();
        event.count = count;
        event.time = (int) System.nanoTime();
        event.x = board.getSize().x / 2;
        event.y = board.getSize().y / 2;
        board.notifyListeners(SWT.MouseWheel, event);
        TestWidgets.flush();
    }

    /** What the board paints: X black, O white, . no stone, at each point ("ba" = B9). */
    private static String stones(final Canvas board, final String... points) {
        final StringBuilder result = new StringBuilder();
        final ImageData image = paint(board);
        for (final String point : points) {
            // Off the centre: away from the grid lines and the last-move mark.
            final RGB rgb = rgb(image, board, point, 4);
            // The channel sum ranges from 0 to 765: below 150 reads as black, as with pure black
            // (0); above 690 reads as white, as with pure white (765); anything between reads as
            // no stone.
            final int sum = rgb.red + rgb.green + rgb.blue;
            result.append(sum < 150 ? 'X' : (sum > 690 ? 'O' : '.'));
        }
        return result.toString();
    }

    /** Whether the board paints the last-move mark (red) at the centre of each point. */
    private static List<Boolean> marks(final Canvas board, final String... points) {
        final List<Boolean> result = new ArrayList<Boolean>();
        final ImageData image = paint(board);
        for (final String point : points) {
            final RGB rgb = rgb(image, board, point, 0);
            // The mark counts as red when red is above 150 while green and blue are below 100.
            result.add(rgb.red > 150 && rgb.green < 100 && rgb.blue < 100);
        }
        return result;
    }

    private static ImageData paint(final Canvas board) {
        final Rectangle area = board.getClientArea();
        // Paints into an off-screen image by sending a Paint event with its GC and size; the
        // pixels are copied to ImageData before the GC and the image are disposed.
        final Image image = new Image(board.getDisplay(), area.width, area.height);
        final GC gc = new GC(image);
        try {
            final Event event = new Event();
            event.gc = gc;
            event.width = area.width;
            event.height = area.height;
            board.notifyListeners(SWT.Paint, event);
            return image.getImageData();
        } finally {
            gc.dispose();
            image.dispose();
        }
    }

    /**
     * The colour at a point of the 9x9 board, drawn with coordinates around it: eleven squares each
     * way, centred in the canvas.
     */
    private static RGB rgb(final ImageData image, final Canvas board, final String point, final int offset) {
        final Rectangle area = board.getClientArea();
        // One square for each of the 9 lines plus one coordinate square on each side. For a
        // 440x400 client area, size is 36, left is 22+36=58 and top is 2+36=38, so "ba" at offset
        // 4 is the pixel (58+36+18+7, 38+0+18+7), which is (119, 63).
        final int size = Math.min(area.width, area.height) / 11;
        final int left = (area.width - size * 11) / 2 + size;
        final int top = (area.height - size * 11) / 2 + size;
        final int x = left + (point.charAt(0) - 'a') * size + size / 2 + size * offset / 20;
        final int y = top + (point.charAt(1) - 'a') * size + size / 2 + size * offset / 20;
        // The pixel value is turned into a colour through the image's palette.
        return image.palette.getRGB(image.getPixel(x, y));
    }

    // ------------------------------------------------------------------

    /**
     * Starts the program with the given arguments and runs the named scenario inside its event
     * loop, then Exit.
     */
    public static void main(final String[] args) throws Exception {
        // The thread that runs main becomes the program's UI thread, since Yukinoshita.main runs
        // on it.
        final Thread ui = Thread.currentThread();
        final Runnable scenario = () -> {
            try {
                TestWidgets.flush();
                // args[0] names one of the static scenario methods without parameters; any failure
                // thrown through invoke is caught below.
                JFaceWindowTest.class.getDeclaredMethod(args[0]).invoke(null);
                // Exit runs only after the scenario has passed, and main's exit status depends on
                // the windows it leaves open.
                run(window(0), ExitAction.class);
            } catch (final Throwable e) {
                e.printStackTrace();
                // Closing the windows could ask questions.
                System.exit(1);
            }
        };
        // Polls until the application exists and a display belongs to the main thread, then queues
        // a runnable on that display.
        final Thread starter = new Thread(() -> {
            // The application makes the display; the loop runs once it is RUNNING.
            Display display = null;
            while (Yukinoshita.application() == null || (display = Display.findDisplay(ui)) == null) {
                Thread.yield();
            }
            final Display d = display;
            d.asyncExec(new Runnable() {
                public void run() {
                    // The runnable queues itself again until the status is RUNNING, so the
                    // scenario runs inside the started main loop.
                    if (Yukinoshita.application().status() == Application.Status.RUNNING) {
                        scenario.run();
                    } else {
                        d.asyncExec(this);
                    }
                }
            });
        });
        // A daemon thread, so it cannot keep the JVM alive once main ends.
        starter.setDaemon(true);
        starter.start();
        // The arguments after the scenario name are passed to the program as the files to open.
        Yukinoshita.main(Arrays.copyOfRange(args, 1, args.length));
        // Yukinoshita.main returns once the loop ends; the status is 0 only when no window
        // controller is left, and runJvm checks for that 0.
        System.exit(Yukinoshita.application().getWindowControllers().isEmpty() ? 0 : 1);
    }
}
