package org.cynovik.yukinoshita.view.jface.dlg;

import java.io.File;

import org.eclipse.swt.widgets.Shell;

/**
 * File choosing dialog, not tree collection selection dialog.
 *
 */
public interface IgoFileChooser {

    /**
     * The dialog style.
     */
    public static enum Style {

        /**
         * can select one file.
         */
        OPEN_FILE,

        /**
         * can select more than one file.
         */
        OPEN_FILES,

        /**
         * saving file dialog.
         */
        SAVE_FILE
    }

    /**
     * show dialog.
     *
     * @return success
     */
    boolean chooseFile();

    /**
     * get folder.
     *
     * @return null or file
     */
    File getFolder();

    /**
     * get file.
     *
     * @return null or file
     */
    File getFile();

    /**
     * get files.
     *
     * @return 0 length not null file array.
     */
    File[] getFiles();

    /**
     * set folder.
     *
     * @param folder folder
     */
    void setFolder(File folder);

    /**
     * set file, which getFile() returns next.
     *
     * @param file file
     */
    void setFile(File file);

    /**
     * set initial file name.
     *
     * @param fileName file name
     */
    void setFileName(String fileName);

    /**
     * set FileFilter in preference order.
     *
     * @param filters filters
     */
    void setFilter(NamedFileFilter[] filters);

    /*
     * SWT Dialog compatible methods.
     */

    /**
     * @return Shell
     */
    Shell getParent();

    /**
     * @return Style
     */
    Style getStyle();

    /**
     * @return title of dialog
     */
    String getText();

    /**
     * set title of dialog
     *
     * @param title title of dialog
     */
    void setText(String title);
}
