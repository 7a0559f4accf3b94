package org.cynovik.sgf.cmd;

import org.cynovik.cmd.AbstractCommand;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;

/**
 * This class is the command object removing a {@link Property} from {@link Node}.
 */
public class RemoveProperty extends AbstractCommand {

    private final Node node_;
    private final Property[] properties_;
    private final SgfId id_;
    private Property removed_;

    /**
     * Constructs the command object.
     * 
     * <p>Both arguments must not be null.
     * 
     * @param node sgf node which will remove property
     * @param id identifier of sgf property to remove
     */
    public RemoveProperty(Node node, SgfId id) {
        ArgumentChecker.throwIfNull(node, id);
        
        node_ = node;
        // All properties are snapshotted at construction. Undo restores this whole set, not just
        // removed_.
        properties_ = node_.getProperties();
        id_ = id;
        removed_ = null;
    }

    /*
     * @see org.cynovik.cmd.AbstractCommand#executeCommand()
     */
    protected void executeCommand() {
        removed_ = node_.removeProperty(id_);
        // Execute fails when the node has no property for id_.
        if (removed_ == null)
            throw new IllegalStateException("Cannot remove property. property = " + id_);
    }

    /*
     * @see org.cynovik.cmd.AbstractCommand#undoCommand()
     */
    protected void undoCommand() {
        // Each snapshot id is removed first and then re-added in snapshot order. Properties with
        // ids added after construction are left in place.
        for (int i = 0; i < properties_.length; i++) {
            node_.removeProperty(properties_[i].sgfId());
        }
        for (int i = 0; i < properties_.length; i++) {
            node_.addProperty(properties_[i]);
        }
        removed_ = null;
    }
}

/*
 * Local Variables
 * mode: java
 * tab-width: 4
 * End:
 */
