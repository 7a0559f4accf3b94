/*
 * Modal file dialog with a folder tree on the left and a file table plus an outline panel on the
 * right, above a filename field and a file-type combo. Tree and table listeners keep their folders
 * in step. Focusing files fills the field with one name or several quoted names, and Open or Save
 * splits that text back into files under the table's folder. The last root and folder live in
 * static fields, so each new dialog opens where the previous one was closed. The constructor calls
 * create(), so every widget exists before any setter runs.
 */
package org.cynovik.yukinoshita.view.jface.dlg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.cynovik.jface.FileFolderListener;
import org.cynovik.jface.FilesTableViewer;
import org.cynovik.jface.FolderListener;
import org.cynovik.jface.FolderTreeViewer;
import org.cynovik.ml.Message;
import org.cynovik.swt.USashForm;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.ContextValue;
import org.cynovik.yukinoshita.view.jface.util.WidgetFactory;

public class ExplorerLikeFileChooser extends Dialog implements IgoFileChooser {

    private static final Log log_s_ = LogFactory.getLog(ExplorerLikeFileChooser.class);

    private static final Message CLB_FILENAME = new Message(ExplorerLikeFileChooser.class, "clbFilename");
    private static final Message CLB_FILETYPE = new Message(ExplorerLikeFileChooser.class, "clbFiletype");
    private static final Message CLB_OPEN = new Message(ExplorerLikeFileChooser.class, "clbOpen");
    private static final Message CLB_SAVE = new Message(ExplorerLikeFileChooser.class, "clbSave");
    private static final Message LB_CANCEL = new Message(ExplorerLikeFileChooser.class, "lbCancel");

    /** Drives that the folder tree leaves out. */
    public static final ContextValue<File[]> IGNORE_DRIVES =
        new ContextValue<File[]>(ExplorerLikeFileChooser.class, "ignoreDrives", new File[0]);

    /**
     * Open and Save share one ID; buttonPressed treats only CANCEL_ID differently, so both parse
     * the filename field.
     */
    private static final int OPEN_ID   = 1024;
    private static final int SAVE_ID   = 1024;
    private static final int CANCEL_ID = 1;

    /**
     * A double quote is used both to join several names in the field and to split them again in
     * buttonPressed.
     */
    private static final String DELIMITER = "\"";

    // black magic for remenber last location
    private static File lastRoot_s_   = null;
    private static File lastFolder_s_ = null;

    private final IgoFileChooser.Style style_;

    // child widgets
    private final FolderTreeViewer folderTreeViewer_;
    private final FilesTableViewer filesTableViewer_;
    private final FilesOutlinePanel collectionOutlinePanel_;
    private Text txFilename_;
    private Combo coFilter_;

    private NamedFileFilter[] fileFilters_;

    // files with returnCode == OPEN_ID
    private File[] files_;


    public ExplorerLikeFileChooser(Shell parent, Style style) {
        super(parent);

        ArgumentChecker.throwIfNull(parent, style);
        
        setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);

        style_ = style;

        folderTreeViewer_ = new FolderTreeViewer();
        // Drives to hide are read from the application context attribute, which defaults to an
        // empty array.
        folderTreeViewer_.setIgnoreDrives(Yukinoshita.context(null).getAttribute(IGNORE_DRIVES));
        folderTreeViewer_.addListener(new FolderTreeListener());

        filesTableViewer_ = new FilesTableViewer(SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
        filesTableViewer_.addListener(new FileListListener());

        collectionOutlinePanel_ = new FilesOutlinePanel(1);

        txFilename_ = null;
        coFilter_ = null;
        fileFilters_ = new NamedFileFilter[0];
        files_ = new File[0];

        // create() builds the shell and calls createDialogArea now, so txFilename_ and coFilter_
        // are assigned before the constructor returns; the fields above must be set before this
        // call.
        create();
    }

    @Override
    protected Control createDialogArea(Composite parent_) {
        ArgumentChecker.throwIfNull(parent_);

        Composite parent = (Composite) super.createDialogArea(parent_);

        final USashForm sashForm = WidgetFactory.createUSashForm(parent, SWT.HORIZONTAL);
        GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.widthHint = 640;
        gridData.heightHint = 400;
        sashForm.setLayoutData(gridData);

        /*
         * left side, folder tree
         */
        folderTreeViewer_.createContents(sashForm);

        /*
         * right side, selection panel
         */
        final Composite filesFrame = new Composite(sashForm, SWT.NONE);
        filesFrame.setLayout(new GridLayout(2, false));

        final USashForm sash = WidgetFactory.createUSashForm(filesFrame, SWT.HORIZONTAL);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        gridData.horizontalSpan = 2;
        sash.setLayoutData(gridData);

        filesTableViewer_.createContents(sash);
        collectionOutlinePanel_.createContents(sash);
        sash.setWeights(new int[] { 1, -200 });
        sash.setDragMinimums(new int[] { 0, 100 });

        txFilename_ = createFilenameText(filesFrame);
        createFiletypeCombo(filesFrame);

        // The tree takes a quarter of the width and the file side takes three quarters.
        sashForm.setWeights(new int[] { 1, 3 });

        /*
         * start from remenbered point.
         */
        if (lastRoot_s_ != null) {
            folderTreeViewer_.setRoot(lastRoot_s_);
        }
        // The restored folder goes to both viewers only if it is still a directory.
        if (lastFolder_s_ != null && lastFolder_s_.isDirectory()) { // (it may have been deleted since)
            folderTreeViewer_.setFolder(lastFolder_s_);
            filesTableViewer_.setFolder(lastFolder_s_);
        }

        return parent;
    }

    private Text createFilenameText(final Composite parent) {
        assert parent != null;

        Label label = new Label(parent, SWT.NULL);
        label.setText(CLB_FILENAME.get());
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));

        Text text = new Text(parent, SWT.BORDER);
        text.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

        return text;
    }

    private void createFiletypeCombo(final Composite parent) {
        assert parent != null;

        Label label = new Label(parent, SWT.NULL);
        label.setText(CLB_FILETYPE.get());
        label.setLayoutData(new GridData(SWT.RIGHT, SWT.TOP, false, false));

        coFilter_ = new Combo(parent, SWT.READ_ONLY);
        coFilter_.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
        coFilter_.addSelectionListener(new CoFilterListener());
        // Called while the combo is built, so filters set later through setFilter reach it via the
        // non-null check there.
        updateFilter();
    }

    @Override
    protected void createButtonsForButtonBar(final Composite parent) {
        if (style_.equals(IgoFileChooser.Style.SAVE_FILE)) {
            createButton(parent, SAVE_ID, CLB_SAVE.get(), true);
        }
        else { // OPEN_FILE, OPEN_FILES
            createButton(parent, OPEN_ID, CLB_OPEN.get(), true);
        }
        createButton(parent, CANCEL_ID, LB_CANCEL.get(), false);
    }

    @Override
    protected void buttonPressed(final int buttonId) {
        // The location is remembered before the Cancel check, so cancelling also moves the next
        // dialog's start point.
        lastRoot_s_ = folderTreeViewer_.getRoot();
        lastFolder_s_ = filesTableViewer_.getFolder();
        log_s_.debug("lastRoot_s_:" + lastRoot_s_);
        log_s_.debug("lastFolder_s_:" + lastFolder_s_);

        // This code becomes the return value of open() that chooseFile tests.
        setReturnCode(buttonId);

        if (buttonId == CANCEL_ID) {
            close();
            return;
        }

        final File folder = filesTableViewer_.getFolder();
        final List<File> filenameList = new ArrayList<File>();
        // Splitting on quotes turns the text "a.sgf" "b.sgf" into the tokens a.sgf, space, b.sgf,
        // space; the blank tokens trim to empty and are dropped, and a single unquoted name
        // becomes one token.
        final StringTokenizer tokenizer = new StringTokenizer(txFilename_.getText(), DELIMITER);
        while (tokenizer.hasMoreTokens()) {
            final String token = tokenizer.nextToken().trim();
            if (token.length() != 0) {
                filenameList.add(new File(folder, token));
            }
        }

        files_ = filenameList.toArray(new File[filenameList.size()]);
        close();
    }

    public boolean chooseFile() {
        // Fails on Cancel, and also when Open or Save was pressed but the field held no names.
        if (open() == CANCEL_ID || files_.length == 0) {
            return false;
        }
        return true;
    }

    public File getFolder() {
        return filesTableViewer_.getFolder();
    }

    public File getFile() {
        if (files_.length != 0) {
            // Only the first parsed name is returned; null when there is none.
            return files_[0];
        }
        return null;
    }

    public File[] getFiles() {
        final File[] ret = new File[files_.length];
        // A copy is returned, so callers cannot change files_.
        System.arraycopy(files_, 0, ret, 0, ret.length);
        return ret;
    }

    public void setFolder(final File file) {
        ArgumentChecker.throwIfNull(file);
        // Anything that is not an existing directory is rejected before either viewer is touched.
        if (!file.isDirectory()) {
            throw new IllegalArgumentException(
                "Argument must be directory: " + file);
        }

        folderTreeViewer_.setFolder(file);
        filesTableViewer_.setFolder(file);
    }

    public void setFile(final File file) {
        ArgumentChecker.throwIfNull(file);
        // Replaces any parsed selection; the field is updated only while its widget is still
        // alive.
        files_ = new File[] { file };
        // IgoFileDialog sets the checked name after the chooser is closed.
        if (!txFilename_.isDisposed()) txFilename_.setText(file.getName());
    }

    public void setFileName(final String fileName) {
        ArgumentChecker.throwIfNull(fileName);
        txFilename_.setText(fileName);
    }

    public void setFilter(final NamedFileFilter[] filters) {
        // The filters are copied, so later changes to the caller's array don't affect the dialog.
        fileFilters_ = new NamedFileFilter[filters.length];
        System.arraycopy(filters, 0, fileFilters_, 0, fileFilters_.length);

        if (coFilter_ != null) {
            updateFilter();
        }
    }

    private void updateFilter() {
        coFilter_.removeAll();
        for (final NamedFileFilter filter: fileFilters_) {
            coFilter_.add(filter.displayName());
        }
        // The first filter is selected and applied; an empty list clears the combo and leaves the
        // table's filter as it was.
        if (fileFilters_.length != 0) {
            coFilter_.select(0);
            filesTableViewer_.setFileFilter(fileFilters_[0]);
        }
    }

    //---------------------------------------------
    // all of follows implement IgoFileChooser.
    //---------------------------------------------
    @Override
    public Shell getParent() {
        // Returns null rather than the Shell passed to the constructor.
        return null;
    }

    @Override
    public Style getStyle() {
        return style_;
    }

    public String getText() {
        // Valid from construction on, because the constructor has already created the shell.
        return getShell().getText();
    }

    public void setText(final String title) {
        ArgumentChecker.throwIfNull(title);
        getShell().setText(title);
    }


    //------------------------------
    // listeners
    //------------------------------
    private class FolderTreeListener implements FolderListener {
        FolderTreeListener() { }

        public void folderChanged(final File newFolder) {
            // A folder chosen in the tree is shown in the table.
            filesTableViewer_.setFolder(newFolder);
        }
    }

    private class FileListListener implements FileFolderListener {
        FileListListener() { }

        public void filesDoubleClicked(final File clicked) { }

        public void filesFocused(final File[] focused) {
            // The cast makes the array one argument to the varargs check instead of spreading its
            // elements.
            ArgumentChecker.throwIfNull((Object) focused);

            /*
             * notify to the outline panel.
             * readable files only.
             */
            final List<File> filtered = new ArrayList<File>(focused.length);
            for (final File file: focused) {
                // Directories and unreadable files are left out of both the outline panel and the
                // filename field.
                if (file.isFile() && file.canRead()) {
                    filtered.add(file);
                }
            }

            final File[] files = filtered.toArray(new File[filtered.size()]);
            collectionOutlinePanel_.setFiles(files);

            /*
             * notify to Text
             */
            switch (files.length) {
            // No files clears the field, one file shows its bare name, and more are joined as
            // "a.sgf" "b.sgf" with a trailing space, which buttonPressed splits back apart.
            case 0:
                txFilename_.setText("");
                break;
            case 1:
                txFilename_.setText(files[0].getName());
                break;
            default:
                final StringBuilder builder = new StringBuilder();
                for (final File file: files) {
                    builder.append(DELIMITER).append(file.getName()).append(DELIMITER).append(" ");
                }
                txFilename_.setText(builder.toString());
                break;
            }
        }

        public void folderChanged(final File newFolder) {
            // A folder opened from the table is also selected in the tree.
            folderTreeViewer_.setFolder(newFolder);
        }
    }

    private class CoFilterListener extends SelectionAdapter {
        CoFilterListener() { }

        @Override
        public void widgetSelected(final SelectionEvent e) {
            final int index = coFilter_.getSelectionIndex();
            // The index maps straight into fileFilters_ because updateFilter fills the combo in
            // array order; -1 means nothing is selected.
            if (index != -1) {
                filesTableViewer_.setFileFilter(fileFilters_[index]);
            }
        }
    }
}
