/*
 * Sets VW on the root via an UpdateProperty of type ROOT, which searches back from the position
 * for a node holding root properties and falls back to index 0. The value is computed once in
 * setup, and execute and undo delegate to the built command.
 */
package org.cynovik.yukinoshita.model.cmd;

import java.util.EnumSet;

import org.cynovik.sgf.Property;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.util.SgfRectangle;
import org.cynovik.sgf.util.filter.UpdateVwFilter;

/**
 * ルートノードに VW プロパティを設定/削除するコマンドです。
 */
public class SetVwAtRoot extends NodeListCommand {
	private UpdateProperty command_ = null;


	@Override
	protected boolean setup() {
		if (command_ != null) {
			return true;
		}
		if (getNodeListEditor() == null) {
			return false;
		}
		// 標準の表示範囲を算出して VW プロパティを設定する（範囲がなければ削除）
		SgfRectangle vwValue = UpdateVwFilter.calcStandardArea(getNodeListEditor().getRoot());
		Property edit = null;
		if (vwValue != null) {
			edit = new Property(SgfId.VIEW, vwValue.getValue());
		}
		// When no area is found, edit stays null and no deletions are passed.
		command_ = new UpdateProperty(PropertyType.ROOT, edit);
		command_.setNodeListEditor(getNodeListEditor());
		// Execute shows the root, while undo returns to the position held at setup time.
		setExecutedNodeIndex(0);
		setUndoneNodeIndex(getNodeListEditor().getPositionIndex());
		return true;
	}


	@Override
	protected void executeNodeListCommand() {
		command_.execute();
	}


	@Override
	protected void undoNodeListCommand() {
		command_.undo();
	}


	@Override
	public EnumSet<ModelInfluence> getInfluence() {
		return EnumSet.of(ModelInfluence.ROOT_GAME_TREE, ModelInfluence.NODE_CURRENT);
	}
}
