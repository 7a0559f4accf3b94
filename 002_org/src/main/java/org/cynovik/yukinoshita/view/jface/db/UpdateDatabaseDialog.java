/*
 * Collects the folders to register and an update mode for the database, and hands them to the
 * caller once the dialog closes. On open, the path table is rebuilt from the saved TARGET_PATHS,
 * and each radio button is preselected from the saved UPDATE_MODE. Every table event calls
 * updateWidgetStatus, which enables Start only when at least one row is both checked and not
 * grayed. Any button press first runs updateValidPaths and then updateContextValues, so Cancel
 * also saves the row list and the mode. After open() returns, the caller reads getPaths and
 * getUpdateMode.
 */
package org.cynovik.yukinoshita.view.jface.db;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.cynovik.io.Ios;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.Message;
import org.cynovik.ml.Messages;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.ContextValue;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;

public class UpdateDatabaseDialog extends TitleAreaDialog {
    /**
     * IDialogConstants.CLIENT_ID is the first ID JFace leaves for custom buttons, so Start cannot
     * clash with CANCEL_ID in buttonPressed.
     */
    private static final int BUTTON_START_ID  = IDialogConstants.CLIENT_ID;

    /**
     * Resolves the per-mode radio labels, which are looked up by a key built from this class and
     * the enum constant name.
     */
    private static final Messages messages_s_ = Messages.createByPackage(UpdateDatabaseDialog.class);

    private static final Message NT_UPDATE_DATABASE            = new Message(UpdateDatabaseDialog.class,
                                                                            "ntUpdateDatabase");
    private static final Message NT_REGISTER_SGF_TO_DATABASE   = new Message(UpdateDatabaseDialog.class,
                                                                            "ntRegisterSgfToDatabase");

    private static final Message LB_COLUMN_PATH                = new Message(UpdateDatabaseDialog.class,
                                                                            "lbColumnPath");
    private static final Message CLB_ADD_PATH                  = new Message(UpdateDatabaseDialog.class,
                                                                            "clbAddPath");
    private static final Message CLB_REMOVE_PATH               = new Message(UpdateDatabaseDialog.class,
                                                                            "clbRemovePath");

    private static final Message LB_UPDATE_MODE                = new Message(UpdateDatabaseDialog.class,
                                                                            "lbUpdatMode");

    private static final Message CLB_START                     = new Message(UpdateDatabaseDialog.class,
                                                                            "clbStart");

    private static final Message NT_SET_ROOT_FOLDER            = new Message(UpdateDatabaseDialog.class,
                                                                            "ntSetRootFolder");
    private static final Message MSG_SET_ROOT_FOLDER           = new Message(UpdateDatabaseDialog.class,
                                                                            "msgSetRootFolder");
    private static final Message MSG_ERR_NO_FOLDER             = new Message(UpdateDatabaseDialog.class,
                                                                            "msgErrNoFolder");
    private static final Message MSG_INFO_UPDATE_BY_START_BUTTON
                                                               = new Message(UpdateDatabaseDialog.class,
                                                                             "msgInfoUpdateByStartButton");

    /**
     * Keyed under UpdateMode.class rather than this dialog, with ALL_FILES as the default when
     * nothing is stored yet.
     */
    private static final ContextValue<UpdateMode> UPDATE_MODE  = new ContextValue<UpdateMode>
                                                                            (UpdateMode.class,
                                                                             "updateMode",
                                                                             UpdateMode.ALL_FILES);
    /**
     * Used as the starting folder of the directory chooser in addPath, and updated only when a new
     * row is added.
     */
    private static final ContextValue<File> LAST_PATH          = new ContextValue<File>
                                                                            (UpdateDatabaseDialog.class,
                                                                             "lastPath",
                                                                             Ios.getCurrentDirectory());
    /**
     * Defaults to an empty array, so the table starts empty the first time the dialog opens.
     */
    private static final ContextValue<File[]> TARGET_PATHS     = new ContextValue<File[]>
                                                                            (UpdateDatabaseDialog.class,
                                                                             "targetPaths",
                                                                             new File[0]);

    private Composite frame_                = null;
    private Table tblPath_                  = null;
    private Button  btRemovePath_           = null;
    /**
     * Holds one radio button per UpdateMode constant, in declaration order, filled by
     * createModePanel.
     */
    private List<Button> modeButtons_       = new ArrayList<Button>(UpdateMode.values().length);

    /**
     * Filled only in buttonPressed, so it stays empty unless the dialog was closed through one of
     * its buttons.
     */
    private File[] validPaths_              = new File[0];
    /**
     * Starts at the declared default, not the stored mode, and changes only when
     * updateContextValues finds a selected radio button.
     */
    private UpdateMode mode_                = UPDATE_MODE.defaultValue();

    public UpdateDatabaseDialog(Shell parentShell) {
        super(parentShell);
        setShellStyle(SWT.RESIZE | SWT.TITLE);
    }

    @Override
    protected Point getInitialSize() {
        return new Point(480, 320);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        getShell().setText(NT_UPDATE_DATABASE.get());

        // The JFace dialog area has a GridLayout, so the path panel grabs the spare space while
        // the mode panel keeps its natural size at the top left.
        frame_ = (Composite)super.createDialogArea(parent);

        createPathPanel(frame_).setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        createModePanel(frame_).setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

        setTitle(NT_REGISTER_SGF_TO_DATABASE.get());

        return frame_;
    }

    private Control createPathPanel(Composite parent) {
        Composite panel = new Composite(parent, SWT.NONE);
        // Two columns: the path table on the left and a one-column stack of Add/Remove buttons on
        // the right.
        panel.setLayout(new GridLayout(2, false));

        createPathTable(panel);

        Composite buttonPanel = new Composite(panel, SWT.NONE);
        buttonPanel.setLayoutData(new GridData(SWT.LEFT, SWT.LEFT, false, false));
        buttonPanel.setLayout(new GridLayout(1, true));

        Button btAddPath = new Button(buttonPanel, SWT.PUSH);
        btAddPath.setText(CLB_ADD_PATH.get());
        btAddPath.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addPath();
            }
        });

        btRemovePath_ = new Button(buttonPanel, SWT.PUSH);
        btRemovePath_.setText(CLB_REMOVE_PATH.get());
        btRemovePath_.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                removePath();
            }
        });

        return panel;
    }

    private void createPathTable(Composite parent) {
        // SWT.CHECK gives every row a checkbox; only checked rows that are not grayed count as
        // targets.
        tblPath_ = new Table(parent, SWT.BORDER | SWT.CHECK);

        GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
        gd.widthHint = 200;
        tblPath_.setLayoutData(gd);

        // In a CHECK table, both row selection and checkbox toggles send SWT.Selection, so Start
        // and Remove are recomputed after either one.
        tblPath_.addListener(SWT.Selection,
                             new Listener() {
                public void handleEvent(Event event) {
                    updateWidgetStatus();
                }
            });

        tblPath_.setHeaderVisible(true);

        TableColumn tcPath = new TableColumn(tblPath_, SWT.LEFT);
        tcPath.setText(LB_COLUMN_PATH.get());

        CurrentContext context = Yukinoshita.context(null);
        // A saved path that is no longer a normal directory is still listed, but grayed and
        // unchecked, so it is kept for the next save and ignored by Start and updateValidPaths.
        for (File path: context.getAttribute(TARGET_PATHS)) {
            TableItem ti = new TableItem(tblPath_, SWT.NONE);
            ti.setText(path.getAbsolutePath());
            boolean isValidDir = Ios.isNormalDirectory(path);
            ti.setGrayed(!isValidDir);
            ti.setChecked(isValidDir);
        }
        // Widens the only column to fit its longest path.
        tblPath_.getColumn(0).pack();
    }

    private Control createModePanel(Composite parent) {
        Group panel = SwtFactory.createGroup(parent, SWT.NONE);
        panel.setLayout(new GridLayout(1, true));
        panel.setText(LB_UPDATE_MODE.get());

        CurrentContext context = Yukinoshita.context(null);
        UpdateMode currentMode = context.getAttribute(UPDATE_MODE);

        for (UpdateMode mode: UpdateMode.values()) {
            Button b = SwtFactory.createRadioButton(panel, SWT.NONE);

            String key = Messages.createKey(UpdateDatabaseDialog.class, mode.name());
            b.setText(messages_s_.get(key));
            b.setData(mode);
            // Selects the button whose constant equals the stored mode; with the default mode,
            // ALL_FILES starts selected.
            boolean selection = currentMode == mode;
            b.setSelection(selection);
            b.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

            modeButtons_.add(b);
        }

        return panel;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Neither button is the default button. The status update has to happen here, because
        // JFace builds the button bar after the dialog area, so getButton returns null any
        // earlier.
        createButton(parent, BUTTON_START_ID, CLB_START.get(), false);
        createButton(parent, IDialogConstants.CANCEL_ID, BasicMessages.LB_CANCEL.get(), false);

        updateWidgetStatus();
    }

    @Override
    protected void buttonPressed(int buttonId) {
        // Runs before okPressed or cancelPressed closes the dialog and disposes the table, which
        // these methods still read.
        updateValidPaths();
        updateContextValues();

        switch (buttonId) {
        case BUTTON_START_ID:
            okPressed();
            break;
        case IDialogConstants.CANCEL_ID:
            cancelPressed();
            break;
        default:
            // Only reports an unexpected ID when assertions are enabled; otherwise the press is
            // ignored after the values have been saved.
            assert false: "Unknown ID; " + buttonId;
        }
    }

    /**
     * Keeps the table order and takes only rows that are checked and not grayed. For example, rows
     * A checked, B grayed and checked, and C unchecked give [A].
     */
    private void updateValidPaths() {
        List<File> list = new ArrayList<File>(tblPath_.getItemCount());
        for (TableItem ti: tblPath_.getItems()) {
            if (ti.getChecked() && ! ti.getGrayed()) {
                list.add(new File(ti.getText()));
            }
        }
        validPaths_ = list.toArray(new File[list.size()]);
    }

    private void updateContextValues() {
        CurrentContext context = Yukinoshita.context(null);

        // Saves every row whatever its check or gray state, while the check states themselves are
        // not stored and are recomputed from the directory test on the next open.
        File[] paths = new File[tblPath_.getItemCount()];
        for (int i = 0; i < paths.length; i++) {
            TableItem ti = tblPath_.getItem(i);
            paths[i] = new File(ti.getText());
        }
        context.setAttribute(TARGET_PATHS.id(), paths);

        // Only one radio in the group can be selected, so the loop stops at the first selected
        // button; if none is selected, mode_ and the stored mode stay as they are.
        for (Button b: modeButtons_) {
            if (b.getSelection()) {
                mode_ = (UpdateMode)b.getData();
                context.setAttribute(UPDATE_MODE.id(), mode_);
                break;
            }
        }
    }

    private void updateWidgetStatus() {
        // Start is enabled only by a checked row that is not grayed.
        boolean hasCheckedItem = false;

        Button btStart = getButton(BUTTON_START_ID);
        TableItem[] tis = tblPath_.getItems();
        for (TableItem ti: tis) {
            if (ti.getChecked() && ! ti.getGrayed()) {
                hasCheckedItem = true;
                break;
            }
        }
        btStart.setEnabled(hasCheckedItem);
        // Remove is enabled only while at least one row is selected.
        btRemovePath_.setEnabled(tblPath_.getSelectionCount() != 0);

        // The header message follows Start's state: an error while no ungrayed row is checked,
        // otherwise a hint to press Start.
        if (! btStart.getEnabled()) {
            setMessage(MSG_ERR_NO_FOLDER.get(), IMessageProvider.ERROR);
        }
        else {
            setMessage(MSG_INFO_UPDATE_BY_START_BUTTON.get(), IMessageProvider.INFORMATION);
        }
    }

    private void addPath() {
        DirectoryDialog dd = new DirectoryDialog(frame_.getShell());
        dd.setText(NT_SET_ROOT_FOLDER.get());
        dd.setMessage(MSG_SET_ROOT_FOLDER.get());

        CurrentContext context = Yukinoshita.context(null);
        dd.setFilterPath(context.getAttribute(LAST_PATH).getAbsolutePath());
        // Returns null when the chooser is cancelled, leaving the table and LAST_PATH untouched.
        String path = dd.open();

        if (path == null) {
            return;
        }

        for (TableItem ti: tblPath_.getItems()) {
            // A duplicate is found by exact string equality between the chosen path and the row
            // text.
            if (path.equals(ti.getText())) {
                // An existing row is only rechecked, and ungrayed because the dialog gives an
                // existing folder; LAST_PATH is not updated in this case.
                ti.setGrayed(false);
                ti.setChecked(true);
                updateWidgetStatus();
                return;
            }
        }

        TableItem ti = new TableItem(tblPath_, SWT.NONE);
        ti.setText(path);
        ti.setChecked(true);
        updateWidgetStatus();
        // Repacks the column so that a longer new path is fully visible.
        tblPath_.getColumn(0).pack();

        // The chooser will open at this folder next time.
        context.setAttribute(LAST_PATH, new File(path));
    }

    private void removePath() {
        // Removes all selected rows in one call; the check state of the remaining rows is
        // unchanged.
        tblPath_.remove(tblPath_.getSelectionIndices());
        updateWidgetStatus();
    }

    public File[] getPaths() {
        // Returns a copy, so callers cannot alter validPaths_; it is empty unless the dialog was
        // closed through a button.
        File[] paths = new File[validPaths_.length];
        System.arraycopy(validPaths_, 0, paths, 0, paths.length);
        return paths;
    }

    public UpdateMode getUpdateMode() {
        // Holds the mode selected when a button was pressed, otherwise the declared default.
        return mode_;
    }
}
