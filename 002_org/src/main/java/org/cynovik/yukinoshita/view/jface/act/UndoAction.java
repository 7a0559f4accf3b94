/*
 * Runs an UndoComamnd on the active collection's event broker; if the driver then reports a
 * NodeListCommand, it passes that command's influence to the controller for a refresh. The inner
 * Adapter keeps the enabled state and label in step with the command driver status. The action is
 * enabled only in edit mode with an undoable status, and its label carries the undo name. The
 * Adapter reacts to command execution, active-controller and edit-mode changes, game updates and
 * the coordinates context, and holds the controller weakly.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.io.Closeable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Set;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.cmd.CommandDriver;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.Message;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.model.cmd.NodeListCommand;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;
import org.cynovik.yukinoshita.view.cmd.UndoComamnd;
import org.cynovik.yukinoshita.view.monitor.CommandDriverDefaultMonitor;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;

public class UndoAction extends ContextListeningAction implements Adaptable, Closeable {
	private static final Log log_s_ = LogFactory.getLog(UndoAction.class);
	private static final Message CLB_NAME = new Message(UndoAction.class, "clbName");
	private final Adapter adapter_ = new Adapter();

	public UndoAction(WindowController controller) {
		super(controller);
		controller_.addListener(adapter_);
		// An empty name fills the label's name slot until a controller supplies an undo name.
		setCommandName("");
		setEnabled(false);
	}

	@Override
	protected void attributeChanged(Set<String> changed) {
		// Only a change to the coordinates label context triggers a refresh; other changed
		// attributes are ignored.
		if (changed.contains(CoordinatesLabelProvider.CONTEXT.id())) {
			adapter_.updateImpl();
		}
	}

	@Override
	public Object getAdapter(Class<?> adapter) {
		if (adapter == null) {
			return null;
		}

		if (adapter.isAssignableFrom(adapter_.getClass())) {
			return adapter_;
		}
		return null;
	}

	private void setCommandName(String name) {
		setText(CLB_NAME.get(name));
	}


	@Override
	public void run() {
		if (controller_ == null) {
			log_s_.log(LogLevel.WARN, "#setController(...) hasn't call yet. #run() call is ignored.");
			return;
		}
		// Disables the active shell while the undo runs. The finally block re-enables it even if
		// the command throws.
		Shell shell = Display.getCurrent().getActiveShell();
		try {
			shell.setEnabled(false);
			CollectionController c = controller_.getActiveCollectionController();
			UndoComamnd cmd = new UndoComamnd();
			c.getEventBroker().executeCommand(cmd);
			// The status is read after executeCommand returns; only a NodeListCommand supplies an
			// influence to pass on.
			CommandDriver.Status s = c.getCollectionProxy().getActive().getCommandDriverStatus();
			if (s.getExecutedCommand() instanceof NodeListCommand) {
				//update by undoed command.
				c.updateByRedoUndo(((NodeListCommand) s.getExecutedCommand()).getInfluence());
			}

		} finally {
			shell.setEnabled(true);
		}
	}

	private class Adapter extends CommandDriverDefaultMonitor implements ControllerStatusMonitor, WindowControllerListener, GameMonitor {
		/**
		 * Held weakly so the action alone does not keep a collection controller reachable.
		 */
		private Reference<CollectionController> refGfc_ = new WeakReference<>(null);

		@Override
		public void commandExecuted(CommandDriver.Status status) {
			ArgumentChecker.throwIfNull(status);
			CollectionController gfc = refGfc_.get();
			if (gfc != null) {
				// Events that arrive while no controller is held are ignored, leaving the label
				// and state as they were.
				setEnabled(gfc.isEditMode() && status.isUndoable());
				setCommandName(status.getUndoName());
			}
		}

		@Override
		public void changeActive(CollectionController gfc) {
			CollectionController old = refGfc_.get();
			if (old != null) {
				// Unregisters from the previous broker before registering with the new one.
				old.getEventBroker().removeView(UndoAction.this);
			}

			refGfc_ = new WeakReference<>(gfc);
			if (gfc == null) {
				setEnabled(false);
				setCommandName("");

			} else {
				gfc.getEventBroker().addView(UndoAction.this);
				CommandDriver.Status s = gfc.getCollectionProxy().getActive().getCommandDriverStatus();
				setEnabled(gfc.isEditMode() && s.isUndoable());
				setCommandName(s.getUndoName());
			}
		}

		@Override
		public void setEditMode(boolean b) {
			CollectionController gfc = refGfc_.get();
			// Without a controller, this logs a warning and leaves the enabled state and label
			// unchanged.
			if (gfc == null) {
				log_s_.log(LogLevel.WARN, "Lost GameFraemController (BUG)");
				return;
			}
			// Leaving edit mode always disables the action and blanks the name, whatever the
			// driver status is.
			if (b) {
				CommandDriver.Status s = gfc.getCollectionProxy().getActive().getCommandDriverStatus();
				setEnabled(s.isUndoable());
				setCommandName(s.getUndoName());
			} else {
				setEnabled(false);
				setCommandName("");
			}
		}

		@Override
		public void changeHandlerPhase(HandlerPhase phase) {
		}

		@Override
		public void update(RgtProxy gt) {
			updateImpl();
		}

		/**
		 * Shared refresh for game updates and context changes; it falls back to disabled with an
		 * empty name when no controller is held.
		 */
		private void updateImpl() {
			CollectionController gfc = refGfc_.get();
			if (gfc != null) {
				CommandDriver.Status s = gfc.getCollectionProxy().getActive().getCommandDriverStatus();
				setEnabled(gfc.isEditMode() && s.isUndoable());
				setCommandName(s.getUndoName());

			} else {
				setEnabled(false);
				setCommandName("");
			}
		}
	}
}
