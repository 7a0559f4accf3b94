/*
 * Builds a folder picker from a toolbar, a label showing the current root path and a
 * single-selection tree of the folders under that root, and keeps two pieces of state: root_ (the
 * tree's input) and folder_ (the selected folder). Every change of root, whether from setRoot,
 * setFolder, the drive menu or the up and down buttons, funnels into rootChanted, which refreshes
 * the label, tree input, tree selection and up button. Tree selection changes flow back through
 * DownNaviSelectionListener, which updates folder_, enables the down button and notifies
 * registered FolderListener objects. createContents must run before the other mutators, since
 * rootChanted writes to the widgets it creates.
 */
package org.cynovik.jface;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.cynovik.io.Ios;
import org.cynovik.ml.Message;
import org.cynovik.swt.WidgetContainer;
import org.cynovik.lang.ArgumentChecker;

/**
 * CLabelとTreeViewerから構成される、フォルダー選択用のWidgetContaine。
 * 
 */
public class FolderTreeViewer implements WidgetContainer {
    private final static ImageResource IMG_UP_NAVI= new ImageResource(FolderTreeViewer.class,
            "upNavi.png");

    private final static ImageResource IMG_UP_NAVI_D= new ImageResource(FolderTreeViewer.class,
            "upNaviD.png");

    private final static ImageResource IMG_DOWN_NAVI= new ImageResource(FolderTreeViewer.class,
            "downNavi.png");

    private final static ImageResource IMG_DOWN_NAVI_D= new ImageResource(FolderTreeViewer.class,
            "downNaviD.png");

    private final static ImageResource IMG_DRIVE= new ImageResource(FolderTreeViewer.class,
            "drive.png");

    private final static Message NT_TT_CHANGEDRIVE= new Message(FolderTreeViewer.class,
            "ntTtChangedrive");

    private final static Message NT_TT_UPFOLDER= new Message(FolderTreeViewer.class,
            "ntTtUpfolder");

    private final static Message NT_TT_DOWNFOLDER= new Message(FolderTreeViewer.class,
            "ntTtDownfolder");

    private final static Message NT_TITLE_FAILURE_CHANGEDRIVE= new Message(FolderTreeViewer.class,
            "ntTitleFailureChangedrive");

    private final static Message MSG_FAILURE_CHANGEDRIVE= new Message(FolderTreeViewer.class,
            "msgFailureChangedrive");

    /**
     * The parent of the absolute "." file is the working directory; for example, /home/u/. gives
     * /home/u.
     */
    private File root_= new File(".").getAbsoluteFile().getParentFile();

    private ToolItem tiRoots_= null;

    private ToolItem tiUpNavi_= null;

    private ToolItem tiDownNavi_= null;

    /**
     * One instance serves both the down button and the tree's post-selection events, so the button
     * always acts on the folder last recorded by the tree.
     */
    private final DownNaviSelectionListener listener_= new DownNaviSelectionListener();

    private CLabel clbRoot_= null;

    private TreeViewer treeViewer_= null;

    private final Set<FolderListener> listeners_= new HashSet<FolderListener>();

    /** Roots left out of the drive menu. */
    private final Set<File> ignoreDrives_= new HashSet<File>();

    /**
     * Declared after root_, so it starts out equal to the initial root.
     */
    private File folder_= root_;

    public Control createContents(Composite parent) {
        ArgumentChecker.throwIfNull(parent);

        Composite frame= new Composite(parent, SWT.NULL);
        frame.setLayout(new GridLayout(1, false));

        final ToolBar toolBar= new ToolBar(frame, SWT.FLAT);
        // The menu is built once here, so setIgnoreDrives only takes effect if called before this
        // point.
        final Menu menu= createRootsMenu(parent.getShell());
        {
            final ToolItem item= new ToolItem(toolBar, SWT.DROP_DOWN);
            item.setToolTipText(NT_TT_CHANGEDRIVE.get());
            item.setImage(IMG_DRIVE.get());
            item.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    // Only a click on the drop-down arrow opens the menu; a click on the button
                    // body does nothing.
                    if (event.detail == SWT.ARROW) {
                        Rectangle rect= item.getBounds();
                        // The menu's corner sits at the item's bottom-left; an item at (10, 0)
                        // with height 24 gives (10, 24) in toolbar coordinates, converted to
                        // screen coordinates next.
                        Point pt= new Point(rect.x, rect.y + rect.height);
                        pt= toolBar.toDisplay(pt);
                        menu.setLocation(pt.x, pt.y);
                        menu.setVisible(true);
                    }
                }
            });
        }
        {
            tiUpNavi_= new ToolItem(toolBar, SWT.PUSH);
            tiUpNavi_.setImage(IMG_UP_NAVI.get());
            tiUpNavi_.setDisabledImage(IMG_UP_NAVI_D.get());
            tiUpNavi_.addSelectionListener(new UpNaviSelectionListener());
        }
        {
            tiDownNavi_= new ToolItem(toolBar, SWT.PUSH);
            tiDownNavi_.setImage(IMG_DOWN_NAVI.get());
            tiDownNavi_.setDisabledImage(IMG_DOWN_NAVI_D.get());
            tiDownNavi_.addSelectionListener(listener_);
            // Stays disabled until a tree selection shows a readable folder that has a subfolder.
            tiDownNavi_.setEnabled(false);
        }
        toolBar.pack();

        clbRoot_= new CLabel(frame, SWT.LEFT);
        clbRoot_.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));

        treeViewer_= new TreeViewer(frame, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.SINGLE);
        treeViewer_.setContentProvider(new FolderTreeContentProvider());
        treeViewer_.setLabelProvider(new FileNameLabelProvider());
        treeViewer_.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        treeViewer_.addPostSelectionChangedListener(listener_);

        // Fills the label and tree and sets the up button for the initial root.
        rootChanted();

        return frame;
    }

    private Menu createRootsMenu(Shell shell) {
        final RootsSelectionListener listener= new RootsSelectionListener();
        final Menu menu= new Menu(shell, SWT.POP_UP);

        for (File file : File.listRoots()) {
            if (ignoreDrives_.contains(file))
                continue;
            MenuItem item= new MenuItem(menu, SWT.RADIO);
            item.setText(file.getPath());
            item.setData(file);
            item.setImage(IMG_DRIVE.get());
            item.addSelectionListener(listener);

            // A root is preselected when the current root path starts with its path; for example,
            // C:\work marks C:\.
            if (root_.getPath().startsWith(file.getPath()))
                item.setSelection(true);
        }

        return menu;
    }

    private void rootChanted() {
        clbRoot_.setText(root_.getPath());

        // Guards the tree, though the label and up button below are still written unconditionally.
        if (treeViewer_ != null) {
            /** ツリーを初期化 */
            treeViewer_.setInput(root_);
            /** ツリーの選択を更新 */
            treeViewer_.setSelection(new StructuredSelection(folder_), true);
        }

        // The up button is enabled only while the root has a parent, which keeps
        // UpNaviSelectionListener from setting root_ to null.
        tiUpNavi_.setEnabled(root_.getParentFile() != null);
        if (tiUpNavi_.isEnabled())
            tiUpNavi_.setToolTipText(NT_TT_UPFOLDER.get(root_.getParent()));
    }

    public Control getControl() {
        // Returns the frame composite that holds all the widgets, or null before createContents.
        return (treeViewer_ == null) ? null : treeViewer_.getControl().getParent();
    }

    public void close() {
    }

    public File getRoot() {
        return root_;
    }

    public File getFolder() {
        return folder_;
    }

    public void setRoot(File newRoot) {
        ArgumentChecker.throwIfNull(newRoot);

        if (!newRoot.isDirectory())
            throw new IllegalArgumentException("Parameter must be a directory: "
                    + newRoot.getPath());

        root_= newRoot;
        // The folder is kept only when Ios.isChild accepts it under the new root; otherwise it
        // falls back to the root itself.
        if (!Ios.isChild(root_, folder_))
            folder_= root_;

        rootChanted();
    }

    public void setFolder(File newFolder) {
        ArgumentChecker.throwIfNull(newFolder);

        if (!newFolder.isDirectory())
            throw new IllegalArgumentException("Parameter must be a directory: "
                    + newFolder.getPath());

        folder_= newFolder;

        // The root is replaced by the path Ios.calcCommonRoot returns for the old root and the new
        // folder, or by the folder itself when that is null.
        String cr= Ios.calcCommonRoot(root_, folder_);
        if (cr != null)
            root_= new File(cr);
        else
            root_= folder_;

        rootChanted();
    }

    /**
     * Sets the roots that the drive menu leaves out; call before createContents.
     */
    public void setIgnoreDrives(File[] drives) {
        ArgumentChecker.throwIfNull((Object) drives);
        // Replaces any previously ignored roots rather than adding to them.
        ignoreDrives_.clear();
        ignoreDrives_.addAll(Arrays.asList(drives));
    }

    public void addListener(FolderListener listener) {
        if (listener == null)
            return;

        // A HashSet, so adding the same listener twice registers it once.
        listeners_.add(listener);
    }

    public void removeListener(FolderListener listener) {
        listeners_.remove(listener);
    }

    /**
     * rootが変更されたときに発動する。
     * 
     */
    private class RootsSelectionListener extends SelectionAdapter {
        RootsSelectionListener() {
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // Each menu item carries its root File as data, set in createRootsMenu.
            File file= (File) e.widget.getData();

            /**
             * 読めなかった場合はWarningダイアログを表示し、Menuの選択（Menuに表示されるtoggleボタン）を
             * root_の選択に合わせる。
             */
            if (file.canRead()) {
                root_= file;
                rootChanted();
            } else {
                MenuItem menuItem= (MenuItem) e.widget;
                // The radio marks are reset so that the marked item matches root_; if root_ is not
                // itself one of the listed roots, no item ends up marked.
                menuItem.setSelection(false);

                Menu menu= menuItem.getParent();
                for (MenuItem item : menu.getItems()) {
                    if (item.getData().equals(root_)) {
                        item.setSelection(true);
                        break;
                    }
                }

                /** Warningダイアログを表示 */
                MessageDialog.openWarning(clbRoot_.getShell(), NT_TITLE_FAILURE_CHANGEDRIVE.get(),
                        MSG_FAILURE_CHANGEDRIVE.get(file.getPath()));
            }
        }
    }

    /**
     * Up Naviが選択されたときに発動する。
     * 
     */
    private class UpNaviSelectionListener extends SelectionAdapter {
        UpNaviSelectionListener() {
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // folder_ is left unchanged; it was under the old root, so it is still under the
            // parent.
            root_= root_.getParentFile();
            rootChanted();
        }
    }

    /**
     * selectionが変更されたときに発動する。
     * 
     * Down Naviが選択されたときに発動する。 (folderがrootになる)
     * 
     */
    private class DownNaviSelectionListener extends SelectionAdapter implements
            ISelectionChangedListener {
        DownNaviSelectionListener() {
        }

        @Override
        public void widgetSelected(SelectionEvent e) {
            // A folder without a parent is a filesystem root, so nothing is done for it.
            if (folder_ != null && folder_.getParentFile() != null) {
                // The selected folder becomes the root. For example, root /a with folder /a/b
                // gives root /a/b.
                root_= folder_;
                rootChanted();
            }
        }

        public void selectionChanged(SelectionChangedEvent event) {
            IStructuredSelection selection= (IStructuredSelection) event.getSelection();

            File newfolder= (File) selection.getFirstElement();
            // An empty selection or an unreadable folder disables the down button and returns
            // early, leaving folder_ unchanged and notifying no listener.
            if (newfolder == null || !newfolder.canRead()) {
                tiDownNavi_.setEnabled(false);
                return;
            }

            folder_= newfolder;

            boolean hasChild= false;
            // Stops at the first subdirectory found, since only whether one exists matters.
            for (File file : folder_.listFiles()) {
                if (file.isDirectory()) {
                    hasChild= true;
                    break;
                }
            }

            tiDownNavi_.setEnabled(hasChild);
            if (hasChild)
                tiDownNavi_.setToolTipText(NT_TT_DOWNFOLDER.get(folder_.getName()));

            // Listeners are also notified when rootChanted re-selects folder_ in the tree, not
            // only on user clicks.
            for (FolderListener listener : listeners_) {
                listener.folderChanged(folder_);
            }
        }
    }
}
