/*
 * Undoable command that adds a property to a node and keeps whatever the node held under the same
 * SGF id, so undo can put it back.
 */
package org.cynovik.sgf.cmd;

import org.cynovik.cmd.AbstractCommand;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;

/**
 * an user adds an new property to a node.
 */
public class AddProperty extends AbstractCommand {

    private final Node node_;
    private final Property property_;
    private Property lastProperty_;

    /**
     * constructor.
     * 
     * @param node a target Node
     * @param property an added property.
     */
    public AddProperty(final Node node, final Property property) {
        ArgumentChecker.throwIfNull(node, property);
        node_ = node;
        property_ = property;
    }

    @Override
    protected void executeCommand() {
        // This is read before the add, so the earlier value under this id is kept even if the add
        // replaces it; it is null when the id was unset.
        lastProperty_ = node_.getProperty(property_.sgfId());
        node_.addProperty(property_);
    }

    @Override
    protected void undoCommand() {
        final Property removed = node_.removeProperty(property_.sgfId());
        if (lastProperty_ != null) {
            node_.addProperty(lastProperty_);
            lastProperty_ = null;
        }
        // The check comes after the restore, so the earlier property is put back even when the
        // removed one is not this command's.
        if (!property_.equals(removed)) {
            throw new IllegalStateException("Cannot remove addition node. "//
                    + "removed = " + removed + " additionNode = " + node_);
        }
    }
}
