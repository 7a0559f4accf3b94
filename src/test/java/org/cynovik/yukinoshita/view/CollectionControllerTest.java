/*
 * Opens an SGF file of two games through FileManager into a CollectionController with a
 * RecordingFrame. It then drives the active game with commands on the controller's EventBroker and
 * checks the node index, the chosen variation, the active game and what the frame was last shown.
 * The application is a TestApplication, so a failed open shows up as one more recorded message
 * rather than a dialog.
 */
package org.cynovik.yukinoshita.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.TestApplication;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.model.cmd.SelectVariation;
import org.cynovik.yukinoshita.view.cmd.ChangeGameCommand;
import org.cynovik.yukinoshita.view.cmd.NodeJumpCommand;
import org.cynovik.yukinoshita.view.cmd.NodeSelectionCommand;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of one tab, driven as the window drives them: FileManager, then CollectionController,
 * then commands through its EventBroker.
 */
class CollectionControllerTest {

    /** Game 1: root, B ee, W cc, then B gg W gc or B cg. Game 2: root, B aa, W bb. */
    static final String GAMES = "(;GM[1]FF[4]SZ[9]PB[Kuro]PW[Shiro];B[ee];W[cc](;B[gg];W[gc])(;B[cg]))"
            + "(;GM[1]FF[4]SZ[9];B[aa];W[bb])";

    /**
     * Shared by all tests and installed once before them, so that messages from FileManager
     * collect in its messages_ list.
     */
    private static TestApplication app_;

    /**
     * A fresh folder for each test, so that each open reads its own games.sgf.
     */
    @TempDir
    Path dir_;

    @BeforeAll
    static void setUpApplication() {
        app_ = TestApplication.install();
    }

    static File write(final Path dir, final String name, final String sgf) throws IOException {
        // Writes the text as US-ASCII under the given name and returns the file.
        return Files.write(dir.resolve(name), sgf.getBytes(StandardCharsets.US_ASCII)).toFile();
    }

    private CollectionController open(final RecordingFrame frame) throws IOException {
        // Each call writes games.sgf again and opens it; the frame is passed to the controller,
        // which shows it the active game.
        return new CollectionController(FileManager.instance().open(write(dir_, "games.sgf", GAMES)), frame, false, 0);
    }

    private static String lastMove(final RgtProxy game) {
        // The point of the last node in the line, for example "cg" once that variation is chosen.
        return game.getNodeList().getLastNodeView().getMove().getPoint().getString();
    }

    @Test
    void opensFileAndStepsThroughGame() throws IOException {
        final RecordingFrame frame = new RecordingFrame();
        final CollectionController ctrl = open(frame);
        final RgtProxy game = ctrl.getCollectionProxy().getActive();
        final EventBroker broker = ctrl.getEventBroker();
        // A game opens at its last node.
        assertEquals(4, game.getCurrentNodeIndex());
        assertSame(game, frame.game_);

        // NodeSelectionCommand goes straight to an index; 0 is the root.
        broker.executeCommand(new NodeSelectionCommand(0));
        assertEquals(0, game.getCurrentNodeIndex());
        broker.executeCommand(new NodeJumpCommand(2));
        assertEquals(2, game.getCurrentNodeIndex());
        assertTrue(frame.node_.isSameNodeEntity(game.getCurrentNodeView()));
        // Game 1's line is root, ee, cc, gg, gc, so a jump to 10 stops at the last node, index 4.
        broker.executeCommand(new NodeJumpCommand(10));
        assertEquals(4, game.getCurrentNodeIndex());

        // A file that is no SGF gives no collection, and the user is told.
        final int shown = app_.messages_.size();
        // For text with no game in it, open returns null and shows exactly one message through the
        // application.
        assertNull(FileManager.instance().open(write(dir_, "bad.sgf", "no game here")));
        assertEquals(shown + 1, app_.messages_.size());
    }

    @Test
    void choosesVariationAndSwitchesGame() throws IOException {
        final RecordingFrame frame = new RecordingFrame();
        final CollectionController ctrl = open(frame);
        final EventBroker broker = ctrl.getEventBroker();
        final RgtProxy game = ctrl.getCollectionProxy().getActive();

        // Node 2 is W[cc], where game 1 branches; variation 1 is B[cg], so the line becomes root,
        // ee, cc, cg, which is four nodes.
        broker.executeCommand(new NodeSelectionCommand(2));
        broker.executeCommand(new SelectVariation(1));
        assertEquals(4, game.getNodeList().size());
        assertEquals("cg", lastMove(game));
        // Choosing a variation is no edit.
        assertFalse(ctrl.isChanged());

        // Game index 1 is the second game of the file; the frame is given that game and its
        // current node.
        broker.executeCommand(new ChangeGameCommand(1));
        assertEquals(1, ctrl.getCollectionProxy().getActiveIndex());
        assertSame(ctrl.getCollectionProxy().getActive(), frame.game_);
        // Game 2 opens at its last move, W[bb].
        assertEquals("bb", lastMove(frame.game_));
        assertTrue(frame.node_.isSameNodeEntity(frame.game_.getCurrentNodeView()));
    }
}
