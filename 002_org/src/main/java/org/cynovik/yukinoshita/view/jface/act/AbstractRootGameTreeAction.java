/*
 * Shared base for actions that work on the root game trees of the active collection, keeping each
 * action's enabled state in step with that collection. The window controller reports
 * active-collection changes to the inner Adapter. The Adapter moves this action's registration
 * from the old controller's event broker to the new one and stores the new controller in a weak
 * reference. Every later status, collection or game notification reruns isRunnable, which
 * subclasses override to tighten or loosen the rule. Subclasses reach the current controller
 * through getGameFrameController, which returns null when there is none or it has been collected.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.List;

import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.type.GameType;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.model.CollectionProxy;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;
import org.cynovik.yukinoshita.view.cmd.ChangeGameCommand;
import org.cynovik.yukinoshita.view.jface.dlg.SelectTargetFileDialog;
import org.cynovik.yukinoshita.view.monitor.CollectionMonitor;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;

public class AbstractRootGameTreeAction extends AbstractAction implements Adaptable {

	private static final Log log_s_ = LogFactory.getLog(AbstractRootGameTreeAction.class);
	
	/**
	 * Held weakly so this action does not keep a controller reachable. It starts empty, so get()
	 * returns null until the first changeActive.
	 */
	private Reference<CollectionController> refGfc_;
	private final Adapter adapter_;
	
	public AbstractRootGameTreeAction(WindowController controller) {
		super(controller);
		refGfc_ = new WeakReference<>(null);
		adapter_ = new Adapter();
		controller.addListener(adapter_);
	}
	
	protected final CollectionController getGameFrameController() {
		return refGfc_.get();
	}
	
	protected EnumSet<SelectTargetFileDialog.Type> getTypes() {
		// Starts from PERMITS_NEW_FILE and adds the permission that matches the active game's
		// type. With no controller only PERMITS_NEW_FILE remains, and an unexpected type empties
		// the set entirely.
		final EnumSet<SelectTargetFileDialog.Type> types
				= EnumSet.of(SelectTargetFileDialog.Type.PERMITS_NEW_FILE);
		final CollectionController gfc = getGameFrameController();
		if (gfc != null) {
			final GameType gameType = gfc.getCollectionProxy().getActive().getGameType();
			switch (gameType) {
			case GAME:
				types.add(SelectTargetFileDialog.Type.PERMITS_GAME);
				break;
			case PROBLEM:
				types.add(SelectTargetFileDialog.Type.PERMITS_PROBLEM);
				break;
			default:
				log_s_.log(LogLevel.WARN, "Unsupported game type (Maybe BUG). TYPE:{0}", gameType.name());
				types.clear();
				break;
			}
		}
		return types;
	}
	
	/**
	 * Runnable only with a controller in edit mode, at least two entries in the collection, and a
	 * first entry that is not a DRILL. For example, a one-game collection gives false.
	 */
	protected boolean isRunnable(final CollectionController ctrl) {
		if (ctrl == null || !ctrl.isEditMode()) {
			return false;
		}
		final Collection coll = ctrl.getCollection();
		if (coll.size() < 2) {
			return false;
		}
		if (GameType.DRILL.equals(coll.get(0).getGameType())) {
			return false;
		}
		return true;
	}
	
	protected void notifyCollectionViewer(CollectionController ctrl) {
		final CollectionProxy collProxy = ctrl.getCollectionProxy();
		// Pushes the proxy to each CollectionMonitor registered on the broker. The cast relies on
		// getListeners returning only that type.
		for (Object listener : ctrl.getEventBroker().getListeners(CollectionMonitor.class)) {
			final CollectionMonitor monitor = (CollectionMonitor) listener;
			monitor.update(collProxy);
		}
	}

	protected void changeForLastGame(final CollectionController ctrl) {
		// The target is the last index; for example, a proxy of size 3 gives ChangeGameCommand(2).
		final ChangeGameCommand cmd = new ChangeGameCommand(
				ctrl.getCollectionProxy().size() - 1);
		ctrl.getEventBroker().executeCommand(cmd);
	}
	
	@Override
	public Object getAdapter(Class<?> adapter) {
		if (adapter == null) {
			return null;
		}
		final Class<?> adapterClass = adapter_.getClass();
		// Returns the inner Adapter when the requested type is one it implements or a supertype of
		// it, such as CollectionMonitor or Object. Any other type gives null.
		if (adapter.isAssignableFrom(adapterClass)) {
			return adapter_;
		}
		return null;
	}
	
	private class Adapter implements
			WindowControllerListener
			, ControllerStatusMonitor
			, CollectionMonitor
			, GameMonitor {

		public void changeActive(CollectionController gfc) {
			final CollectionController oldGfc = refGfc_.get();
			// Unregistering from the old broker before registering with the new one keeps this
			// action attached to at most one broker at a time.
			if (oldGfc != null) {
				oldGfc.getEventBroker().removeView(AbstractRootGameTreeAction.this);
			}
			if (gfc != null) {
				gfc.getEventBroker().addView(AbstractRootGameTreeAction.this);
			}
			refGfc_ = new WeakReference<>(gfc);
			// Enablement is recomputed for the new controller, so a null controller disables the
			// action.
			setEnabled(isRunnable(gfc));
		}

		public void changeHandlerPhase(HandlerPhase phase) {
			/* do nothing */
		}

		public void setEditMode(boolean enabled) {
			final CollectionController ctrl = refGfc_.get();
			setEnabled(isRunnable(ctrl));
		}

		public void update(CollectionProxy model) {
			final CollectionController ctrl = refGfc_.get();
			setEnabled(isRunnable(ctrl));
		}

		public void changeIndexFilter(List<Integer> data) {
			// ignore
		}

		public void update(RgtProxy model) {
			final CollectionController ctrl = refGfc_.get();
			setEnabled(isRunnable(ctrl));
		}
	}
}
