/*
 * Shows a Go board as plain text in a bordered label. The panel keeps its own IgoBoard copy.
 * update brings the size, stone changes and captures from a NodeView's board into that copy, then
 * draw renders it with TextViewer and replaces the label's text. The constructor draws once, so
 * the label shows an empty default-size board before the first update.
 */
package org.cynovik.yukinoshita.view.jface.board;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.cynovik.lang.NullArgumentException;
import org.cynovik.lang.Strings;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.sgf.util.Stone;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.board.IgoBoard;
import org.cynovik.yukinoshita.model.board.IgoBoardView;
import org.cynovik.yukinoshita.model.board.TextViewer;

public class IgoTextBoardPanel implements IgoBoardPanel {

    /**
     * Holds the last position drawn; it starts at the default size and is resized by update.
     */
    private final IgoBoard igoBoard_ = new IgoBoard(SgfSize.DEFAULT);

    private final Composite parent_;

    private final Label control_;

    public IgoTextBoardPanel(Composite parent) {
        parent_ = parent;
        control_ = new Label(parent_, SWT.BORDER | SWT.SHADOW_IN);
        FontData fontData = new FontData("ＭＳ ゴシック", 20, SWT.NONE);
        // SWT fonts hold operating-system resources, so this one is disposed together with the
        // label that uses it.
        final Font font = new Font(parent_.getDisplay(), fontData);
        control_.setFont(font);
        control_.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                font.dispose();
            }
        });
        draw();
    }

    public void close() {
    }

    public Object getAdapter(Class adapter) {
        return null;
    }

    public Canvas getCanvas() {
        return null;
    }

    public Control createContents(Composite parent) {
        return null;
    }

    public BlockStatus getBlockStatus(Point point) {
        return null;
    }

    public Control getControl() {
        return null;
    }

    public NodeView getNodeView() {
        return null;
    }

    public void paintInTransient(Property editProperty) {
    }

    public void setContext(CurrentContext context) {
    }

    /**
     * 盤面の文字数の概数。
     * @return 盤面の文字数の概数。
     */
    private int boardLength() {
        // Each row is counted with one extra character for its line break; for example, 19 rows of
        // 19 give 19 * 20 = 380.
        return igoBoard_.size().height() * (igoBoard_.size().width() + 1);
    }

    public void update(NodeView view) {
        if (view == null) {
            throw new NullArgumentException();
        }
        IgoBoardView boardView = view.getIgoBoard();
        // The copy is resized before diffing, so the diff compares boards of the same size.
        if (!igoBoard_.size().equals(boardView.size())) {
            igoBoard_.setSize(boardView.size());
        }
        updateModel(boardView);
        draw();
    }

    private void updateModel(IgoBoardView boardView) {
        // The diff maps each point that differs to its new color; null means the point is now
        // empty.
        Map<SgfPoint, SgfColor> change = boardView.diff(igoBoard_);
        for (Map.Entry<SgfPoint, SgfColor> entry : change.entrySet()) {
            SgfPoint point = entry.getKey();
            SgfColor color = entry.getValue();
            // The old stone is removed first, so a point that changes color ends up with only the
            // new stone.
            igoBoard_.removeStone(point);
            if (color != null) {
                igoBoard_.setStone(new Stone(color, point, null));
            }
        }
        // Captured stones are copied whole on every update, not diffed.
        igoBoard_.setCaptured(boardView.getCaptured());
    }

    private void draw() {
        // The length is only a starting capacity; the builder grows past it as needed.
        StringBuilder sb = new StringBuilder(boardLength());
        TextViewer viewer = new TextViewer();
        for (String line : viewer.write(igoBoard_)) {
            sb.append(line);
            sb.append(Strings.LINE_SEPARATOR);
        }
        // The footer reads the black stone character and its capture count, a space, then the
        // white character and its count, for example "●3 ○5" with whatever characters TextViewer
        // supplies.
        sb.append(viewer.getCharacter(SgfPointType.BLACK));
        sb.append(igoBoard_.getCaptured(SgfColor.BLACK).size());
        sb.append(" ");
        sb.append(viewer.getCharacter(SgfPointType.WHITE));
        sb.append(igoBoard_.getCaptured(SgfColor.WHITE).size());
        control_.setText(sb.toString());
    }

}
