/*
 * Redoes the last step of the active game and passes the result to listeners; edit mode is
 * expected.
 */
package org.cynovik.yukinoshita.view.cmd;

public class RedoCommand extends AbstractCommand4View {
    public void execute() {
        assert isEditMode().equals(Boolean.TRUE);
        fireCommandDriverExecuted(getCollectionProxy().getActive().redo());
    }
}
