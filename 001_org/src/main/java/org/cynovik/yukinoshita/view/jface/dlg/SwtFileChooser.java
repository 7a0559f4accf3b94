/*
 * Adapts an SWT FileDialog to IgoFileChooser. The constructor maps the chooser style to SWT open,
 * multi-select or save flags and starts the dialog in the folder the previous chooser ended in.
 * chooseFile opens the dialog and then records the folder it ended in, in a static field shared by
 * all instances. The getters read the chosen names and filter path back from the dialog. The
 * setters configure the dialog and are meant to be called before chooseFile.
 */
package org.cynovik.yukinoshita.view.jface.dlg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.io.Ios;
import org.cynovik.util.ArgumentChecker;

class SwtFileChooser implements IgoFileChooser
{
    /**
     * <code>SwtFileChooser</code> オブジェクトを作成する。<br />
     * @param parent     親となる Shell
     * @param style      ファイル選択の種類
     */
    SwtFileChooser(Shell parent, Style style)
    {
        ArgumentChecker.throwIfNull(parent, style);

        style_ = style;

        // With assertions disabled, an unexpected style falls through with mode 0.
        int mode = 0;
        switch(style){
        case OPEN_FILE:
            mode = SWT.OPEN;
            break;

        case OPEN_FILES:
            mode = SWT.OPEN | SWT.MULTI;
            break;

        case SAVE_FILE:
            mode = SWT.SAVE;
            break;

        default:
            mode = 0;
            assert false : "Unknown type :" + style;
        }

        fileDialog_ = new FileDialog(parent, mode | SWT.APPLICATION_MODAL);
        // lastFolder_s_ is static, so each new chooser opens in the folder the previous one was
        // left in.
        fileDialog_.setFilterPath(lastFolder_s_.getAbsolutePath());
    }

    /**
     * ユーザ操作を経由してファイルを選択する．
     * @return ファイルが選択された場合は true. キャンセルされた場合は false.
     */
    public boolean chooseFile()
    {
        boolean ret = fileDialog_.open() != null;
        // The folder is recorded even when the dialog is cancelled.
        lastFolder_s_ = getFolder();
        return ret;
    }

	/**
	 * ユーザ操作により選択されたフォルダを取得する．
	 * @return 選択されたフォルダ．
	 */
    public File getFolder()
    {
        // Walks up the parents until it reaches an existing directory. For example, if /a/b/c no
        // longer exists but /a/b does, the result is /a/b. If no ancestor exists, including for an
        // empty path, it falls back to the current directory.
        File folder = new File(fileDialog_.getFilterPath());
        while(folder != null && !folder.isDirectory()){
            folder = folder.getParentFile();
        }

        if(folder == null) folder = Ios.getCurrentDirectory();

        return folder;
    }
    
	/**
	 * ユーザ操作により選択された単一のファイルを取得する．<br/>
	 * 
	 * @return 選択されたファイル．<br/>
	 * ファイルが選択されなかった場合はnull．
	 */
    public File getFile()
    {
        String filename = fileDialog_.getFileName();

        // An empty file name is treated as no selection.
        if(filename.length() != 0){
            return new File(fileDialog_.getFilterPath(), filename);
        }
        else{
            return null;
        }
    }

	/**
	 * ユーザ操作により選択された複数のファイルを取得する．<br/>
	 * @return 選択されたファイル配列．<br/>
	 * ファイルが選択されなかった場合は，長さ0の配列．
	 */
    public File[] getFiles()
    {
        // Each name is resolved against the dialog's filter path.
        String[] filenames = fileDialog_.getFileNames();

        List<File> ret = new ArrayList<File>(filenames.length);
        
        for(String filename : filenames){
            ret.add(new File(fileDialog_.getFilterPath(), filename));
        }
        
        return ret.toArray(new File[ret.size()]);
    }

    /**
     * メッセージ・タイトル等を取得する．
     * @return メッセージ・タイトル等
     */
    public String getText()
    {
        return fileDialog_.getText();
    }
    
	/**
	 * メッセージ・タイトル等を変更する．
	 * @param text  メッセージ・タイトル等
	 */
    public void setText(String text)
    {
        fileDialog_.setText(text);
    }
    
    /**
     * デフォルトでダイアログに表示されるファイル名を指定する.
     * 
     * フォルダ名等を含まない単にファイル名のみが使われる。
     */
    public void setFile(File defaultFile)
    {
        ArgumentChecker.throwIfNull(defaultFile);

        fileDialog_.setFileName(defaultFile.getName());
    }

    /**
     * デフォルトでダイアログに表示されるファイル名を指定する.
     * 
     * フォルダ名等を含まない単にファイル名のみを指定する。
     */
    public void setFileName(String defaultName)
    {
        ArgumentChecker.throwIfNull(defaultName);

        fileDialog_.setFileName(defaultName);
    }

    /**
     * ダイアログで選択されるフォルダを設定する．
     */
    public void setFolder(File defaultFolder)
    {
        ArgumentChecker.throwIfNull(defaultFolder);
        
        if(!defaultFolder.isDirectory()){
            throw new IllegalArgumentException("Argument must be a directory:" + defaultFolder);
        }

        fileDialog_.setFilterPath(defaultFolder.getAbsolutePath());
    }

	/**
	 * ファイルフィルタをダイアログのフィルタの部分に登録する。
	 */
    public void setFilter(NamedFileFilter[] filters)
    {
        ArgumentChecker.throwIfNull((Object)filters);
        // Parallel arrays: index i pairs a filter's display name with its joined wildcard pattern.
        String[] names      = new String[filters.length];
        String[] exps       = new String[filters.length];
        
        for(int i = 0; i < filters.length; i++){
            names[i] = filters[i].displayName();
            String[] wc = filters[i].getWildcards();
            StringBuilder buffer = new StringBuilder();
            for(String s : wc){
                // Joins the wildcards with ";" and then cuts the trailing separator. For example,
                // {"*.sgf", "*.ugf"} gives "*.sgf;*.ugf". An empty wildcard array gives "".
                buffer.append(s).append(";");
            }
            if(wc.length != 0){
                buffer.delete(buffer.length() - 1, buffer.length());
            }
            exps[i] = buffer.toString();
        }

        fileDialog_.setFilterNames(names);
        fileDialog_.setFilterExtensions(exps);
    }

	/**
	 * ダイアログの親ShellをgetParentで取得する．
	 * @return 起動時に渡された親
	 */
    public Shell getParent()
    {
        return fileDialog_.getParent();
    }

	/**
	 * ファイル選択の種類を getStyle で取得する．
	 * @return 起動時に渡されたファイル選択種別
	 */
    public Style getStyle()
    {
        return style_;
    }

    private final Style      style_;
    private final FileDialog fileDialog_;

    /**
     * Shared by every chooser in the process; it starts at the current directory and is updated
     * after each chooseFile.
     */
    private static File lastFolder_s_ = Ios.getCurrentDirectory();
}
