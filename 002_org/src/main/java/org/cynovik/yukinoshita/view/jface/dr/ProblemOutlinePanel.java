/*
 * One board in the drill outline: once its contents are created, releasing the mouse on the board
 * sends a FocusInDrillEditorCommand for this panel's game tree to whichever broker the private
 * Adapter last received.
 */
package org.cynovik.yukinoshita.view.jface.dr;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.EventBrokerMonitor;
import org.cynovik.yukinoshita.view.cmd.FocusInDrillEditorCommand;
import org.cynovik.yukinoshita.view.jface.board.ol.Alignment;
import org.cynovik.yukinoshita.view.jface.board.ol.BasicOutlinePanel;

public class ProblemOutlinePanel extends BasicOutlinePanel implements Adaptable {
	
	private final Adapter adapter_;
	private EventBroker eventBroker_;


	public ProblemOutlinePanel() {
		setAlignment(Alignment.BOTTOM);
		
		adapter_ = new Adapter();
		// Until a broker arrives, clicks go to NULL_BROKER, and the first swap needs no null
		// check.
		eventBroker_ = EventBroker.NULL_BROKER;

	}

	
	//Adaptable
	
	/* (非 Javadoc)
	 * @see org.cynovik.util.Adaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(final Class<?> adapterType) {
		if (adapterType == null) {
			return null;
		}
		// Matches EventBrokerMonitor, Object or the adapter's own class; other types and null give
		// null.
		if (adapterType.isAssignableFrom(adapter_.getClass())) {
			return adapter_;
		}
		return null;
	}
	
	
	//BasicOutlinePanel

	@Override
	public Control createContents(final Composite parent) {
		Control control = super.createContents(parent);
		
		// Added after super.createContents so the board control exists; the listener reads
		// eventBroker_ and the game tree at each click, so later changes are picked up.
		getBoardControl().addMouseListener(new MouseAdapter(){
			@Override
			public void mouseUp(MouseEvent e) {
				eventBroker_.executeCommand(new FocusInDrillEditorCommand(getRootGameTree()));
			}
		});
		
		return control;
	}


	private class Adapter implements EventBrokerMonitor {
		
		// EventBrokerMonitor
		
		/* (非 Javadoc)
		 * @see org.cynovik.yukinoshita.events.EventBrokerMonitor#setEventBroker(org.cynovik.yukinoshita.events.EventBroker)
		 */
		public void setEventBroker(final EventBroker eventBroker) {
			// Rejected before the old broker is touched.
			ArgumentChecker.throwIfNull(eventBroker);
			
			eventBroker_.removeView(ProblemOutlinePanel.this);
			eventBroker_ = eventBroker;
			eventBroker_.addView(ProblemOutlinePanel.this);
		}
		
	}//Adapter
	
}//ProblemOutlinePanel
