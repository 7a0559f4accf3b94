/*
 * Removes the VIEW property from the root node as an undoable command. setup builds one
 * UpdateProperty from a null and the root node's current VIEW property, and execute and undo both
 * hand off to it. setup returns false when no node list editor is attached.
 */
package org.cynovik.yukinoshita.model.cmd;

import java.util.EnumSet;

import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;

/**
 * ルートノードの VW プロパティを削除するコマンドです。
 */
public class UnsetVwAtRoot extends NodeListCommand {
	private UpdateProperty command_ = null;


	@Override
	protected boolean setup() {
		// Once built, the inner command is reused, so a repeated setup keeps the VIEW property
		// captured the first time.
		if (command_ != null) {
			return true;
		}
		if (getNodeListEditor() == null) {
			return false;
		}
		command_ = new UpdateProperty(PropertyType.ROOT, null,
				getNodeListEditor().getRoot().getRootNode().getProperty(SgfId.VIEW));
		command_.setNodeListEditor(getNodeListEditor());
		// As SetVwAtRoot: execution shows the root node, undo returns to the position at setup.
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
