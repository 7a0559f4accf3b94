package org.cynovik.yukinoshita.view.jface.dlg;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.ml.Message;
import org.cynovik.yukinoshita.Yukinoshita;

/**
 * バージョン情報ダイアログ。
 */
public class AboutDialog extends Dialog {
    private static final Message LB_DIALOG_TITLE = new Message(AboutDialog.class, "lbDialogTitle");
    private static final Message LB_VERSION = new Message(AboutDialog.class, "lbVersion");
    private static final Message LB_LAST_UPDATE = new Message(AboutDialog.class, "lbLastUpdate");

    /**
     * The parent is the active shell at the time of construction.
     */
    public AboutDialog() {
        // Display.getCurrent() is null off the UI thread, so the dialog must be built on the UI
        // thread.
        super(Display.getCurrent().getActiveShell());
    }

    @Override
    protected void configureShell(final Shell shell) {
        super.configureShell(shell);
        shell.setText(LB_DIALOG_TITLE.get(Yukinoshita.NAME));
    }

    @Override
    protected Control createDialogArea(final Composite parent) {
        // The dialog area from the JFace base class uses a GridLayout, which the GridData of each
        // label below relies on.
        final Composite area = (Composite)super.createDialogArea(parent);
        final String[] lines = {
            Yukinoshita.NAME,
            LB_VERSION.get(Yukinoshita.VERSION),
            LB_LAST_UPDATE.get(Yukinoshita.LAST_UPDATE),
            Yukinoshita.COPYRIGHT,
            Yukinoshita.ALL_RIGHTS_RESERVED,
            Yukinoshita.MAIL,
        };
        for (final String line : lines) {
            final Label label = new Label(area, SWT.LEFT);
            label.setText(line);
            label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        // OK is the default button and the only one, so pressing Enter closes the dialog.
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
    }
}
