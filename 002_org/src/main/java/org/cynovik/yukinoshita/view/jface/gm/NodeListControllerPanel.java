package org.cynovik.yukinoshita.view.jface.gm;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.GameType;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.TieredModelEventNotifier;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.jface.dr.DrillEditorPanel;
import org.cynovik.yukinoshita.view.jface.ns.NodeSelectorPanel;
import org.cynovik.yukinoshita.view.jface.pa.ProblemActionPanel;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;

/**
 * Shows a single child panel in a stack layout. The panel is chosen by the current game type and
 * edit mode.
 */
public class NodeListControllerPanel implements YukinoshitaPanel {

	/** a map of panel and it's key. */
	private final Map<String, YukinoshitaPanel> panelMap_;

	/** frame composite for target node panel. */
	private Composite frame_;

	/** stack layout. */
	private StackLayout stackLayout4Node_;

	/**
	 * Panel to select nodes.
	 * This card is shown for games and while problems are edited.
	 */
	private final NodeSelectorPanel nodeSelectorPanel_ = new NodeSelectorPanel();

	/**
	 * Problem action panel.
	 * This card is shown when problems are displayed without editing.
	 */
	private final ProblemActionPanel problemActionPanel_ = new ProblemActionPanel();

	/**
	 * Drill editor panel.
	 * This card will be shown when drill trees are edited.
	 */
	private final DrillEditorPanel drillEditorPanel_ = new DrillEditorPanel();

	/** game type. */
	private GameType gameType_;

	/** is editing mode or not. */
	private boolean isEditing_;

	private final Adapter adapter_;

	/**
	 * Constructor.
	 */
	public NodeListControllerPanel() {
		// nodeSelectorPanel_ is shared by three keys. A drill that is not being edited, or any
		// other combination, has no entry, so every panel is hidden.
		panelMap_ = new HashMap<String, YukinoshitaPanel>();
		// Game mode.
		panelMap_.put(makeKey(GameType.GAME, false), nodeSelectorPanel_);
		panelMap_.put(makeKey(GameType.GAME, true), nodeSelectorPanel_);
		// Problem Tree display mode.
		panelMap_.put(makeKey(GameType.PROBLEM, false), problemActionPanel_);
		// Problem Tree editor mode.
		panelMap_.put(makeKey(GameType.PROBLEM, true), nodeSelectorPanel_);
		// Drill model.
		panelMap_.put(makeKey(GameType.DRILL, true), drillEditorPanel_);

		stackLayout4Node_ = null;
		gameType_ = GameType.GAME;
		isEditing_ = false;
		adapter_ = new Adapter();
	}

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
		frame_ = new Composite(parent, SWT.NONE);
		stackLayout4Node_ = new StackLayout();
		frame_.setLayout(stackLayout4Node_);
		updateNodePanel();
		return frame_;
	}

	/**
	 * {@inheritDoc}
	 */
	public Control getControl() {
		return frame_;
	}

	/**
	 * {@inheritDoc}
	 */
	public void close() {
		Ios.closeQuietly(
				nodeSelectorPanel_,
				problemActionPanel_,
				drillEditorPanel_);
	}

	/**
	 * Update node render panel.
	 */
	private void updateNodePanel() {
		// Before createContents only the game type and edit mode are stored. createContents then
		// applies them by calling this method.
		if (frame_ == null) return;
		final String tableName = makeKey();
		// detect target node panel from game type/editing model/.
		final YukinoshitaPanel panel = panelMap_.get(tableName);
		if (panel!= null) {
			// show child panel.
			Control control = panel.getControl();
			if (control == null) {
				control = panel.createContents(frame_);
			}
			stackLayout4Node_.topControl = control;
			// Relies on the panel returning the control it just created. The layout call is needed
			// for the stack layout to show the new top control.
			panel.getControl().getParent().layout();
		} else {
			// hide all panels because target panel is not found.
			stackLayout4Node_.topControl = null;
		}
	}

	/**
	 * Make key for node panel entry.
	 * @param gameType game type.
	 * @param isEditing is editing mode or not.
	 * @return key string.
	 */
	private String makeKey(final GameType gameType, final boolean isEditing) {
		// The key is the game type's string form followed by "true" or "false". Entries and
		// lookups must both go through this method to match.
		return gameType + String.valueOf(isEditing);
	}

	/**
	 * Make key for the currently active panel.
	 * @return key string.
	 */
	private String makeKey() {
		return makeKey(gameType_, isEditing_);
	}

	/**
	 * Inner class Adapter.
	 */
	private class Adapter
		extends TieredModelEventNotifier
		implements
			GameMonitor,
			ControllerStatusMonitor {

		/** current event broker. */
		private EventBroker eventBroker_ = EventBroker.NULL_BROKER;

		/**
		 * Update Game delegate.
		 * @param rgtProxy rgt proxy.
		 */
		public void update(final RgtProxy rgtProxy) {
			// A null proxy is rejected before the game type is changed.
			ArgumentChecker.throwIfNull(rgtProxy);
			gameType_ = rgtProxy.getGameType();
			updateNodePanel();
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected Adaptable[] getAdaptables() {
			// Built from the map values, so nodeSelectorPanel_ appears three times in the returned
			// array.
			return panelMap_.values().toArray(new Adaptable[panelMap_.size()]);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public void setEventBroker(final EventBroker eventBroker) {
			ArgumentChecker.throwIfNull(eventBroker);
			// Same broker hand-over as in ControllerPanel. Deregister from the old broker,
			// register with the new one, then pass it on to the child panels through super.
			eventBroker_.removeView(NodeListControllerPanel.this);
			eventBroker_ = eventBroker;
			eventBroker_.addView(NodeListControllerPanel.this);
			super.setEventBroker(eventBroker);
		}

		/**
		 * change editor status.
		 * @param isEditing isEditing
		 */
		public void setEditMode(final boolean isEditing) {
			isEditing_ = isEditing;
			updateNodePanel();
		}
		/**
		 * Nothing to do when the handler phase changes.
		 * @param state new handler phase.
		 */
		public void changeHandlerPhase(final HandlerPhase state) {
		}
	}
}
