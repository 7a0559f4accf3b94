package org.cynovik.jface;

import java.io.File;

/**
 * {@link FilesTableViewer}でのファイルの選択、フォルダの移動、ダブルクリックを受け取るリスナです。
 */
public interface FileFolderListener extends FolderListener
{
    /**
     * @param files 選択されたファイルとフォルダ
     */
    void filesFocused( File[] files );

    /**
     * @param file ダブルクリックされたファイル
     */
    void filesDoubleClicked( File file );
}
