/*
 * Lets the user put SGF markup on the board by keeping one selected index into two matching
 * tables, one of cursors and one of mark kinds. getBlockSituation turns the index and the hovered
 * point into a cursor and a preview property. executeEvent turns a click into an UpdateProperty
 * command sent through the EventBroker, built by composeAddMark and composeRemoveMark. A left
 * click places the selected mark and clears every other kind at that point, and a right click
 * clears all kinds. updateKey moves the index, and resetStatus sets it back to the first entry.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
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
import org.cynovik.sgf.type.TypeParseException;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;
import org.cynovik.yukinoshita.view.jface.resource.CanvasCursor;

/**
 * 盤面に装飾(マーク)を付けるイベント処理
 */
public class MarkupEventDelegator implements EventDelegator {
	/** メッセージ */
	private static final Messages msg_s_ = Messages.createByPackage(MarkupEventDelegator.class);
	/** 番目備考のタイトル */
	private static final String NT_REQUEST_LABEL_TEXT = Messages.createKey(MarkupEventDelegator.class, "ntRequestLabelText");
	/** 番目備考のメッセージ */
	private static final String MSG_REQUEST_LABEL_TEXT =Messages.createKey(MarkupEventDelegator.class, "msgRequestLabelText");
	/** 装飾カーソルの一覧 */
	private static final CursorResource[] decorationCursors_s_;
	static {
		// This table and the mark kind table below must stay in the same order, since one index
		// reads both: index 0 pairs the cross cursor with MARK_WITH_X. Reordering only one of them
		// would show one cursor while placing another mark.
		final List<CursorResource> list = new ArrayList<CursorResource>(9);
		list.add(CanvasCursor.MARK_CROSS);
		list.add(CanvasCursor.MARK_CIRCLE);
		list.add(CanvasCursor.MARK_SQUARE);
		list.add(CanvasCursor.MARK_TRIANGLE);
		list.add(CanvasCursor.MARK_SELECT);
		list.add(CanvasCursor.MARK_LABEL);
		list.add(CanvasCursor.MARK_TERRITORY_WHITE);
		list.add(CanvasCursor.MARK_TERRITORY_BLACK);
		list.add(CanvasCursor.MARK_DIMMED);
		decorationCursors_s_ = list.toArray(new CursorResource[list.size()]);
	}
	/** 装飾の種類の一覧 */
	private static final SgfId[] markTypes_s_;
	static {
		final List<SgfId> list = new ArrayList<SgfId>(9);
		list.add(SgfId.MARK_WITH_X);
		list.add(SgfId.CIRCLE);
		list.add(SgfId.SQUARE);
		list.add(SgfId.TRIANGLE);
		list.add(SgfId.SELECTED);
		list.add(SgfId.LABEL);
		list.add(SgfId.TERRITORY_WHITE);
		list.add(SgfId.TERRITORY_BLACK);
		list.add(SgfId.DIM_POINTS);
		markTypes_s_ = list.toArray(new SgfId[list.size()]);
	}

	/** 現在選択中の装飾の添字 */
	private int currentMarkIndex_ = 0;

	public void resetStatus() {
		// Index 0 selects the cross mark.
		currentMarkIndex_ = 0;
	}

	public BlockSituation getBlockSituation(
			final NodeView nodeView,
			final BlockStatus blockStatus,
			@SuppressWarnings("unused") final MouseEvent mouseEvent
			){
		ArgumentChecker.throwIfNull(nodeView,blockStatus);
		final BlockSituation ret = new BlockSituation();
		// With no point under the pointer, only the dim mode reacts: it shows the erase cursor and
		// previews DIM_POINTS holding a pass point for the node's board size. Every other mode
		// returns an empty situation.
		if (blockStatus.getPoint() == null) {
			if (markTypes_s_[currentMarkIndex_].equals(SgfId.DIM_POINTS)) {
				// カーソル
				ret.setCursor(CanvasCursor.MARK_DIMMED_ERASE.getCursor());
				// 表示用変化
				ret.setTransientProperty(SgfId.DIM_POINTS.makeProperty(SgfPoint.createPass(nodeView.getSize())));

			}
			return ret;
		}
		// カーソル
		ret.setCursor(decorationCursors_s_[currentMarkIndex_].getCursor());
		// プロパティ
		if (markTypes_s_[currentMarkIndex_].valueType().equals(ValueType.POINT)) {
			ret.setTransientProperty(markTypes_s_[currentMarkIndex_].makeProperty(blockStatus.getPoint()));
		}
		return ret;
	}

	public boolean executeEvent(
			final NodeView nodeView,
			final BlockStatus blockStatus,
			final MouseEvent mouseEvent,
			final EventBroker eventBroker
			) {
		ArgumentChecker.throwIfNull(nodeView,blockStatus,mouseEvent,eventBroker);
		// When there is no point, this uses the same dim rule as getBlockSituation: a DIM_POINTS
		// pass property is applied with an empty removal array. Any other mode returns false, so
		// the click is not handled.
		if (blockStatus.getPoint() == null) {
			if (markTypes_s_[currentMarkIndex_].equals(SgfId.DIM_POINTS)) {
				final Property property = SgfId.DIM_POINTS.makeProperty(
						SgfPoint.createPass(nodeView.getSize()));
				eventBroker.executeCommand(new UpdateProperty(new Property[0], property, null));
				return true;
			}
			return false;
		}
		// SWT numbers the left button 1 and the right button 3. Any other button falls through to
		// false.
		if (mouseEvent.button == 1) {
			// 追加
			final Property property = composeAddMark(nodeView, blockStatus.getPoint());
			// A null property means the label dialog was cancelled or left empty, so no command is
			// sent.
			if (property == null) {
				return false;
			}
			// Passing true keeps the selected kind out of the removal list. With CIRCLE selected,
			// eight removals go with the new circle, so a point carries one mark kind at a time.
			final Property removeProperties[] = composeRemoveMark(blockStatus.getPoint(), true);
			eventBroker.executeCommand(new UpdateProperty(removeProperties, property, null));
			return true;
		} else if (mouseEvent.button == 3) {
			// 削除
			final Property removeProperties[] = composeRemoveMark(blockStatus.getPoint(), false);
			eventBroker.executeCommand(new UpdateProperty(removeProperties, null, null));
			return true;
		}
		return false;
	}

	/**
	 * @param point 追加する点
	 */
	private Property composeAddMark(final NodeView nodeView, final SgfPoint point) {
		final SgfId sgfType = markTypes_s_[currentMarkIndex_];
		
		// Every kind except LABEL is stored as just the point's string.
		if( !SgfId.LABEL.equals(sgfType)){
			return new Property(sgfType, point.getString());
		}
		
		// 番目備考の入力処理
		String lastLabel = "";
		// 現在のプロパティを参考にする。
		Property property = nodeView.getProperty(SgfId.LABEL);
		// Finds the existing label at this point to prefill the dialog. The first label whose
		// point matches wins. Entries that fail to parse are printed and skipped.
		if( property != null){
			final String[] data = property.value().getStrings();
			for (int i = 0; i < data.length; i++) {
				try {
					final Label label = Label.parse(point.size(), data[i]);
					if( label.getPoint().equals(point)){
						lastLabel = label.getLabel().getText();
						break;
					}
				} catch (final TypeParseException e) {
					e.printStackTrace();
				}
			}
		}
		
		// 新しく入力する。
		final InputDialog dialog = new InputDialog(
				Display.getCurrent().getActiveShell(), msg_s_.get(NT_REQUEST_LABEL_TEXT),
				msg_s_.get(MSG_REQUEST_LABEL_TEXT), lastLabel, null);
		// The label is kept only when the user presses OK and the text is not empty.
		if (dialog.open() == Window.OK && !"".equals(dialog.getValue())) {
			final Label lb = new Label(point, new SimpleText(dialog.getValue()));
			return new Property(sgfType, lb.getString());
		}
		return null;
	}
		
	/**
	 * @param ignoreCurrentMark 現在選択中の装飾を除外する場合はtrue
	 */
	private Property[] composeRemoveMark(
			final SgfPoint point, final boolean ignoreCurrentMark) {
		// One removal is built per mark kind. LABEL gets a label with empty text at the point, and
		// every other kind gets a bare point property.
		final List<Property> ret = new ArrayList<Property>(markTypes_s_.length);
		for (int i = 0; i < markTypes_s_.length; i++) {
			if (ignoreCurrentMark && i == currentMarkIndex_) {
				continue;
			}
			if (SgfId.LABEL.equals(markTypes_s_[i])) {
				final Label lb = new Label(point, new SimpleText(""));
				ret.add(markTypes_s_[i].makeProperty(lb));
			} else {
				ret.add(markTypes_s_[i].makeProperty(point));
				
			}
		}
		return ret.toArray(new Property[ret.size()]);
	}

	public void updateKey(final int keyCode) {
		switch(keyCode) {
		case SWT.CTRL:
			// CTRL steps forward modulo the table length, so index 8 wraps to 0.
			currentMarkIndex_ = ++currentMarkIndex_ % decorationCursors_s_.length;
			break;
		case SWT.SHIFT:
			// SHIFT steps back, and index 0 wraps to the last index, 8.
			currentMarkIndex_--;
			if (currentMarkIndex_ < 0) {
				currentMarkIndex_ = decorationCursors_s_.length - 1;
			}
			break;
		default:
			break;
		}
		
	}

}
