/*
 * Lets the user add and remove markup on the board, using one mark type at a time. A single index,
 * currentMarkIndex_, selects an entry in two parallel static arrays: one holds the cursor and the
 * other the SGF property id. getBlockSituation builds the hover cursor and preview property.
 * executeEvent sends UpdateProperty commands through the broker, and composeRemoveMark supplies
 * the marks to strip from the clicked point in that same command. Labels get their text from a
 * dialog. keyPressed moves the index and resetStatus sets it back to the first type.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Display;
import org.cynovik.jface.CursorResource;
import org.cynovik.ml.Messages;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.ValueType;
import org.cynovik.sgf.type.Label;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SimpleText;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.resource.CanvasCursor;

/**
 * マークアップモード
 * <br>
 * 左：選択中のマークをつける<br>
 * 右：マークを消す<br>
 * マークの種類はキーで切り替え<br>
 * 
 */
public class MarkupEventDelegator implements EventDelegator {
    
    /**
     * Message bundle for the label dialog; the two keys below supply its title and prompt, in the
     * order InputDialog takes them.
     */
    private static final Messages msg_s_ = Messages.createByPackage(MarkupEventDelegator.class);
    
    private static final String NT_REQUEST_LABEL_TEXT = Messages.createKey(MarkupEventDelegator.class, "ntRequestLabelText");
    
    private static final String MSG_REQUEST_LABEL_TEXT = Messages.createKey(MarkupEventDelegator.class, "msgRequestLabelText");
    
    
    /**
     * Cursor for each mark type; entry i pairs with markTypes_s_[i], so both arrays must keep the
     * same length and order.
     */
    private static final CursorResource decorationCursors_s_[];
    
    /**
     * SGF property id for each mark type, ordered like decorationCursors_s_; entry 5 is LABEL and
     * entry 8 is DIM_POINTS, the two types that get special handling below.
     */
    private static final SgfId markTypes_s_[];

    static { // 初期化
        List<CursorResource> list1 = new ArrayList<CursorResource>(9);
        list1.add(CanvasCursor.MARK_CROSS);
        list1.add(CanvasCursor.MARK_CIRCLE);
        list1.add(CanvasCursor.MARK_SQUARE);
        list1.add(CanvasCursor.MARK_TRIANGLE);
        list1.add(CanvasCursor.MARK_SELECT);
        list1.add(CanvasCursor.MARK_LABEL);
        list1.add(CanvasCursor.MARK_TERRITORY_WHITE);
        list1.add(CanvasCursor.MARK_TERRITORY_BLACK);
        list1.add(CanvasCursor.MARK_DIMMED);
        decorationCursors_s_ = list1.toArray(new CursorResource[list1.size()]);
        
        List<SgfId> list2 = new ArrayList<SgfId>(9);
        list2.add(SgfId.MARK_WITH_X);
        list2.add(SgfId.CIRCLE);
        list2.add(SgfId.SQUARE);
        list2.add(SgfId.TRIANGLE);
        list2.add(SgfId.SELECTED);
        list2.add(SgfId.LABEL);
        list2.add(SgfId.TERRITORY_WHITE);
        list2.add(SgfId.TERRITORY_BLACK);
        list2.add(SgfId.DIM_POINTS);
        markTypes_s_ = list2.toArray(new SgfId[list1.size()]);
    }
    
    /**
     * Index into both arrays. keyPressed keeps it in 0..8.
     */
    private int currentMarkIndex_ = 0;
    
    
    public MarkupEventDelegator() {
    }

    public void resetStatus() {
        currentMarkIndex_ = 0;
    }
    
    public BlockSituation getBlockSituation(NodeView node, BlockStatus status, EventBroker broker, MouseEvent e) {
        ArgumentChecker.throwIfNull(node, status);

        BlockSituation retval = new BlockSituation();
        // With no point under the pointer, only DIM_POINTS shows anything: an erase cursor and a
        // preview holding a pass point built from the board size; other types return an empty
        // situation.
        if (status.getPoint() == null) {
            if (markTypes_s_[currentMarkIndex_].equals(SgfId.DIM_POINTS)) {
                retval.setCursor(CanvasCursor.MARK_DIMMED_ERASE.getCursor());
                retval.setTransientProperty(SgfId.DIM_POINTS.makeProperty(SgfPoint.createPass(node.getSize())));
            }
            return retval;
        }
        retval.setCursor(decorationCursors_s_[currentMarkIndex_].getCursor());
        // Point-valued types preview a property on the hovered point; LABEL previews only a label
        // already at the point, since getLabel yields "" when there is none; any other type gets
        // only the cursor.
        if (markTypes_s_[currentMarkIndex_].valueType().equals(ValueType.POINT)) {
            retval.setTransientProperty(markTypes_s_[currentMarkIndex_].makeProperty(status.getPoint()));
        } else if (markTypes_s_[currentMarkIndex_].equals(SgfId.LABEL)) {
            // ラベルの場合は特別な処理がいる。
            String text = getLabel(node, status.getPoint());
            if (text.length() != 0) {
                retval.setTransientProperty(SgfId.LABEL.makeProperty(new Label(status.getPoint(), new SimpleText(text))));
            }
        }
        return retval;
    }
    
    public boolean executeEvent(NodeView node, BlockStatus status, MouseEvent e, EventBroker broker) {
        ArgumentChecker.throwIfNull(node, status, e, broker);
        
        // A click off the board points acts only in DIM_POINTS mode, with any button, and sends
        // the same pass-point property that the preview shows.
        if (status.getPoint() == null) {
            if (markTypes_s_[currentMarkIndex_].equals(SgfId.DIM_POINTS)) {
                Property prop = SgfId.DIM_POINTS.makeProperty(SgfPoint.createPass(node.getSize())); 
                broker.executeCommand(new UpdateProperty(null, prop));
                return true;
            }
            return false;
        }
        
        SgfPoint point = status.getPoint();
        // Left click: build the new mark, then remove the other mark types at the point within the
        // same UpdateProperty command.
        if (e.button == 1) {
            Property prop;
            SgfId type = markTypes_s_[currentMarkIndex_];
            // When true, composeRemoveMark leaves the current type out of the removal list, so the
            // mark being added is not removed by the same command.
            boolean pushBack = true;
            if (!SgfId.LABEL.equals(type)) {
                prop = new Property(type, point.getString());
            } else {
                String value = askLabelText(node, point);
                // A cancelled dialog sends no command and reports the event as unhandled.
                if (value == null) {
                    return false;
                }
                // Empty text means clearing: there is no new property, and pushBack false removes
                // every type from the point, the existing label included.
                if (value.equals("")) {
                    pushBack = false;
                    prop = null;
                } else {
                    Label label = new Label(point, new SimpleText(value));
                    prop = new Property(type, label.getString());
                }
            }
            Property removePoint[] = composeRemoveMark(node, point, pushBack);
            broker.executeCommand(new UpdateProperty(null, prop, removePoint));
            return true;
        }
        // Right click removes all nine mark types at the point and adds nothing.
        if (e.button == 3) { // 右ボタン
            Property removePoint[] = composeRemoveMark(node, point, false);
            broker.executeCommand(new UpdateProperty(null, null, removePoint));
            return true;
        }
        return false;
    }
    
    /**
     * Opens a modal dialog on the active shell, filled in with the point's current label, and
     * returns the entered text on OK or null on cancel; the null validator accepts any text, empty
     * included. Display.getCurrent() is non-null only on the UI thread.
     */
    private String askLabelText(NodeView node, SgfPoint point) {
        String defaultText = getLabel(node, point);
        InputDialog dlg = new InputDialog(Display.getCurrent().getActiveShell(), 
                msg_s_.get(NT_REQUEST_LABEL_TEXT), msg_s_.get(MSG_REQUEST_LABEL_TEXT),
                defaultText, null);
        int result = dlg.open();
        if (result == Window.OK) {
            return dlg.getValue();
        } else {
            return null;
        }
    }

    /**
     * Parses each LABEL value against the point's board size and skips values that fail to parse;
     * the first value on the same point gives its text. Returns "" when the node has no LABEL
     * property or no value matches.
     */
    private String getLabel(NodeView node, SgfPoint point) {
        Property labels = node.getProperty(SgfId.LABEL);
        if (labels == null) {
            return "";
        }
        String vallabelText[] = labels.getStrings();
        for (int i = 0; i < vallabelText.length; i++) {
            Label label = Label.parseQuietly(point.size(), vallabelText[i]);
            if (label != null && label.getPoint().equals(point)) {
                return label.getLabel().getText();
            }
        }
        return "";
    }
    
    /**
     * Returns one removal property per mark type at the point: eight when pushBack skips the
     * current type, nine otherwise. For example, with LABEL selected and pushBack true, only index
     * 5 is skipped.
     */
    private Property[] composeRemoveMark(NodeView node, SgfPoint point, boolean pushBack) {
        List<Property> remove = new ArrayList<Property>(markTypes_s_.length);
        for (int i = 0; i < markTypes_s_.length; i++) {
            if (pushBack) {
                if (i == currentMarkIndex_) {
                    continue;
                }
            }
            // A LABEL value carries text, so the point's current label text, or "" when there is
            // none, is paired with the point.
            if (SgfId.LABEL.equals(markTypes_s_[i])) {
                Label label = new Label(point, new SimpleText(getLabel(node, point)));
                remove.add(markTypes_s_[i].makeProperty(label));
            } else {
                remove.add(markTypes_s_[i].makeProperty(point));
            }
        }
        return remove.toArray(new Property[remove.size()]);
    }
    
    public void keyPressed(NodeView controller, EventBroker broker, KeyEvent e) {
        // Key code and modifier mask are OR-ed, so only an exact combination matches. One value
        // steps back, wrapping 0 to 8; the other steps forward, wrapping 8 to 0 (8 + 1 = 9, and 9
        // % 9 = 0).
        switch (e.keyCode | e.stateMask) {
        case 131072:
            currentMarkIndex_--;
            if (currentMarkIndex_ < 0) {
                currentMarkIndex_ = decorationCursors_s_.length - 1;
            }
            break;
        case 262144:
            currentMarkIndex_ = ++currentMarkIndex_ % decorationCursors_s_.length;
            break;
            
        default:
            break;
        }
        
    }

    public void keyReleased(NodeView controller, EventBroker broker, KeyEvent e) {
    }
}
