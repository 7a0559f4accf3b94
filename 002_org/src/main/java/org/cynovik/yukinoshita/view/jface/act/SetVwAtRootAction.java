/*
 * Runs a SetVwAtRoot command on the active collection's event broker. The action is enabled only
 * while a collection controller is active and in edit mode. Its Adapter tracks the active
 * controller through a weak reference, moves the action's view registration from the old broker to
 * the new one, and copies edit-mode changes into the enabled state.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.model.cmd.SetVwAtRoot;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;

@SuppressWarnings("serial")
public class SetVwAtRootAction extends AbstractAction implements Adaptable {
	private final Adapter adapter_ = new Adapter();

	public SetVwAtRootAction(WindowController controller) {
		super(controller);
		controller.addListener(adapter_);
		// Stays disabled until the first changeActive call brings a controller.
		setEnabled(false);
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

	@Override
	public void run() {
		CollectionController gfc = controller_.getActiveCollectionController();
		// Relies on an active controller; the enabled state is false whenever the Adapter holds
		// none.
		gfc.getEventBroker().executeCommand(new SetVwAtRoot());
	}

	private class Adapter implements ControllerStatusMonitor, WindowControllerListener {
		private Reference<CollectionController> refGfc_ = new WeakReference<>(null);

		@Override
		public void changeActive(CollectionController gfc) {
			CollectionController old = refGfc_.get();
			if (old != null) {
				// Unregisters from the old broker first, so the action is registered with at most
				// one broker at a time.
				old.getEventBroker().removeView(SetVwAtRootAction.this);
			}

			refGfc_ = new WeakReference<>(gfc);
			if (gfc == null) {
				setEnabled(false);

			} else {
				setEnabled(gfc.isEditMode());
				gfc.getEventBroker().addView(SetVwAtRootAction.this);
			}
		}

		@Override
		public void setEditMode(boolean b) {
			// Copies the edit mode straight into the enabled state without rechecking that a
			// controller is still held.
			setEnabled(b);
		}

		@Override
		public void changeHandlerPhase(HandlerPhase phase) {
		}
	}
}
