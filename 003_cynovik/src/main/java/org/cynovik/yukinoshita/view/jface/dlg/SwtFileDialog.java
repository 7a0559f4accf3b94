/*
 * Adapts SWT's FileDialog to the IgoFileChooser interface. The constructor maps the chooser style
 * to SWT's open, multi-open or save bits and adds application modality to every style. It then
 * starts the dialog in lastFolder_s_, a static folder shared by all instances, which chooseFile
 * updates after each showing. Chosen files are rebuilt as File objects from the dialog's filter
 * path and file names.
 */
package org.cynovik.yukinoshita.view.jface.dlg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;

/**
 * SWTのファイルダイアログを使う実装です。
 */
class SwtFileDialog implements IgoFileChooser {

  /** 最後のフォルダを保持します。 */
  private static File lastFolder_s_ = Ios.getCurrentDirectory();

  /** SWTのダイアログです。 */
  private final FileDialog fileDialog_;

  /** このダイアログのスタイルです。 */
  private final IgoFileChooser.Style style_;

  /**
   * 構築します。
   * 
   * @param parent 親ウィンドウ
   * @param style どのような種類のダイアログか
   */
  SwtFileDialog(Shell parent, IgoFileChooser.Style style) {
    // Both parent and style must be non-null.
    ArgumentChecker.throwIfNull(parent, style);

    style_ = style;

    int styleValue = 0;
    switch (style) {
      case OPEN_FILE:
        styleValue = SWT.OPEN;
        break;
      case OPEN_FILES:
        styleValue = SWT.OPEN | SWT.MULTI;
        break;
      case SAVE_FILE:
        styleValue = SWT.SAVE;
        break;
      default:
        assert false : "Unknown type :" + style; //$NON-NLS-1$
    }

    // Modality is added to every style, so the dialog blocks the rest of the application while it
    // is open.
    styleValue |= SWT.APPLICATION_MODAL;

    fileDialog_ = new FileDialog(parent, styleValue);
    // Each new dialog opens in the folder last left by any instance. Before any dialog has been
    // shown, that is the current directory.
    fileDialog_.setFilterPath(lastFolder_s_.getAbsolutePath());
  }

  /**
   * {@inheritDoc}
   * @see IgoFileChooser#chooseFile()
   */
  public boolean chooseFile() {
    // open returns null when the user cancels, which maps to false. The shared folder is updated
    // whether or not the user confirmed.
    boolean ret = (fileDialog_.open() != null);

    // カレントのディレクトリを更新
    lastFolder_s_ = getFolder();

    return ret;
  }

  /**
   * {@inheritDoc}
   * @see IgoFileChooser#getFolder()
   */
  public File getFolder() {
    // If the filter path no longer names a directory, the loop walks up its parents. For example,
    // if /games/old is missing but /games exists, /games is returned.
    File file = new File(fileDialog_.getFilterPath());
    // ディレクトリでない場合は親をたどる．
    while ((file != null) && !file.isDirectory()) {
      file = file.getParentFile();
    }

    // nullだった場合は何か問題があるので現在位置を用いる．
    return (file == null) ? Ios.getCurrentDirectory() : file;
  }

  /**
   * {@inheritDoc}
   * @see IgoFileChooser#getFile()
   */
  public File getFile() {
    String filename = fileDialog_.getFileName();
    
    // An empty file name gives null instead of a File that names only the folder.
    if (filename.length() == 0) {
      return null;
    }

    return new File(fileDialog_.getFilterPath(), filename);
  }

  /**
   * {@inheritDoc}
   * @see IgoFileChooser#getFiles()
   */
  public File[] getFiles() {
    String[] filenames = fileDialog_.getFileNames();

    List<File> ret = new ArrayList<File>(filenames.length);
    for (String filename : filenames) {
      // Every selected name is resolved against the same filter path.
      ret.add(new File(fileDialog_.getFilterPath(), filename));
    }

    return ret.toArray(new File[ret.size()]);
  }

  /**
   * {@inheritDoc}
   * @see IgoFileChooser#setFolder(File)
   */
  public void setFolder(File file) {
    ArgumentChecker.throwIfNull(file);
    // Only an existing directory is accepted. A file or a missing path throws.
    if (!file.isDirectory()) {
      throw new IllegalArgumentException(
                                         "Argument must be a directory:" + file); //$NON-NLS-1$
    }

    fileDialog_.setFilterPath(file.getAbsolutePath());
  }

  /**
   * {@inheritDoc}
   * @see IgoFileChooser#setFile(File)
   */
  public void setFile(File file) {
    ArgumentChecker.throwIfNull(file);
    // Only the name part of the file is used. Its parent folder is ignored.
    fileDialog_.setFileName(file.getName());
  }

  /**
   * {@inheritDoc}
   * @see IgoFileChooser#setFileName(String)
   */
  public void setFileName(String fileName) {
    ArgumentChecker.throwIfNull(fileName);
    fileDialog_.setFileName(fileName);
  }

  /**
   * {@inheritDoc}
   * @see IgoFileChooser#setFilter(NamedFileFilter[])
   */
  public void setFilter(NamedFileFilter[] filters) {
    ArgumentChecker.throwIfNull((Object) filters);
    String[] filterNames = new String[filters.length];
    String[] filterExts = new String[filters.length];

    // The names and extension patterns form parallel arrays, so index i describes filter i in
    // both.
    for (int i = 0; i < filters.length; i++) {
      filterNames[i] = filters[i].displayName();
      String[] wildcards = filters[i].getWildcards();
      StringBuilder builder = new StringBuilder();
      for (String wildcard : wildcards) {
        builder.append(wildcard).append(";"); //$NON-NLS-1$
      }
      if (wildcards.length != 0) {
        // This trims the trailing ";". For example, {"*.sgf", "*.ugf"} becomes "*.sgf;*.ugf",
        // and an empty list gives "".
        builder.delete(builder.length() - 1, builder.length());
      }
      filterExts[i] = builder.toString();
    }

    fileDialog_.setFilterNames(filterNames);
    fileDialog_.setFilterExtensions(filterExts);
  }

  /**
   * {@inheritDoc}
   * @see IgoFileChooser#getParent()
   */
  public Shell getParent() {
    return fileDialog_.getParent();
  }

  /**
   * {@inheritDoc}
   * @see IgoFileChooser#getStyle()
   */
  public Style getStyle() {
    return style_;
  }

  /**
   * {@inheritDoc}
   * @see IgoFileChooser#getText()
   */
  public String getText() {
    return fileDialog_.getText();
  }

  /**
   * {@inheritDoc}
   * @see IgoFileChooser#setText(String)
   */
  public void setText(String string) {
    fileDialog_.setText(string);
  }
}
