/*
 * Places or clears a setup stone at one point by delegating to an AddNode, InsertNode or
 * UpdateProperty chosen in setup. When the current node holds a move, a new node holding only an
 * AB, AW or AE property for the point is added or inserted. Otherwise the current node's setup
 * properties are edited, adding the one for the color and deleting the other two. A null color
 * means clearing the point (AE). The delegate is built once and reused for every execute and undo.
 */
package org.cynovik.yukinoshita.model.cmd;

import java.util.EnumSet;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Value;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.yukinoshita.model.NodeListEditor;

/**
 * SetStone は、石を配置するコマンドです。<br>
 * 現在のノードに着手が含まれる場合は、AB/AW/AE を持つ新しいノードを追加又は挿入します。<br>
 * そうでない場合は、現在のノードの AB/AW/AE を更新します。<br>
 */
public class SetStone extends NodeListCommand {
	private static final Message LB_NAME = new Message(SetStone.class, "lbName");

	private final SgfPoint point_;
	/**
	 * Null selects ADD_EMPTY, so the point is cleared rather than given a stone.
	 */
	private final SgfColor color_;
	private NodeListCommand actualCommand_;
	private int nodeIndex_;


	public SetStone(SgfColor color, SgfPoint point) {
		ArgumentChecker.throwIfNull(point);
		// A pass has no board point to hold a setup stone.
		if (point.condition().equals(SgfPointType.PASS)) {
			throw new IllegalArgumentException("Set stone command dosen't permit PASS point");
		}
		point_ = point;
		color_ = color;

		setDisplayName(LB_NAME.get(getSetupType(color_).displayName()));
	}


	@Override
	protected boolean setup() {
		// The delegate is built only on the first setup, so a redo repeats the same change.
		if (actualCommand_ != null) {
			return true;
		}
		NodeListEditor editor = getNodeListEditor();
		if (editor == null) {
			return false;
		}
		nodeIndex_ = editor.getPositionIndex();
		if (editor.get(nodeIndex_).getNode().contains(PropertyType.MOVE)) {
			// The new node is shown: an appended node comes after the current one, an inserted
			// one takes its index.
			setExecutedNodeIndex(editor.size() == nodeIndex_ + 1 ? nodeIndex_ + 1 : nodeIndex_);
			setUndoneNodeIndex(nodeIndex_);
			actualCommand_ = makeCommandForMove();
		}
		else {
			setExecutedNodeIndex(nodeIndex_);
			setUndoneNodeIndex(nodeIndex_);
			actualCommand_ = makeCommandForRegular();
		}
		return true;
	}


	private NodeListCommand makeCommandForMove() {
		Node node = new Node(makeSetupMove(color_));
		NodeListCommand command = null;

		// AddNode receives the editor separately, while InsertNode takes it in its constructor.
		if (getNodeListEditor().size() == nodeIndex_ + 1) {
			command = new AddNode(node);
			command.setNodeListEditor(getNodeListEditor());
		}
		else {
			command = new InsertNode(getNodeListEditor(), node);
		}
		return command;
	}


	private NodeListCommand makeCommandForRegular() {
		org.cynovik.sgf.Property blackSetup = makeSetupMove(SgfColor.BLACK);
		org.cynovik.sgf.Property whiteSetup = makeSetupMove(SgfColor.WHITE);
		org.cynovik.sgf.Property emptySetup = makeSetupMove(null);

		org.cynovik.sgf.Property edit = null;
		// The two setup properties not matching the color are passed as deletions, so the point
		// ends up under at most one of AB, AW and AE.
		org.cynovik.sgf.Property delete[] = new org.cynovik.sgf.Property[2];

		edit = makeSetupMove(color_);
		if (SgfColor.BLACK.equals(color_)) {
			delete[0] = whiteSetup;
			delete[1] = emptySetup;
		}
		else if (SgfColor.WHITE.equals(color_)) {
			delete[0] = blackSetup;
			delete[1] = emptySetup;
		}
		else {
			delete[0] = blackSetup;
			delete[1] = whiteSetup;
			// For clearing, the current node's AB and AW values are scanned for this point's
			// string.
			Node node = getNodeListEditor().get(nodeIndex_).getNode();
			SgfId[] checkType = { SgfId.ADD_BLACK, SgfId.ADD_WHITE };
			for (SgfId checkId : checkType) {
				org.cynovik.sgf.Property checkProp = node.getProperty(checkId);

				if (checkProp != null) {
					String[] strs = checkProp.getStrings();

					for (String str : strs) {
						if (str.equals(point_.getString())) {
							// 同じ場所に AB/AW がある場合は AE を追加せず削除のみ行う
							edit = null;
							break;
						}
					}
				}
			}
		}

		// A null property type makes UpdateProperty work on the current position.
		UpdateProperty command = new UpdateProperty(null, edit, delete);
		command.setNodeListEditor(getNodeListEditor());
		return command;
	}


	/**
	 * Each property built here carries a single value: the point's SGF string.
	 */
	private org.cynovik.sgf.Property makeSetupMove(SgfColor color) {
		org.cynovik.sgf.Property edit = new org.cynovik.sgf.Property();
		edit.setId(getSetupType(color).id());
		edit.addValue(new Value(point_.getString()));
		return edit;
	}


	/**
	 * Anything that is neither BLACK nor WHITE, null included, maps to ADD_EMPTY.
	 */
	private SgfId getSetupType(SgfColor color) {
		if (SgfColor.BLACK.equals(color)) {
			return SgfId.ADD_BLACK;
		}
		else if (SgfColor.WHITE.equals(color)) {
			return SgfId.ADD_WHITE;
		}
		return SgfId.ADD_EMPTY;
	}


	@Override
	protected void executeNodeListCommand() {
		actualCommand_.execute();
	}


	@Override
	protected void undoNodeListCommand() {
		actualCommand_.undo();
	}


	@Override
	public EnumSet<ModelInfluence> getInfluence() {
		return EnumSet.of(ModelInfluence.NODE_DOWNWARD, ModelInfluence.NODE_CURRENT);
	}
}
