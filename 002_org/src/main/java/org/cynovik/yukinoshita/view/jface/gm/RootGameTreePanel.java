package org.cynovik.yukinoshita.view.jface.gm;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.io.Ios;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.events.TieredModelEventNotifier;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;

/**
 * "Move" tab of the controller panel: the node list panel that fits the game type and edit mode.
 */
public class RootGameTreePanel implements YukinoshitaPanel {

	private final NodeListControllerPanel nodeListControllerPanel_ = new NodeListControllerPanel();

	private final Adapter adapter_ = new Adapter();

	/**
	 * {@inheritDoc}
	 */
	public Object getAdapter(final Class<?> adapterType) {
		if (adapterType == null) return null;
		if (adapterType.isAssignableFrom(adapter_.getClass())) return adapter_;
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	public Control createContents(final Composite parent) {
		return nodeListControllerPanel_.createContents(parent);
	}

	/**
	 * {@inheritDoc}
	 */
	public Control getControl() {
		return nodeListControllerPanel_.getControl();
	}

	/**
	 * {@inheritDoc}
	 */
	public void close() {
		Ios.closeQuietly(nodeListControllerPanel_);
	}

	/**
	 * Hands the broker on to the node list panel.
	 */
	private class Adapter extends TieredModelEventNotifier {

		/** {@inheritDoc} */
		@Override
		protected Adaptable[] getAdaptables() {
			return new Adaptable[]{nodeListControllerPanel_};
		}
	}
}
