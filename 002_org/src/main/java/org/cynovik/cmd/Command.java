/*
 * An operation that can be performed by execute and reversed by undo.
 */
package org.cynovik.cmd;

public interface Command {
	public void execute();
	public void undo();
}
