package org.cynovik.yukinoshita.view.jface.dlg;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.io.Ios;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.MessageResource;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.Application;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;

/** Creates the dialog to read or save the file. */
public class IgoFileDialog {
    private final static MessageResource NT_FILE_OPEN = new MessageResource(IgoFileDialog.class, "ntFileOpen");
    private final static MessageResource NT_FILE_OPEN_MULTI = new MessageResource(IgoFileDialog.class,
                                                                                  "ntFileOpenMulti");
    private final static MessageResource NT_FILE_SAVE = new MessageResource(IgoFileDialog.class, "ntFileSave");
    private final static MessageResource NT_CONFIRM_OVERWRITE = new MessageResource(IgoFileDialog.class,
                                                                                    "ntConfirmOverwrite");
    
    private final static MessageResource MSG_FILE_IS_EXISTS_OVERWRITE = new MessageResource(IgoFileDialog.class,
                                                                                            "msgFileIsExistsOverwrite");
    private final static MessageResource CLB_OVERWRITE = new MessageResource(IgoFileDialog.class, "clbOverwrite");
    private final static MessageResource CLB_SAVE_ANOTHER_NAME = new MessageResource(IgoFileDialog.class,
                                                                                     "clbSaveAnotherName");
    private final static MessageResource NT_BAD_ASSIGN = new MessageResource(IgoFileDialog.class, "ntBadAssign");
    private final static MessageResource MSG_ASSIGN_NO_DIRECTORY = new MessageResource(IgoFileDialog.class, "msgAssignNoDirectory");
    private final static MessageResource NT_FILTER_SGF = new MessageResource(IgoFileDialog.class, "ntFilterSgf");
    private final static MessageResource NT_FILTER_ALL = new MessageResource(IgoFileDialog.class, "ntFilterAll");
    private final static String FILE_FILTER_SGF = "*.sgf";
    private final static String FILE_FILTER_ALL = "*.*";
    
    
    /**
     * Shared by every instance and updated only when a chooser returns a selection, so each new
     * dialog starts in the folder last chosen in any dialog.
     */
    private static File lastFolder_s_;
    static {
        lastFolder_s_ = Ios.getCurrentDirectory();
    }
    
    
    
    /** Display the dialog to save the file and get a name of the saved file. 
     * @param folder default folder 
     * @return the {@link File} to save, or null if the {@code File} could not be determined. 
     */
    public static File askSaveFile(File folder)
    {
        // A null folder falls back to the process's current directory.
        if (folder == null) {
            folder = Ios.getCurrentDirectory();
        }
        // Repeats until the user cancels or picks a file that is not temporary, showing a warning
        // after each temporary pick.
        while (true) {
            // Display.getCurrent() is null off the UI thread, so this must run on the UI thread.
            IgoFileDialog dialog = new IgoFileDialog(Display.getCurrent().getActiveShell(),
                                                     IgoFileChooser.Style.SAVE_FILE);
            dialog.setFolder(folder);
            if (dialog.open() == false) {
                return null;
            }
            File file = dialog.getFile();
            if (Ios.isTemporaryFile(file) == false) {
                return file;
            }
            Yukinoshita.application().openMessageDialog(Application.MessageLevel.WARNING,
                                                        BasicMessages.NT_FILE_SAVE_FAILURE.get(),
                                                        Ios.MSG_CANT_WRITE_TO_TMP_FILE.get(file.getAbsolutePath()));
        }
    }
    
    
    
    
    
    private IgoFileChooser fileDialog_;
    private final Shell parent_;
    private final IgoFileChooser.Style style_;
    private File currentDirectory_;
    
    
    /** Generate the dialog to open the file. 
     * @param parent Apparent top of the dialog. */
    public IgoFileDialog(Shell parent)
    {
        this(parent, IgoFileChooser.Style.OPEN_FILE);
    }
    
    
    /** Generate the dialog of the given style. 
     * @param parent Apparent top of the dialog. 
     * @param style A {@link IgoFileChooser.Style} to specify the behavior of the dialog. */
    public IgoFileDialog(Shell parent, IgoFileChooser.Style style)
    {
        // Neither the parent nor the style may be null.
        ArgumentChecker.throwIfNull(parent, style);
        fileDialog_ = null;
        parent_ = parent;
        style_ = style;
        // Copied once at construction, so later updates to lastFolder_s_ do not move this
        // instance; only setFolder() changes it afterwards.
        currentDirectory_ = lastFolder_s_;
    }
    
    
    /** Open the dialog. 
     * RD: acquire a file name in {@link #getFile()} or {@link #getFiles()} after calling this method. 
     * @return true if the file is selected or false if not */
    public boolean open()
    {
        boolean ret;
        // Only the save style gets the directory and overwrite checks; the open styles accept
        // whatever the chooser returns.
        if (style_.equals(IgoFileChooser.Style.SAVE_FILE)) {
            ret = openAsSave();
        } else {
            createFileDialog();
            ret = fileDialog_.chooseFile();
            if (ret == true) {
                lastFolder_s_ = fileDialog_.getFolder();
            }
        }
        return ret;
    }
    
    
    private boolean openAsSave()
    {
        while (true) {
            // Each retry builds a fresh chooser that starts at currentDirectory_ with the same
            // filters and title.
            createFileDialog();
            boolean choose = fileDialog_.chooseFile();
            if (choose == false) {
                return choose;
            }
            // Recorded before the directory and overwrite checks, so the folder is remembered even
            // if this choice is then rejected.
            lastFolder_s_ = fileDialog_.getFolder();
            File file = fileDialog_.getFile();
            /*
             * ファイルが存在しない時は選択したことになる。
             */
            if (file.exists() == false) {
                return true;
            }
            /*
             * 選択したものがディレクトリなら選択していないことにする
             */
            if (file.isDirectory()) {
                MessageDialog.openInformation(fileDialog_.getParent(),
                                              NT_BAD_ASSIGN.get(),
                                              MSG_ASSIGN_NO_DIRECTORY.get(fileDialog_.getFile().getAbsolutePath()));
                // A directory is never returned; the chooser is shown again.
                continue;
            }
            /*
             * ファイルが存在し、上書きするかどうか確認する
             */
            MessageDialog md = new MessageDialog(fileDialog_.getParent(),
                                                 NT_CONFIRM_OVERWRITE.get(),
                                                 null,
                                                 MSG_FILE_IS_EXISTS_OVERWRITE.get(fileDialog_.getFile().getAbsolutePath()),
                                                 MessageDialog.QUESTION,
                                                 new String[] {CLB_OVERWRITE.get(), CLB_SAVE_ANOTHER_NAME.get()},
                                                 1);
            // button 0 is "overwrite"
            if (md.open() == 0) {
                // Only button 0 accepts the overwrite. Any other result, including "save under
                // another name" (the default button), goes back to the chooser.
                return true;
            }
        }
    }
    
    
    
    private void createFileDialog()
    {
        // The context setting chooses between the platform's native dialog and the explorer-like
        // one.
        Context.FileDialogStyle style = (Context.FileDialogStyle)Yukinoshita.context()
                .getAttribute(Context.FILE_DIALOG_STYLE.id(), null);
        switch (style) {
            case OS:
                fileDialog_ = new SwtFileDialog(parent_, style_);
                break;
            case ORIGINAL:
                fileDialog_ = new ExplorerLikeFileDialog(parent_, style_);
                break;
            default:
                assert (false);
                break;
        }
        fileDialog_.setFolder(currentDirectory_);
        NamedFileFilter[] filters = {
                new NamedFileFilter(FILE_FILTER_SGF, NT_FILTER_SGF.get()),
                new NamedFileFilter(FILE_FILTER_ALL, NT_FILTER_ALL.get()),
        };
        fileDialog_.setFilter(filters);
        switch (style_) {
            case OPEN_FILE:
                fileDialog_.setText(NT_FILE_OPEN.get());
                break;
            case OPEN_FILES:
                fileDialog_.setText(NT_FILE_OPEN_MULTI.get());
                break;
            case SAVE_FILE:
                fileDialog_.setText(NT_FILE_SAVE.get());
                break;
            default:
                // An unknown style fails here instead of opening a dialog with no title.
                throw new RuntimeException("Bad style:" + style_);
        }
    }
    
    
    
    
    /** Get a selected file. RD: for style {@code OPEN_FILE} or {@code SAVE_FILE}, 
     * after the dialog has been opened.  */
    public File getFile()
    {
        // fileDialog_ is set only by open(), so calling this before open() fails.
        return fileDialog_.getFile();
    }
    
    
    /** Get selected files in an array. RD: for style {@code OPEN_FILES}, 
     * after the dialog has been opened. 
     * @return the array which contains selected files. */
    public File[] getFiles()
    {
        // Same as getFile(): only valid after open().
        return fileDialog_.getFiles();
    }
    
    
    /** Set a default folder. 
     * @param file the folder, or the file that having the folder */
    public void setFolder(final File file)
    {
        ArgumentChecker.throwIfNull(file);
        // Walks up to the nearest ancestor that exists as a directory, so a file path or a
        // not-yet-created path still works. For "/a/b/game.sgf" where only "/a" exists, the folder
        // becomes "/a". If no ancestor is a directory, the previous folder is kept.
        for (File temp = file; temp != null; temp = temp.getParentFile()) {
            if (temp.isDirectory()) {
                currentDirectory_ = temp;
                break;
            }
        }
    }
    
    
}
