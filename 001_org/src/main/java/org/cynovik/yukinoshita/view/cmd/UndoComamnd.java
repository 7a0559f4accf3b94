/*
 * After the setup check, undoes the last step of the active game and reports the result to
 * listeners; edit mode is expected.
 */
package org.cynovik.yukinoshita.view.cmd;

public class UndoComamnd extends AbstractCommand4View {
    public void execute() {
        throwIfNotSetup();
        assert isEditMode().equals(Boolean.TRUE);
        fireCommandDriverExecuted(getCollectionProxy().getActive().undo());
    }
}
