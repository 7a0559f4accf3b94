/*
 * Action that removes the active collection's root game tree filter by issuing a FilterRgtCommand
 * that lists every index. A window listener tracks the active controller, registers this action on
 * that controller's event broker and holds the controller weakly. The inner Adapter re-evaluates
 * enablement whenever the collection or the index filter changes. The action is enabled only while
 * the filter and the collection differ in size.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.model.CollectionProxy;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;
import org.cynovik.yukinoshita.view.cmd.FilterRgtCommand;
import org.cynovik.yukinoshita.view.monitor.CollectionMonitor;

public class ClearRgtFilter
		extends AbstractAction
		implements Adaptable {

	private static final Log log_s_ = LogFactory.getLog(ClearRgtFilter.class);
	private final Adapter adapter_;
	private Reference<CollectionController> refGfc_;
		
	public ClearRgtFilter(final WindowController controller) {
		super(controller);
		adapter_ = new Adapter();
		refGfc_ = new WeakReference<CollectionController>(null);
		controller.addListener(new WindowControllerListener() {
			public void changeActive(CollectionController gfc) {
				changeController(gfc);
			}
		});
		// Starts disabled until changeActive supplies a controller whose collection is filtered.
		setEnabled(false);
	}
	
	@Override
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

	private void changeController(CollectionController collCtrl) {
		final CollectionController oldCtrl = refGfc_.get();
		if (oldCtrl != null) {
			oldCtrl.getEventBroker().removeView(this);
		}
		// With no new controller the action is disabled and is not registered with any broker.
		if (collCtrl == null) {
			setEnabled(false);
			return;
		}
		collCtrl.getEventBroker().addView(this);
		refGfc_ = new WeakReference<CollectionController>(collCtrl);
		setEnabled(isRgtFiltered(collCtrl));
	}
	
	/**
	 * Filtered means the filter list and the collection differ in size. For example, 5 games with
	 * filter [0, 2] gives 5 != 2, so true, while a null controller gives false.
	 */
	private boolean isRgtFiltered(final CollectionController collCtrl) {
		return collCtrl != null
				&& collCtrl.getCollectionProxy().size()
				!= collCtrl.getIndexFilter().size();
	}

	@Override
	public void run() {
		final CollectionController collCtrl
				= controller_.getActiveCollectionController();
		if (collCtrl == null) {
			log_s_.log(LogLevel.WARN, "[BUG] Can't find Controller.");
			return;
		}
		// Builds [0, 1, ..., n-1] for n games, so the new filter has the same size as the
		// collection and isRgtFiltered would then report false.
		final List<Integer> indecies = new ArrayList<>(
				collCtrl.getCollectionProxy().size());
		for (int i = 0; i < collCtrl.getCollectionProxy().size(); ++i) {
			indecies.add(Integer.valueOf(i));
		}
		final FilterRgtCommand cmd = new FilterRgtCommand(indecies);
		collCtrl.getEventBroker().executeCommand(cmd);
	}
	
	private class Adapter implements CollectionMonitor {
		public void update(CollectionProxy model) {
			final CollectionController collCtrl
					= refGfc_.get();
			setEnabled(isRgtFiltered(collCtrl));
		}

		public void changeIndexFilter(List<Integer> data) {
			final CollectionController collCtrl = refGfc_.get();
			setEnabled(isRgtFiltered(collCtrl));
		}
	}
}
