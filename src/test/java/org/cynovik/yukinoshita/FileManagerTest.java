/*
 * Tests FileManager with the application set up once for the class: opening, editing through a
 * CollectionController, saving under a new name and reading back, and the trash can that takes the
 * games of a closed unsaved collection. open must return the very Collection already open for a
 * file, which is checked before and after closing a copy read with openNoDialog.
 */
package org.cynovik.yukinoshita;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.yukinoshita.model.cmd.AddMove;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.CollectionFrame;
import org.cynovik.yukinoshita.view.cmd.ChangeEditModeCommand;
import org.cynovik.yukinoshita.events.EventBroker;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileManagerTest {

    /**
     * Two games on 9 by 9: the first with players and two moves, the second with one move.
     */
    private static final String GAME = "(;GM[1]FF[4]SZ[9]PB[Kuro]PW[Shiro];B[ee];W[cc])(;GM[1]FF[4]SZ[9];B[aa])";

    @TempDir
    Path dir_;

    @BeforeAll
    static void setUpApplication() {
        TestApplication.install();
    }

    /**
     * A CollectionFrame whose methods do nothing, so a controller can be built without a window.
     */
    private static final CollectionFrame NO_FRAME = new CollectionFrame() {
        public void setEventBroker(final EventBroker broker) {
        }

        public void close() {
        }
    };

    @Test
    void savesEditsToAFileThatReadsBackEqual() throws Exception {
        final File file = Files.write(dir_.resolve("a.sgf"), GAME.getBytes(StandardCharsets.US_ASCII)).toFile();
        final FileManager fm = FileManager.instance();
        final Collection collection = fm.open(file);
        final CollectionController ctrl = new CollectionController(collection, NO_FRAME, false, 0);
        // Edit mode is switched on first, then a black move at 4,4 marks the controller as
        // changed.
        ctrl.getEventBroker().executeCommand(new ChangeEditModeCommand(true));
        ctrl.getEventBroker().executeCommand(new AddMove(SgfColor.BLACK, SgfPoint.create(SgfSize.create(9, 9), 4, 4)));
        assertTrue(ctrl.isChanged());
        // A collection opened from a file on disk counts as overwritable.
        assertTrue(fm.checkOverwritable(collection));

        final File saved = dir_.resolve("b.sgf").toFile();
        // SAVE_OK must be among the results; after the save the collection points at b.sgf, and
        // open of that file returns the same object.
        final EnumSet<FileManager.SaveResult> result = fm.saveAs(collection, saved);
        assertTrue(result.contains(FileManager.SaveResult.SAVE_OK));
        // Clearing the flag after the save leaves isChanged false.
        ctrl.clearChangedFlag();
        assertFalse(ctrl.isChanged());
        assertEquals(saved, collection.getFile());
        assertSame(collection, fm.open(saved));

        // A fresh read of b.sgf equals the edited collection game by game, so the added move was
        // written.
        final Collection reread = fm.openNoDialog(saved, false);
        assertEquals(collection.size(), reread.size());
        for (int i = 0; i < reread.size(); i++) {
            assertEquals(collection.get(i), reread.get(i));
        }
        // Closing the copy read past the cache leaves the open collection as it was.
        fm.close(reread);
        assertTrue(fm.checkOverwritable(collection));
        assertSame(collection, fm.open(saved));
        // A collection that was never saved has no file to overwrite.
        assertFalse(fm.checkOverwritable(new Collection()));
    }

    @Test
    void trashCanTakesGamesOfAnUnsavedCollectionAndGivesThemBack() throws Exception {
        final FileManager fm = FileManager.instance();
        // game belongs to a collection read from c.sgf; unsaved gets a copy of it and then game
        // itself.
        final RootGameTree game = fm.openNoDialog(
                Files.write(dir_.resolve("c.sgf"), GAME.getBytes(StandardCharsets.US_ASCII)).toFile(), false).get(0);
        final Collection unsaved = new Collection();
        unsaved.addLast(new RootGameTree(game));
        unsaved.addLast(game);
        // FileManager is a singleton whose trash can outlives each test, so counts are taken
        // relative to before.
        final int before = fm.getTrashCan().size();

        // Closing the unsaved collection puts both games in the trash can in their order: the copy
        // at before and game at before + 1.
        fm.close(unsaved);
        assertEquals(before + 2, fm.getTrashCan().size());
        // pickUp removes and returns the entry at that index, the very game object, and leaves the
        // copy behind.
        assertSame(game, fm.pickUp(before + 1));
        assertEquals(before + 1, fm.getTrashCan().size());
        assertNotSame(game, fm.getTrashCan().get(before));

        // Closing again adds the games once more, and clearTrashCan then empties the whole trash
        // can.
        fm.close(unsaved);
        fm.clearTrashCan();
        assertEquals(0, fm.getTrashCan().size());
    }
}
