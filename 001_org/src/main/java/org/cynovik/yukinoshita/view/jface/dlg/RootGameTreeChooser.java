/*
 * Modal dialog that shows every root game tree of one collection as a small board panel and lets
 * the user pick some of them by clicking. Selection lives in each panel's focus flag: the shared
 * mouse listener changes focus per Style and enables OK accordingly, and getSelected reads the
 * focused panels back. createDialogArea must have run, which building the dialog's contents does,
 * before getSelected is called, because it fills panels_.
 */
package org.cynovik.yukinoshita.view.jface.dlg;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.jface.UTitleAreaDialog;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.view.jface.board.ol.BasicOutlinePanel;
import org.cynovik.yukinoshita.view.jface.board.ol.CollectionsOutlinePanel;

/**
 * あるCollectionから、任意のRootGameTreeを選択できるようにするダイアログです。
 *
 */
public class RootGameTreeChooser extends UTitleAreaDialog {
    /**
     * SINGLE keeps exactly one board focused after a click, MULTI toggles the clicked board, and
     * ALL ignores clicks.
     */
    public enum Style{
        SINGLE /* クリックした局面を選択 */,
        MULTI /* クリックで選択を切り替えられる */,
        ALL /* 選択操作なし。最初からOKを押せる */
    };

    public RootGameTreeChooser(Shell parentShell, Collection coll, Style style) {
        super(parentShell);
        ArgumentChecker.throwIfNull(coll, style);
        setShellStyle(SWT.PRIMARY_MODAL | SWT.TITLE | SWT.RESIZE);

        coll_ = coll;
        style_ = style;
        // The panel set is built here but its widgets only in createDialogArea.
        cp_ = new CollectionsOutlinePanel<BasicOutlinePanel>(BasicOutlinePanel.factory(), 3);
    }

    @Override
    protected Control createContents(Composite parent) {
        // The OK button exists only after super.createContents has built the button bar. It stays
        // disabled until a board is clicked, except with ALL.
        final Control rv = super.createContents(parent);
        final Button okButton = getButton(Dialog.OK);
        if (okButton != null) {
            okButton.setEnabled(style_.equals(Style.ALL));
        } else {
            throw new IllegalStateException("Can't find OK button.");
        }
        return rv;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite rv = (Composite)super.createDialogArea(parent);

        final Composite c = new Composite(rv, SWT.BORDER);
        {
            final GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
            // Size hints give the board area a starting size; FILL with grab lets it grow when the
            // resizable shell is enlarged.
            gd.widthHint = 500;
            gd.heightHint = 300;
            c.setLayoutData(gd);
        }
        c.setLayout(new FillLayout());

        cp_.createContents(c);
        cp_.set(new Collection[] { coll_ });
        // panels_ stays null until this line, so the mouse listener and getSelected depend on the
        // dialog area having been created.
        panels_ = cp_.getPanels(new BasicOutlinePanel[0]);

        final MouseListened listened = new MouseListened();
        // One listener instance serves all boards and tells them apart by comparing e.widget with
        // each board control.
        for (BasicOutlinePanel p : panels_) {
            p.getBoardControl().addMouseListener(listened);
        }

        return rv;
    }

    /**
     * The selection is the set of focused panels, in panel order. It is empty if none are focused.
     * With ALL, clicks never change focus.
     */
    public RootGameTree[] getSelected() {
        // Sized for the worst case of every panel being focused.
        final List<RootGameTree> rv = new ArrayList<RootGameTree>(panels_.length);
        for (BasicOutlinePanel p : panels_) {
            if (p.isFocused()) {
                rv.add(p.getRootGameTree());
            }
        }
        return rv.toArray(new RootGameTree[rv.size()]);
    }

    private final Collection coll_;
    private final Style style_;
    private final CollectionsOutlinePanel<BasicOutlinePanel> cp_;
    private BasicOutlinePanel[] panels_;

    /**
     * 任意の碁盤がクリックされたことを知ります。
     *
     */
    private class MouseListened extends MouseAdapter {
        @Override
        public void mouseDown(MouseEvent e) {
            switch (style_) {
            case SINGLE:
                for (BasicOutlinePanel p : panels_) {
                    // Every panel is updated, so the previous choice loses focus and only the
                    // clicked board stays focused.
                    p.setFocus(p.getBoardControl().equals(e.widget));
                }
                // A click always hits a board, since only board controls have this listener, so
                // one panel is now focused and OK can be enabled.
                getButton(Dialog.OK).setEnabled(true);
                break;

            case MULTI: {
                int s = 0;
                for (BasicOutlinePanel p : panels_) {
                    if (p.getBoardControl().equals(e.widget)) {
                        p.setFocus(!p.isFocused());
                    }
                    // Counts focused panels after the toggle; OK is enabled only while at least
                    // one remains, so deselecting the last one disables it again.
                    s += p.isFocused() ? 1 : 0;
                }
                getButton(Dialog.OK).setEnabled(s != 0);
                break; }

            default:
                break;
            }
        }
    }
}
