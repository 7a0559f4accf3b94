/*
 * Action that closes the window's collections one after another and is enabled only while the
 * window has an active collection controller.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;

public class CloseAllTabAction extends AbstractAction implements Adaptable {

	private final Adapter adapter_;
	
	public CloseAllTabAction(WindowController controller) {
		super(controller);
		adapter_ = new Adapter();
		controller_.addListener(adapter_);
		setEnabled(false);
	}

	public Object getAdapter(Class<?> adapter) {
		if (adapter == null) {
			return null;
		}
		final Class<?> adapterClass = adapter_.getClass();
		if (adapter.isAssignableFrom(adapterClass)) {
			return adapter_;
		}
		return null;
	}
	
	@Override
	public void run() {
		while (controller_.closeActive());
		updateStateAndLabel();
	}
	
	private void updateStateAndLabel() {
		// Shared by run and by the Adapter's changeActive callback.
		setEnabled(controller_.getActiveCollectionController() != null);
	}
	
	private class Adapter implements WindowControllerListener {
		public void changeActive(CollectionController gfc) {
			updateStateAndLabel();
		}
	}
}
