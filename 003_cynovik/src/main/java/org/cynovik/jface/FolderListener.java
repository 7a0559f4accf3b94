package org.cynovik.jface;

import java.io.File;

/**
 * フォルダの選択が変わったことを受け取るリスナです。
 */
public interface FolderListener {

    /**
     * @param newFolder 新しく選択されたフォルダ
     */
    void folderChanged(File newFolder);
}
