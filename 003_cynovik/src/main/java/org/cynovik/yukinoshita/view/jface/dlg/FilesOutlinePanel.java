package org.cynovik.yukinoshita.view.jface.dlg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Collection;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.view.jface.board.ol.BasicOutlinePanel;
import org.cynovik.yukinoshita.view.jface.board.ol.CollectionsOutlinePanel;

/**
 * Previews the games of the given files as small boards. Files that can't be read are left out.
 */
public class FilesOutlinePanel extends CollectionsOutlinePanel<BasicOutlinePanel> {

    public FilesOutlinePanel(int columns) {
        super(BasicOutlinePanel.factory(), columns);
    }

    /**
     * Shows the games of files. A file is read afresh and not kept open, so the preview shares
     * nothing with the open tabs.
     */
    public void setFiles(File[] files) {
        ArgumentChecker.throwIfNull((Object) files);
        final List<Collection> collections = new ArrayList<Collection>(files.length);
        for (File file : files) {
            final Collection collection = FileManager.instance().openNoDialog(file, false);
            if (collection != null) {
                collections.add(collection);
            }
        }
        set(collections.toArray(new Collection[collections.size()]));
    }
}
