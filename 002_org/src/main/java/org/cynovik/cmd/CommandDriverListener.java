/*
 * Callbacks that CommandDriver invokes after executing, undoing or redoing a command.
 */
package org.cynovik.cmd;

public interface CommandDriverListener {
	public void undoExecuted(Command command);

	public void executed(Command command);

	public void redoExecuted(Command command);
}
