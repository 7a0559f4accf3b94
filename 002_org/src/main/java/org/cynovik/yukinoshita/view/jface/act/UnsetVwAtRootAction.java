/*
 * Runs an UnsetVwAtRoot command on the active collection's event broker. The action is enabled
 * only in edit mode while the root node of the active game's root game tree contains a VIEW
 * property. The Adapter recomputes this through one method, updateEnabled, on active-controller
 * changes, edit-mode changes and current-node changes. All three events therefore apply the same
 * rule. The Adapter holds the controller weakly and moves the action's registration between
 * brokers.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import org.cynovik.sgf.SgfId;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.UnsetVwAtRoot;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

@SuppressWarnings("serial")
public class UnsetVwAtRootAction extends AbstractAction implements Adaptable {
	private final Adapter adapter_ = new Adapter();

	public UnsetVwAtRootAction(WindowController controller) {
		super(controller);
		controller.addListener(adapter_);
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
		gfc.getEventBroker().executeCommand(new UnsetVwAtRoot());
	}

	private class Adapter implements ControllerStatusMonitor, WindowControllerListener, NodeMonitor {
		private Reference<CollectionController> refGfc_ = new WeakReference<>(null);

		@Override
		public void changeActive(CollectionController gfc) {
			CollectionController old = refGfc_.get();
			if (old != null) {
				// Unregisters from the old broker first, so the action listens to one collection
				// at a time.
				old.getEventBroker().removeView(UnsetVwAtRootAction.this);
			}

			refGfc_ = new WeakReference<>(gfc);
			if (gfc != null) {
				gfc.getEventBroker().addView(UnsetVwAtRootAction.this);
			}

			// Runs even when gfc is null, so the action becomes disabled once no controller is
			// active.
			updateEnabled();
		}

		@Override
		public void setEditMode(boolean b) {
			updateEnabled();
		}

		@Override
		public void changeHandlerPhase(HandlerPhase phase) {
		}

		@Override
		public void currentChanged(NodeView cvw) {
			// The check looks at the tree's root, not at cvw, so the new current node only serves
			// as a trigger.
			updateEnabled();
		}

		private void updateEnabled() {
			CollectionController gfc = refGfc_.get();
			if (gfc == null) {
				setEnabled(false);

			} else {
				// Any VIEW property on the root node counts, whatever its value.
				boolean isSetted =
					gfc.getCollectionProxy().getActive()
					.getRootGameTree().getRootNode().contains(SgfId.VIEW);
				setEnabled(isSetted && gfc.isEditMode());
			}
		}
	}
}
