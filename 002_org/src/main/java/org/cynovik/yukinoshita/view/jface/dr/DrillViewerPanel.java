/*
 * Shows drill collections through ProblemOutlinePanel children and hands out its event wiring only
 * as a private Adapter returned by getAdapter. As the OutlineMonitor, the adapter replaces the
 * collections in show and then re-applies the stored broker, and it forwards both setFocus
 * overloads to the panel. Its setEventBroker moves the panel's view registration to the new broker
 * before passing the broker to the inherited notifier, which reaches the children through
 * getAdaptables.
 */
package org.cynovik.yukinoshita.view.jface.dr;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.TieredModelEventNotifier;
import org.cynovik.yukinoshita.view.jface.board.ol.CollectionsOutlinePanel;
import org.cynovik.yukinoshita.view.jface.board.ol.IgoOutlinePanelFactory;
import org.cynovik.yukinoshita.view.monitor.OutlineMonitor;

public class DrillViewerPanel
		extends CollectionsOutlinePanel<ProblemOutlinePanel>
		implements Adaptable {

	private final Adapter adapter_;
	private EventBroker eventBroker_;
	
	
	public DrillViewerPanel() {
		// FactoryImpl is how the base class obtains each ProblemOutlinePanel child.
		super(new FactoryImpl(), 4);
		adapter_ = new Adapter();
		// NULL_BROKER lets the first setEventBroker call removeView without a null check.
		eventBroker_ = EventBroker.NULL_BROKER;
	}
	
	
	//Adaptable
	
	/* (非 Javadoc)
	 * @see org.cynovik.util.Adaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(final Class<?> adapterType) {
		if (adapterType == null) return null;
		// Only a type the adapter is an instance of, such as OutlineMonitor, gets the adapter; any
		// other type, and null, give null.
		if (adapterType.isInstance(adapter_)) return adapter_;
		return null;
	}
	
	
	private static class FactoryImpl implements IgoOutlinePanelFactory<ProblemOutlinePanel> {
		
		public ProblemOutlinePanel create() {
			return new ProblemOutlinePanel();
		}
	}
	
	
	private class Adapter extends TieredModelEventNotifier implements OutlineMonitor {
		
		// EventBrokerMonitor

		//Overridden
		/* (非 Javadoc)
		 * @see org.cynovik.yukinoshita.events.TieredModelEventNotifier#setEventBroker(org.cynovik.yukinoshita.events.EventBroker)
		 */
		@Override
		public void setEventBroker(EventBroker eventBroker) {
			ArgumentChecker.throwIfNull(eventBroker);
			
			DrillViewerPanel.this.eventBroker_.removeView(DrillViewerPanel.this);
			DrillViewerPanel.this.eventBroker_ = eventBroker;
			DrillViewerPanel.this.eventBroker_.addView(DrillViewerPanel.this);
			super.setEventBroker(eventBroker);
		}
		
		/* (非 Javadoc)
		 * @see org.cynovik.yukinoshita.events.TieredModelEventNotifier#getAdaptables()
		 */
		@Override
		protected Adaptable[] getAdaptables() {
			return DrillViewerPanel.this.getPanels(new ProblemOutlinePanel[0]);
		}

		
		// OutlineMonitor
		
		/* (非 Javadoc)
		 * @see org.cynovik.yukinoshita.view.monitor.OutlineMonitor#show(org.cynovik.sgf.Collection[])
		 */
		public void show(final Collection[] collections) {
			DrillViewerPanel.this.set(collections);
			// set has just replaced the children, so the current broker goes through the inherited
			// setEventBroker again while getAdaptables reports the new ones.
			super.setEventBroker(DrillViewerPanel.this.eventBroker_);
		}
		
		/* (非 Javadoc)
		 * @see org.cynovik.yukinoshita.view.monitor.OutlineMonitor#setFocus(org.cynovik.sgf.Collection)
		 */
		public void setFocus(final Collection collection) {
			// The qualified this is needed: an unqualified call would resolve to this Adapter
			// method and recurse.
			DrillViewerPanel.this.setFocus(collection);
		}
		
		/* (非 Javadoc)
		 * @see org.cynovik.yukinoshita.view.monitor.OutlineMonitor#setFocus(org.cynovik.sgf.RootGameTree)
		 */
		public void setFocus(final RootGameTree rootGameTree) {
			DrillViewerPanel.this.setFocus(rootGameTree);
		}
		
	}//Adapter

}//DrillViewerPanel
