/*
 * Tests of CommandDriver's undo and redo order and of AbstractCommand's single-run rule; each test
 * command writes "+name" on execute and "-name" on undo to a shared log, which the assertions
 * compare.
 */
package org.cynovik.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandDriverTest {

    private final List<String> log_ = new ArrayList<>();

    private AbstractCommand command(final String name) {
        return new AbstractCommand() {
            @Override
            protected void executeCommand() {
                log_.add("+" + name);
            }

            @Override
            protected void undoCommand() {
                log_.add("-" + name);
            }
        };
    }

    @Test
    void undoRedoOrderAndNewCommandClearsRedo() {
        final CommandDriver driver = new CommandDriver();
        driver.execute(command("a"));
        driver.execute(command("b"));
        driver.undo();
        driver.undo();
        driver.redo();
        // Two undos run in reverse order, b then a; redo reapplies a, the last one undone.
        assertEquals(List.of("+a", "+b", "-b", "-a", "+a"), log_);
        assertTrue(driver.getStatus().isRedoable());

        // A new command after an undo drops the pending redo of b.
        driver.execute(command("c"));
        assertFalse(driver.getStatus().isRedoable());
        assertTrue(driver.getStatus().isUndoable());
    }

    @Test
    void commandCannotRunTwice() {
        final AbstractCommand a = command("a");
        a.execute();
        // A second execute without an undo between, or a second undo, throws.
        assertThrows(IllegalStateException.class, a::execute);
        a.undo();
        assertThrows(IllegalStateException.class, a::undo);
    }
}
