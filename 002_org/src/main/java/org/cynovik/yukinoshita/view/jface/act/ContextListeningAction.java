/*
 * Base for actions that react to changes in the application context: the constructor registers a
 * listener that forwards changed attribute names to attributeChanged, and close removes it again,
 * so each instance stays registered until close is called.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.io.Closeable;
import java.io.IOException;
import java.util.Set;

import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.ContextListener;
import org.cynovik.yukinoshita.view.WindowController;

abstract class ContextListeningAction extends AbstractAction implements Closeable {

	private final ContextListener listener_;
	
	ContextListeningAction(WindowController controller) {
		super(controller);
		listener_ = new ContextListener() {
			public void attributeChanged(Set<String> attributeNames) {
				ContextListeningAction.this.attributeChanged(attributeNames);
			}
		};
		Yukinoshita.context().addListener(listener_);
	}
	
	public final void close() throws IOException {
		Yukinoshita.context().removeListener(listener_);
	}
	
	protected abstract void attributeChanged(final Set<String> attributeNames);
}
