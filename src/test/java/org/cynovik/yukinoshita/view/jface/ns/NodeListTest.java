/*
 * Opens a real window on a game whose main line has four moves, where the second move has two
 * replies. The test then drives the node-list table through row clicks, key presses and the
 * variation buttons. An anonymous NodeMonitor, registered with the broker through an Adaptable,
 * records in board_ each node reported as current. assertAt checks that this node, the game's
 * current index and the table's rows all agree.
 */
package org.cynovik.yukinoshita.view.jface.ns;

import static org.cynovik.yukinoshita.TestWidgets.click;
import static org.cynovik.yukinoshita.TestWidgets.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.TestApplication;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.jface.JFaceWindow;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The node list of the main window: a row, the Home/End/Page keys and the variation buttons move
 * the board.
 */
class NodeListTest {

    @TempDir
    Path dir_;

    /**
     * Last node passed to the monitor's currentChanged; it stays null until the broker reports a
     * change.
     */
    private NodeView board_;

    /**
     * Sends a KeyDown carrying only keyCode straight to the table's listeners, without going
     * through the display's event queue.
     */
    private static void press(final Table table, final int keyCode) {
        final Event e = new Event();
        e.keyCode = keyCode;
        table.notifyListeners(SWT.KeyDown, e);
    }

    /** The moves of the rows, the selected one marked with '*'. */
    private static String rows(final Table table) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < table.getItemCount(); i++) {
            // Row 0 is the root and has empty move text, so each rows string starts with a space,
            // as in " E5 C7 G3 G7*".
            sb.append(i == 0 ? "" : " ").append(table.getItem(i).getText(2)).append(table.isSelected(i) ? "*" : "");
        }
        return sb.toString();
    }

    /** The variation buttons shown, the chosen one marked with '*'. */
    private static String buttons(final List<Button> buttons) {
        final StringBuilder sb = new StringBuilder();
        for (final Button b : buttons) {
            sb.append(b.getText()).append(b.getSelection() ? "* " : " ");
        }
        return sb.toString().trim();
    }

    private void assertAt(final RgtProxy game, final int index, final Table table, final String rows) {
        assertEquals(index, game.getCurrentNodeIndex());
        // Compares the node the monitor last received with the node at the index, so a board that
        // was not told about the move fails here.
        assertTrue(board_.isSameNodeEntity(game.getNodeList().getNodeView(index)));
        assertEquals(rows, rows(table));
    }

    @Test
    void rowsKeysAndVariationButtonsMoveTheBoard() throws IOException {
        TestApplication.registerProviders();
        final JFaceWindow window = TestApplication.openWindow();
        window.registerCollection(FileManager.instance().open(Files.write(dir_.resolve("a.sgf"),
                "(;GM[1]FF[4]SZ[9];B[ee];W[cc](;B[gg];W[gc])(;B[cg]))".getBytes(StandardCharsets.US_ASCII))
                .toFile()), "", false, 0);
        final CollectionController ctrl = window.getActiveCollectionController();
        final RgtProxy game = ctrl.getCollectionProxy().getActive();
        // Follows the current node as the board does.
        final NodeMonitor board = new NodeMonitor() {
            public void currentChanged(final NodeView node) {
                board_ = node;
            }
        };
        // getAdapter returns the monitor only when asked for a type it implements, and null for
        // any other type.
        ctrl.getEventBroker().addView(new Adaptable() {
            public Object getAdapter(final Class<?> type) {
                return type.isInstance(board) ? board : null;
            }
        });
        final Table table = find(window.getShell(), Table.class).get(0);
        // Opening the file leaves the last row of the main line, index 4, selected.
        assertEquals(" E5 C7 G3 G7*", rows(table));

        // setSelection alone fires no event; the click that follows notifies the table so that the
        // board moves.
        table.setSelection(1);
        click(table);
        assertAt(game, 1, table, " E5* C7 G3 G7");
        press(table, SWT.END);
        assertAt(game, 4, table, " E5 C7 G3 G7*");
        press(table, SWT.HOME);
        assertAt(game, 0, table, "* E5 C7 G3 G7");
        // With five rows, Page Down and Page Up land on the last and first rows, just as End and
        // Home do.
        press(table, SWT.PAGE_DOWN);
        assertAt(game, 4, table, " E5 C7 G3 G7*");
        press(table, SWT.PAGE_UP);
        assertAt(game, 0, table, "* E5 C7 G3 G7");

        // At the move with two replies, the second button switches the line.
        table.setSelection(2);
        click(table);
        final List<Button> buttons = new ArrayList<Button>();
        // Only visible buttons are kept, which leaves one button per reply at this node.
        for (final Button b : find(table.getParent(), Button.class)) {
            if (b.isVisible()) {
                buttons.add(b);
            }
        }
        assertEquals("G3* C3", buttons(buttons));
        // Choosing C3 switches lines: the list shrinks to three rows ending in C3, and index 2
        // stays current.
        click(buttons.get(1), true);
        assertAt(game, 2, table, " E5 C7* C3");
        assertEquals("G3 C3*", buttons(buttons));
        window.close();
    }
}
