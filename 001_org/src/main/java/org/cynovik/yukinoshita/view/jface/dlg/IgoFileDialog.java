/*
 * Shows an open or save file chooser for game record files and remembers the last folder used in
 * the current context. A caller builds an instance, may seed the start folder and file name with
 * setFolder, calls open, and only after a true result reads getFile or getFiles from the chooser
 * that open built. Each attempt builds a fresh chooser, SwtFileChooser or ExplorerLikeFileChooser
 * as FILE_DIALOG_STYLE says, with an sgf filter and an all-files filter. In save mode the pick is
 * checked in a loop: the extension may be appended, directories and unwritable files are refused,
 * and an existing file needs an overwrite confirmation.
 */
package org.cynovik.yukinoshita.view.jface.dlg;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.io.Ios;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.Sgfs;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.Application;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.context.ContextValue;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.context.FileContextValue;
import org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser.Style;
import org.cynovik.yukinoshita.view.provider.rgtlp.GreedyRgtLabelProvider;

public class IgoFileDialog {
    private static final Message NT_FILE_OPEN = new Message(IgoFileDialog.class, "ntFileOpen");
    private static final Message NT_FILE_OPEN_MULTI = new Message(IgoFileDialog.class, "ntFileOpenMulti");
    private static final Message NT_FILE_SAVE = new Message(IgoFileDialog.class, "ntFileSave");
    private static final Message NT_CONFIRM_OVERWRITE = new Message(IgoFileDialog.class, "ntConfirmOverwrite");
    private static final Message MSG_FILE_IS_EXISTS_OVERWRITE = new Message(IgoFileDialog.class, "msgFileIsExistsOverwrite");
    private static final Message CLB_OVERWRITE = new Message(IgoFileDialog.class, "clbOverwrite");
    private static final Message CLB_SAVE_ANOTHER_NAME = new Message(IgoFileDialog.class, "clbSaveAnotherName");
    private static final Message NT_BAD_ASSIGN = new Message(IgoFileDialog.class, "ntBadAssign");
    private static final Message MSG_ASSIGN_NO_DIRECTORY = new Message(IgoFileDialog.class, "msgAssignNoDirectory");
    private static final Message MSG_ASSIGN_WRITABLE = new Message(IgoFileDialog.class, "msgAssignWritable");
    private static final Message NT_FILTER_SGF = new Message(IgoFileDialog.class, "ntFilterSgf");
    private static final Message NT_FILTER_ALL = new Message(IgoFileDialog.class, "ntFilterAll");

    private static final String FILE_FILTER_SGF = "*.sgf";
    private static final String FILE_FILTER_ALL = "*.*";

    /**
     * Last folder a chooser was confirmed in, kept in the context; read by the constructor as the
     * start folder and written after every confirmed pick, defaulting to the process's current
     * directory.
     */
    private static final FileContextValue CURRENT_FOLDER = new FileContextValue(IgoFileDialog.class, "currentFolder", Ios.getCurrentDirectory());

    /** 開くダイアログの種類です。 */
    public static final ContextValue<FileDialogStyle> FILE_DIALOG_STYLE = new ContextValue<FileDialogStyle>(IgoFileDialog.class, "fileDialogStyle", FileDialogStyle.ORIGINAL);

    /**
     * 名前を付けて保存ダイアログを開いて、ユーザからのアサインを待ちます。
     * 
     * @param coll 保存対象
     * @return ユーザがアサインしなかった場合<code>null</code>
     */
    public static File askSaveFile(Collection coll) {
        ArgumentChecker.throwIfNull(coll);

        // With no file yet, the default path is the current directory plus the label of the first
        // tree, so the collection then needs at least one tree; setFolder later splits this path
        // into folder and name.
        File file = coll.getFile();
        if (file == null) {
            file = new File(Ios.getCurrentDirectory(), new GreedyRgtLabelProvider().getLabel(coll.get(0)) + Ios.EXTENSION_SEPARATOR + Sgfs.EXTENSION);
        }
        // Repeats until the user cancels (returns null) or picks a file that is not temporary. A
        // temporary file gets a warning and the dialog opens again. The shell is taken once: no
        // shell is active right after the warning.
        final Shell shell = Display.getCurrent().getActiveShell();
        for (;;) {
            IgoFileDialog saveAsDialog = new IgoFileDialog(shell, Style.SAVE_FILE);
            // The proposed file usually does not exist yet, so setFolder walks up to its folder
            // and keeps the last name as the suggested file name.
            saveAsDialog.setFolder(file);
            if (!saveAsDialog.open()) {
                return null;
            }
            final File assigned = saveAsDialog.getFile();
            if (!Ios.isTemporaryFile(assigned)) {
                return assigned;
            }
            Yukinoshita.application().openMessageDialog(Application.MessageLevel.WARNING, BasicMessages.NT_FILE_SAVE_FAILURE.get(), Ios.MSG_CANT_WRITE_TO_TMP_FILE.get(assigned.getAbsolutePath()));
        }
    }

    /**
     * Stays null until open runs createFileDialog, and is replaced on every save retry, so getFile
     * and getFiles read only the latest chooser and must not be called before open.
     */
    private IgoFileChooser fileDialog_;

    private final Shell parent_;
    private final Style style_;
    private final CurrentContext context_;

    private String filename_;
    private File currentDirectory_;

    public IgoFileDialog(Shell parent) {
        this(parent, Style.OPEN_FILE);
    }

    public IgoFileDialog(Shell parent, Style style) {
        ArgumentChecker.throwIfNull(parent, style);

        fileDialog_ = null;
        parent_ = parent;
        style_ = style;
        // The context is fetched once here; open and openAsSave store the folder into this same
        // context.
        context_ = Yukinoshita.context().getCurrent(null);
        filename_ = "";
        currentDirectory_ = (File)context_.getAttribute(CURRENT_FOLDER);
    }

    public boolean open() {
        final boolean rv;
        // Save goes through the validation loop; both open styles just show one chooser and accept
        // its result.
        if (style_.equals(Style.SAVE_FILE)) {
            rv = openAsSave();
        } else {
            createFileDialog();
            rv = fileDialog_.chooseFile();
        }
        // The folder is stored only when the user confirms; on save it was already stored inside
        // openAsSave, so this writes the same value again.
        if (rv) {
            context_.setAttribute(CURRENT_FOLDER.id(), fileDialog_.getFolder());
        }
        return rv;
    }

    /**
     * 保存場所を取得します。
     * 
     * @return ユーザが保存先をアサインした場合<code>true</code>
     */
    private boolean openAsSave() {
        // Each retry builds a new chooser from filename_ and currentDirectory_, which the loop
        // never changes, so it reopens at the starting folder and name rather than at the refused
        // pick.
        for (;;) {
            createFileDialog();
            final boolean rv = fileDialog_.chooseFile();
            if (!rv) {
                return rv;
            }
            context_.setAttribute(CURRENT_FOLDER.id(), fileDialog_.getFolder());	// 保存先の検査より前に、フォルダは記憶する
            File file = fileDialog_.getFile();
            // Writing the adjusted file back into the chooser makes getFile and the messages below
            // show the name with the appended extension.
            file = checkExtension(file);
            fileDialog_.setFile(file);
            if (!file.exists()) {
                return true;	// 新規ファイルの作成ならば、制約なんて何もない
            }
            if (file.isDirectory()) {
                MessageDialog.openInformation(fileDialog_.getParent(), NT_BAD_ASSIGN.get(), MSG_ASSIGN_NO_DIRECTORY.get(fileDialog_.getFile().getAbsolutePath()));
                continue;
            }
            if (!file.canWrite()) {
                MessageDialog.openInformation(fileDialog_.getParent(), NT_BAD_ASSIGN.get(), MSG_ASSIGN_WRITABLE.get(fileDialog_.getFile().getAbsolutePath()));
                continue;
            }
            // Button 0 overwrites and button 1, the default, asks for another name; any result
            // other than 0 goes round the loop again.
            final MessageDialog q = new MessageDialog(fileDialog_.getParent(), NT_CONFIRM_OVERWRITE.get(),
                /* image_name */null,	/* default image */
                MSG_FILE_IS_EXISTS_OVERWRITE.get(fileDialog_.getFile().getAbsolutePath()),    
                MessageDialog.QUESTION,
                new String[] { CLB_OVERWRITE.get(), CLB_SAVE_ANOTHER_NAME.get() },
                1 /* CLB_SAVE_ANOTHER_NAME.get() がデフォルト */);
            if (q.open() == 0) {
                return true;
            }
            else {
                // 繰り返し、別の名前を選択させる
            }
        }
    }

    private File checkExtension(File file) {
        // The setting is read from the current context at call time, not from context_.
        if (Yukinoshita.context().getCurrent(null).getAttribute(Context.APPEND_SGF_EXTENSION_IN_SAVE)) {
            if (!FilenameUtils.getExtension(file.getName()).equalsIgnoreCase(Sgfs.EXTENSION)) {
                // Only a missing or different extension triggers the append; the comparison
                // ignores case, so a name already ending in the extension in upper case is left
                // alone.
                file = new File(file.getAbsolutePath() + Ios.EXTENSION_SEPARATOR + Sgfs.EXTENSION);
            }
        }
        return file;
    }

    private void createFileDialog() {
        // The implementation is picked anew on each call, so a change of the setting applies to
        // the next attempt.
        final FileDialogStyle fileDialogStyle = context_.getAttribute(FILE_DIALOG_STYLE);
        switch (fileDialogStyle) {
        case OS:   fileDialog_ = new SwtFileChooser(parent_, style_); break;
        case ORIGINAL: fileDialog_ = new ExplorerLikeFileChooser(parent_, style_); break;
        default: assert false; break;
        }
        fileDialog_.setFileName(filename_);
        fileDialog_.setFolder(currentDirectory_);
        // The sgf filter comes first in the list.
        final NamedFileFilter[] filters = new NamedFileFilter[] {
            new NamedFileFilter(FILE_FILTER_SGF, NT_FILTER_SGF.get()),
            new NamedFileFilter(FILE_FILTER_ALL, NT_FILTER_ALL.get()),
        };
        fileDialog_.setFilter(filters);
        switch (style_) {
        case OPEN_FILE: fileDialog_.setText(NT_FILE_OPEN.get()); break;
        case OPEN_FILES: fileDialog_.setText(NT_FILE_OPEN_MULTI.get()); break;
        case SAVE_FILE: fileDialog_.setText(NT_FILE_SAVE.get()); break;
        default: throw new RuntimeException("Bad style:" + style_);
        }
    }

    public File getFile() { return fileDialog_.getFile(); }
    public File[] getFiles() { return fileDialog_.getFiles(); }

    /**
     * Example: for a/b/game.sgf where a/b is an existing folder, filename_ becomes game.sgf and
     * currentDirectory_ becomes a/b; if a/b did not exist either, filename_ would end as b and the
     * folder as a.
     */
    public void setFolder(File folder) {
        ArgumentChecker.throwIfNull(folder);

        while (!folder.isDirectory()) {
            filename_ = folder.getName();
            folder = folder.getParentFile();
            // Reaching the top without finding a directory leaves currentDirectory_ unchanged,
            // though filename_ has already been overwritten.
            if (folder == null) {
                return;
            }
        }
        currentDirectory_ = folder;
    }
}
