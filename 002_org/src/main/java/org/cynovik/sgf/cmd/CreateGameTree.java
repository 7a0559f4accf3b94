/*
 * Undoable command that picks one delegate command when it is constructed and forwards execute and
 * undo to it.
 */
package org.cynovik.sgf.cmd;

import org.cynovik.cmd.AbstractCommand;
import org.cynovik.cmd.Command;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;

/**
 * create new gameTree.
 */
public class CreateGameTree extends AbstractCommand {

    private final Command command_;

    /**
     * constructor.
     */
    public CreateGameTree(final GameTree target, final Node removalPoint,
            final GameTree child) {
        // This is an identity check, not equals, so a node that is equal but distinct counts as a
        // different point and goes to CreateGameTreeImpl.
        if (target.getSequence().getLast() == removalPoint) {
            command_ = new AddGameTree(target, child);
        } else {
            command_ = new CreateGameTreeImpl(target, removalPoint, child);
        }
    }

    @Override
    protected void executeCommand() {
        command_.execute();
    }

    @Override
    protected void undoCommand() {
        command_.undo();
    }
}
