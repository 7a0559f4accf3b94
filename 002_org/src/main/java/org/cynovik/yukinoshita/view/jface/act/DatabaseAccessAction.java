/*
 * Base for actions that are enabled only while the context attribute DatabaseManager.ENABLE_DB is
 * true.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.util.Collections;
import java.util.Set;

import org.cynovik.yukinoshita.DatabaseManager;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.view.WindowController;

abstract class DatabaseAccessAction extends ContextListeningAction {
	
	DatabaseAccessAction(WindowController controller) {
		super(controller);
		// An empty set is passed only to compute the initial enabled state. attributeChanged
		// ignores the names and rereads the flag on every notification.
		attributeChanged(Collections.<String>emptySet());
	}
	
	@Override
	protected void attributeChanged(Set<String> attributeNames) {
		setEnabled(Yukinoshita.context(null).getAttribute(
				DatabaseManager.ENABLE_DB).booleanValue());
	}
}
