/*
 * Tracks whether a command is currently applied: execute and undo only flip a flag, and each
 * throws IllegalStateException if called twice in a row, so the two must alternate, starting with
 * execute.
 */
package org.cynovik.cmd;

/**
 * ここではコマンドが冪等でない（executeを重複実行できない）ことを許可している．
 */
public abstract class AbstractCommand implements Command {
	public AbstractCommand() {
	}

	@Override
	public void execute() {
		if (isExecuted_) {
			throw new IllegalStateException("Command " + this.toString() + " has already executed.");
		}
		isExecuted_ = true;
	}

	@Override
	public void undo() {
		if (!isExecuted_) {
			throw new IllegalStateException("Command " + this.toString() + " has already undone.");
		}
		isExecuted_ = false;
	}

	private boolean isExecuted_ = false;
}
