/*
 * Runs commands and keeps their undo and redo history in two lists: execute appends to the
 * executed list and empties the undone list, undo moves the newest executed command to the front
 * of the undone list, and redo moves it back. Each step runs the command first, then notifies the
 * registered listeners, then records the command in the one shared Status object. Status also
 * reports whether undo or redo is possible and gives display names. Calling undo or redo with an
 * empty history throws NoSuchElementException from LinkedList.
 */
package org.cynovik.cmd;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.lang.NameDisplayable;
import org.cynovik.util.ArgumentChecker;

public class CommandDriver {
	private static final Log log_s_ = LogFactory.getLog(CommandDriver.class);
	
	public CommandDriver() {
	}

	public void clear() {
		clearUndo();
		clearRedo();
	}

	public void clearUndo() {
		executedCommands_.clear();
	}

	public void clearRedo() {
		undoneCommands_.clear();
	}
	
	public Status getStatus() {
		return status_;
	}
	
	public Status execute(final Command command) {
		ArgumentChecker.throwIfNull(command);
		command.execute();
		executedCommands_.addLast(command);
		// A newly executed command invalidates the redo history, so redo right after execute has
		// nothing to replay.
		undoneCommands_.clear();
		for (final CommandDriverListener l : listeners_) {
			l.executed(command);
		}
		status_.executedCommand_ = command;
		return status_;
	}
	
	public Status redo() {
		final Command command = undoneCommands_.removeFirst();
		command.execute();
		if (log_s_.isTraceEnabled()) {
			log_s_.trace("REDONE: " + command);
		}
		executedCommands_.addLast(command);
		for (final CommandDriverListener l : listeners_) {
			l.redoExecuted(command);
		}
		status_.executedCommand_ = command;
		return status_;
	}
	
	public Status undo() {
		final Command command = executedCommands_.removeLast();
		command.undo();
		if (log_s_.isTraceEnabled()) {
			log_s_.trace("UNDONE: " + command);
		}
		// addFirst keeps the most recently undone command at the front, so redo replays undos in
		// reverse order: undoing C and then B gives [B, C], and redo runs B first.
		undoneCommands_.addFirst(command);
		for (final CommandDriverListener l : listeners_) {
			l.undoExecuted(command);
		}
		status_.executedCommand_ = command;
		return status_;
	}
	
	public void addListener(final CommandDriverListener listener) {
		if (listener == null) {
			return;
		}
		listeners_.add(listener);
	}
	
	public void removeListener(final CommandDriverListener listener) {
		listeners_.remove(listener);
	}
	
	private final LinkedList<Command> executedCommands_ = new LinkedList<Command>();
	private final LinkedList<Command> undoneCommands_ = new LinkedList<Command>();
	private final ArrayList<CommandDriverListener> listeners_ = new ArrayList<CommandDriverListener>();
	/**
	 * Every call returns this same Status instance, so a caller that keeps it sees the changes
	 * made by later calls.
	 */
	private Status status_ = new Status();

	public class Status {
		public Command getExecutedCommand() {
			return executedCommand_;
		}

		public String getRedoName() {
			if (!isRedoable()) {
				return "";
			}
			if (undoneCommands_.getFirst() instanceof NameDisplayable) {
				return ((NameDisplayable) undoneCommands_.getFirst()).displayName();
			}
			return "";
		}

		public String getUndoName() {
			if (!isUndoable()) {
				return "";
			}
			if (executedCommands_.getLast() instanceof NameDisplayable) {
				return ((NameDisplayable) executedCommands_.getLast()).displayName();
			}
			return "";
		}

		public boolean isUndoable() {
			return !executedCommands_.isEmpty();
		}

		public boolean isRedoable() {
			return !undoneCommands_.isEmpty();
		}

		private Status() {
		}

		private Command executedCommand_;
	}
}
