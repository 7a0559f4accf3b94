/*
 * Action that asks the window controller to apply its default layout.
 */
package org.cynovik.yukinoshita.view.jface.act;

import org.cynovik.yukinoshita.view.WindowController;

public class DefaultLayoutAction extends AbstractAction {

	public DefaultLayoutAction(WindowController controller) {
		super(controller);
	}

	@Override
	public void run() {
		controller_.defaultLayout();
	}
}
