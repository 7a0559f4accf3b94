/*
 * Keeps undo and redo history for Command objects. execute runs a command and pushes it on the
 * undo stack. undo moves the latest executed command to the front of the redo list, and redo moves
 * it back. A new execute empties the redo list. Each operation notifies listeners and returns one
 * shared Status object, which reads both stacks live.
 */
package org.cynovik.cmd;

import java.util.ArrayList;
import java.util.LinkedList;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.lang.NameDisplayable;

public class CommandDriver {
	private static final Log log_s_ = LogFactory.getLog(CommandDriver.class);
	
	private final LinkedList<Command> executedCommands_;
	private final LinkedList<Command> undoneCommands_;
	private final ArrayList<CommandDriverListener> listeners_;
	
	/**
	 * A single instance is reused by every call, and its executed command is overwritten each
	 * time.
	 */
	private Status status_;
	
	public CommandDriver() {
		executedCommands_ = new LinkedList<Command>();
		undoneCommands_ = new LinkedList<Command>();
		listeners_ = new ArrayList<CommandDriverListener>();
		status_ = new Status();
	}
	
	/**
	 * Empties both histories without notifying listeners.
	 */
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
		// The command runs before it is recorded, so if execute throws, the command enters neither
		// history.
		command.execute();
		executedCommands_.addLast(command);
		// Executing something new discards the redo list.
		undoneCommands_.clear();
		// Listeners run before the status is updated, so getStatus() inside a listener still names
		// the previous command.
		for(final CommandDriverListener l : listeners_) {
			l.executed(command);
		}
		status_.executedCommand_ = command;
		return status_;
	}

	public Status redo() {
		// removeFirst throws NoSuchElementException when nothing is redoable, so callers check
		// isRedoable first.
		Command command = undoneCommands_.removeFirst();
		command.execute();
		log_s_.log(LogLevel.TRACE, "REDONE: {0}", command);
		executedCommands_.addLast(command);
		for(final CommandDriverListener l : listeners_) {
			l.redoExecuted(command);
		}
		status_.executedCommand_ = command;
		return status_;
	}

	public Status undo() {
		// removeLast throws NoSuchElementException when nothing is undoable, so callers check
		// isUndoable first.
		final Command command = executedCommands_.removeLast();
		command.undo();
		log_s_.log(LogLevel.TRACE, "UNDONE: {0}", command);
		// Adding at the front makes the most recently undone command the first one redone.
		undoneCommands_.addFirst(command);
		for(final CommandDriverListener l : listeners_) {
			l.undoExecuted(command);
		}
		status_.executedCommand_ = command;
		return status_;
	}
	
	public void addListener(final CommandDriverListener listener) {
		// Null is ignored, and a listener added twice is kept twice and notified twice.
		if(listener == null) return;
		listeners_.add(listener);
	}
	
	public void removeListener(final CommandDriverListener listener) {
		listeners_.remove(listener);
	}
	
	public class Status {
		private Command executedCommand_;
		
		private Status() {}

		public Command getExecutedCommand() {
			return executedCommand_;
		}
		
		/**
		 * Returns an empty string when nothing is redoable or the next command does not implement
		 * NameDisplayable.
		 */
		public String getRedoName() {
			if(isRedoable() && undoneCommands_.getFirst() instanceof NameDisplayable) {
				return ((NameDisplayable)undoneCommands_.getFirst()).displayName();
			}
			return "";
		}
		
		public String getUndoName() {
			if(isUndoable() && executedCommands_.getLast() instanceof NameDisplayable) {
				return ((NameDisplayable)executedCommands_.getLast()).displayName();
			}
			return "";
		}
		
		public boolean isUndoable() {
			return !executedCommands_.isEmpty();
		}

		public boolean isRedoable() {
			return !undoneCommands_.isEmpty();
		}
		
	}
}
