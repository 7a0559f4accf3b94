/*
 * Dialog that lets the user choose which open file a result should go to, or a new file, using one
 * radio button per candidate. findTargets scans every collection of every window and keeps those
 * whose game type is allowed by the Type set; buttons for files not in edit mode are disabled
 * unless PERMITS_NO_EDIT_MODE is given. The heading message lists the allowed kinds, and the
 * chosen button's data becomes target_, read through getTarget after the dialog closes.
 */
package org.cynovik.yukinoshita.view.jface.dlg;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.jface.UTitleAreaDialog;
import org.cynovik.lang.Strings;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.type.GameType;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.provider.clp.ForFileNameCollectionProvider;

public class SelectTargetFileDialog extends UTitleAreaDialog {
    private static final Message LB_NEW_FILE = new Message(SelectTargetFileDialog.class, "lbNewFile");
    private static final Message LB_UNSAVED = new Message(SelectTargetFileDialog.class, "lbUnsaved");
    private static final Message LB_EDIT_MODE_ONLY = new Message(SelectTargetFileDialog.class, "lbEditModeOnly");
    private static final Message NT_YOU_CAN_SELECT_THESE_FILES = new Message(SelectTargetFileDialog.class, "ntYouCanSelectTheseFiles");

    /**
     * Joins the allowed kinds in the heading message.
     */
    private static final String TYPE_SEPARATOR = "/";

    public enum Type {
        PERMITS_NO_EDIT_MODE,
        PERMITS_NEW_FILE,
        PERMITS_GAME,
        PERMITS_PROBLEM,
        PERMITS_DRILL,
        ;
    }

    public SelectTargetFileDialog(Shell parentShell) {
        this(parentShell, EnumSet.of(Type.PERMITS_NEW_FILE));
    }

    public SelectTargetFileDialog(Shell parentShell, EnumSet<Type> typeSet) {
        super(parentShell);
        ArgumentChecker.throwIfNull(typeSet);
        setShellStyle(SWT.PRIMARY_MODAL | SWT.TITLE | SWT.RESIZE);

        // A copy is stored, so later changes to the caller's set do not affect the dialog.
        typeSet_ = EnumSet.copyOf(typeSet);
        target_ = null;
        targetCategoryCaption_ = "";
    }

    @Override
    protected Control createContents(Composite parent) {
        final Control rv = super.createContents(parent);
        setMessage(composeMessage());
        return rv;
    }

    private String composeMessage() {
        final StringBuilder rv = new StringBuilder();

        // Without PERMITS_NO_EDIT_MODE, each game kind in the list gets the edit-mode-only label
        // appended.
        final String editModeLabel = typeSet_.contains(Type.PERMITS_NO_EDIT_MODE) ? "" : LB_EDIT_MODE_ONLY.get();
        if (typeSet_.contains(Type.PERMITS_NEW_FILE)) {
            rv.append(LB_NEW_FILE.get()).append(TYPE_SEPARATOR);
        }
        if (typeSet_.contains(Type.PERMITS_GAME)) {
            rv.append(GameType.GAME.displayName()).append(editModeLabel).append(TYPE_SEPARATOR);
        }
        if (typeSet_.contains(Type.PERMITS_PROBLEM)) {
            rv.append(GameType.PROBLEM.displayName()).append(editModeLabel).append(TYPE_SEPARATOR);
        }
        if (typeSet_.contains(Type.PERMITS_DRILL)) {
            rv.append(GameType.DRILL.displayName()).append(editModeLabel).append(TYPE_SEPARATOR);
        }
        // Example: with only PERMITS_NEW_FILE and PERMITS_GAME the builder holds the new-file
        // label, the separator, the game name with the edit-only label and a trailing separator;
        // that trailing separator is cut and the heading plus a line break is put in front. An
        // empty builder yields an empty message with no heading.
        if (rv.length() != 0) {
            rv.delete(rv.length() - TYPE_SEPARATOR.length(), rv.length());
            // Both inserts go to position 0, so the heading ends up before the line separator.
            rv.insert(0, Strings.LINE_SEPARATOR).insert(0, NT_YOU_CAN_SELECT_THESE_FILES.get());
        }
        return rv.toString();
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite rv = (Composite)super.createDialogArea(parent);

        final Group group = new Group(rv, SWT.SHADOW_ETCHED_IN);
        group.setLayout(new RowLayout(SWT.VERTICAL));
        // The caption is read only here, so setTargetCategoryCaption must be called before the
        // dialog is opened to take effect.
        group.setText(targetCategoryCaption_);

        final ButtonSelected bs = new ButtonSelected();

        if (typeSet_.contains(Type.PERMITS_NEW_FILE)) {
            final Button b = new Button(group, SWT.RADIO);
            b.setText(LB_NEW_FILE.get());
            // The new-file button carries null data, so choosing it leaves getTarget returning
            // null, just as when nothing is chosen.
            b.setData(null);
            b.addSelectionListener(bs);
        }

        final boolean permitsNoEdit = typeSet_.contains(Type.PERMITS_NO_EDIT_MODE);

        final ForFileNameCollectionProvider labelProvider = new ForFileNameCollectionProvider();
        for (CollectionController target : findTargets()) {
            final Button b = new Button(group, SWT.RADIO);
            b.setData(target);
            // Files not in edit mode are still listed but cannot be chosen unless
            // PERMITS_NO_EDIT_MODE is set.
            b.setEnabled(permitsNoEdit || target.isEditMode());
            b.addSelectionListener(bs);
            final File f_ = target.getCollection().getFile();
            // An unsaved collection has no file, so its label comes from the collection provider
            // wrapped in the unsaved text.
            if (f_ == null) {
                b.setText(LB_UNSAVED.get(labelProvider.getLabel(target.getCollection())));
            } else {
                b.setText(f_.getName());
            }
        }

        return rv;
    }

    private CollectionController[] findTargets() {
        final List<CollectionController> rv = new ArrayList<CollectionController>();
        for (WindowController w : Yukinoshita.application().getWindowControllers()) {
            for (CollectionController c : w.getCollectionControllers()) {
                final Collection coll = c.getCollection();
                // Empty collections are skipped because the drill check reads the first tree.
                if (coll.size() == 0) continue;
                if (GameType.DRILL.equals(coll.get(0).getGameType())) {	// 先頭がドリルならファイル全体をドリルとして扱う
                    if (typeSet_.contains(Type.PERMITS_DRILL)) {
                        rv.add(c);
                    }
                    // A drill collection is never checked for games or problems, even if it holds
                    // them and those kinds are allowed.
                    continue;
                }
                // The collection is added on the first tree that is a permitted game or problem;
                // the break keeps it from being listed twice.
                for (RootGameTree tree : coll) {
                    if (GameType.GAME.equals(tree.getGameType()) && typeSet_.contains(Type.PERMITS_GAME)) {
                        rv.add(c);
                        break;
                    } else if (GameType.PROBLEM.equals(tree.getGameType()) && typeSet_.contains(Type.PERMITS_PROBLEM)) {
                        rv.add(c);
                        break;
                    }
                }
            }
        }
        // Order follows the windows, then each window's collection controllers.
        return rv.toArray(new CollectionController[rv.size()]);
    }

    public void setTargetCategoryCaption(String s) {
        ArgumentChecker.throwIfNull(s);
        targetCategoryCaption_ = s;
    }

    public CollectionController getTarget() { return target_; }

    private CollectionController target_;
    private EnumSet<Type> typeSet_;
    private String targetCategoryCaption_;

    /**
     * ターゲットを選択した結果を得ます。
     *
     */
    private class ButtonSelected extends SelectionAdapter {
        @Override
        public void widgetSelected(SelectionEvent e) {
            // Each radio button stores its controller or null as data, so the last selection event
            // decides the target.
            target_ = (CollectionController)e.widget.getData();
        }
    }
}
