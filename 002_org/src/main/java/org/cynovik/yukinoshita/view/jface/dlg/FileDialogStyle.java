package org.cynovik.yukinoshita.view.jface.dlg;

import org.cynovik.lang.NameDisplayable;
import org.cynovik.ml.Message;

/**
 * ファイルダイアログの種類です。{@link IgoFileDialog#FILE_DIALOG_STYLE}で選ばれます。
 */
public enum FileDialogStyle implements NameDisplayable {
    /** OS標準のダイアログ ({@link SwtFileChooser}) */
    OS,
    /** 盤面のプレビュー付きのダイアログ ({@link ExplorerLikeFileChooser}) */
    ORIGINAL;

    /**
     * キー {@code FileDialogStyle.<name>} の表示名を返します。
     */
    @Override
    public String displayName() {
        return new Message(FileDialogStyle.class, name()).get();
    }

    @Override
    public String toString() {
        return displayName();
    }
}
