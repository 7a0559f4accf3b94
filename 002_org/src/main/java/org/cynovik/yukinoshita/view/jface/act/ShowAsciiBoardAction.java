/*
 * Opens an AsciiBoardDialog showing the current node of the active game. The Adapter only listens
 * for active-controller changes and enables the action whenever any controller is active.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;
import org.cynovik.yukinoshita.view.jface.dlg.AsciiBoardDialog;

@SuppressWarnings("serial")
public class ShowAsciiBoardAction extends AbstractAction implements Adaptable {
	private final Adapter adapter_;

	public ShowAsciiBoardAction(WindowController controller) {
		super(controller);
		// Disabled until a non-null controller becomes active.
		setEnabled(false);
		adapter_ = new Adapter();
		controller.addListener(adapter_);
	}

	@Override
	public void run() {
		// Walks from the active controller through the active game's node list to its current
		// node; this assumes a controller is active.
		NodeView cvw = controller_.getActiveCollectionController().getCollectionProxy().getActive().getNodeList().getCurrentNodeView();
		// Creates a child shell of the currently active shell with dialog trim; PRIMARY_MODAL
		// blocks input to that parent while the dialog is open.
		Shell shell = new Shell(Display.getCurrent().getActiveShell(), SWT.PRIMARY_MODAL | SWT.DIALOG_TRIM);
		new AsciiBoardDialog(shell, cvw).open();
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

	private class Adapter implements WindowControllerListener {
		@Override
		public void changeActive(CollectionController gfc) {
			setEnabled(gfc != null);
		}
	}
}
