/*
 * Runs several node-list commands as one undoable step under a single display name. setup hands
 * each child this command's editor and prepares them in order. Children execute first to last and
 * undo last to first, so each child's undo sees the state it left, and the influence is the union
 * of all children's.
 */
package org.cynovik.yukinoshita.model.cmd;

import java.util.EnumSet;

import org.cynovik.lang.ArgumentChecker;

/**
 * 複数のコマンドを逐次的に実行するコマンドです。
 */
public class SequentialCommand extends NodeListCommand {
	private final String displayName_;
	private final NodeListCommand[] commands_;

	public SequentialCommand(String displayName, NodeListCommand... commands) {
		ArgumentChecker.throwIfNull(displayName);
		ArgumentChecker.throwIfNull((Object[])commands);
		displayName_ = displayName;
		commands_ = commands;
	}


	@Override
	public EnumSet<ModelInfluence> getInfluence() {
		EnumSet<ModelInfluence> set = EnumSet.noneOf(ModelInfluence.class);
		for (NodeListCommand cmd : commands_) {
			set.addAll(cmd.getInfluence());
		}
		return set;
	}


	@Override
	public String displayName() {
		return displayName_;
	}


	@Override
	protected boolean setup() {
		boolean rc = true;
		for (NodeListCommand cmd : commands_) {
			cmd.setNodeListEditor(getNodeListEditor());
			// The non-short-circuit &= still sets up every child after one fails, and the result
			// is false if any failed.
			rc &= cmd.setup();
			// Each child overwrites these, so the last child's indices end up as this command's
			// own.
			setExecutedNodeIndex(cmd.getExecutedNodeIndex());
			setUndoneNodeIndex(cmd.getUndoneNodeIndex());
		}
		return rc;
	}


	@Override
	protected void executeNodeListCommand() {
		for (int i = 0; i < commands_.length; ++i) {
			commands_[i].execute();
		}
	}


	@Override
	protected void undoNodeListCommand() {
		for (int i = commands_.length - 1; 0 <= i; --i) {
			commands_[i].undo();
		}
	}
}
