/*
 * Enforces that execute and undo alternate on one command, throwing IllegalStateException when
 * either is repeated, and leaves the actual work to subclass hooks.
 */
package org.cynovik.cmd;

import org.cynovik.lang.Exceptions;

public abstract class AbstractCommand implements Command {
	private boolean isExecuted_ = false;
	
	@Override
	public final void execute() {
		if(isExecuted_) {
			throw new IllegalStateException(
					Exceptions.format("Command {0} has already executed.", this));
		}
		
		// The flag flips before the subclass hook runs, so a throwing executeCommand still counts
		// as executed.
		isExecuted_ = true;
		executeCommand();
	}
	
	protected abstract void executeCommand();
	
	@Override
	public final void undo() {
		if(!isExecuted_) {
			throw new IllegalStateException(
					Exceptions.format("Command {0} has already undone.", this));
		}
		
		isExecuted_ = false;
		undoCommand();
	}
	
	protected abstract void undoCommand();
}
