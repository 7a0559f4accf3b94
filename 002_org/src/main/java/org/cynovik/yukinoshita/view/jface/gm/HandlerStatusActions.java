package org.cynovik.yukinoshita.view.jface.gm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.action.Action;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.EventBrokerMonitor;
import org.cynovik.yukinoshita.events.StateHandler;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.cmd.ChangeHandlerPhaseCommand;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;

/**
 * Supplies one radio action per handler phase of the broker's current state handler. Actions are
 * cached per phase and reused across handlers.
 */
public class HandlerStatusActions implements Adaptable {

	/** current event broker. */
	private EventBroker eventBroker_ = EventBroker.NULL_BROKER;

	/**
	 * Map for StatusChangeAction.
	 * A lazy creation of actions are available.
	 */
	private Map<HandlerPhase, StatusChangeAction> actionMap_
		= new HashMap<HandlerPhase, StatusChangeAction>();

	/** Adapter object. */
	private final Adapter adapter_;

	/**
	 * Constructor.
	 *
	 */
	public HandlerStatusActions() {
		super();
		adapter_ = new Adapter();
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getAdapter(final Class<?> cls) {
		if (cls == null) return null;
		if (cls.isAssignableFrom(adapter_.getClass())) return adapter_;
		return null;
	}

	public Action[] getActions() {
		final StateHandler currentStateHander = eventBroker_.getCurrentStateHander();
		// With no current state handler there are no phases, so an empty array is returned.
		if (currentStateHander == null) return new Action[0];
		final HandlerPhase[] handlerPhases = currentStateHander.getHandlerPhases();
		final List<StatusChangeAction> actions = new ArrayList<StatusChangeAction>(handlerPhases.length);
		for (int i = 0; i < handlerPhases.length; i++) {
			actions.add(getActionImpl(handlerPhases[i]));
		}
		return (Action[]) actions.toArray(new Action[actions.size()]);
	}

	/**
	 * Getter for action object.
	 * @param state desired handler status.
	 * @return action object.
	 */
	public Action getAction(final HandlerPhase state) {
		ArgumentChecker.throwIfNull(state);
		// Unlike getActionImpl, this never creates an action. It returns null for a phase not yet
		// requested through getActions or an update.
		return actionMap_.get(state);
	}

	/**
	 * Getter for StatusChangeAction object.
	 * @param state desired handler status.
	 * @return StatusChangeAction object.
	 */
	private StatusChangeAction getActionImpl(final HandlerPhase state) {
		StatusChangeAction answer = actionMap_.get(state);
		if (answer == null) {
			answer = new StatusChangeAction(state);
			actionMap_.put(state, answer);
		}
		return answer;
	}

	/**
	 * Setter for event broker.
	 * @param eventBroker inject event broker.
	 */
	public void setEventBroker(final EventBroker eventBroker) {
		adapter_.setEventBroker(eventBroker);
	}

	private class Adapter
		implements
			EventBrokerMonitor, GameMonitor, ControllerStatusMonitor {

		/** {@inheritDoc} */
		public void setEventBroker(final EventBroker eventBroker) {
			ArgumentChecker.throwIfNull(eventBroker);
			eventBroker_.removeView(HandlerStatusActions.this);
			eventBroker_ = eventBroker;
			eventBroker_.addView(HandlerStatusActions.this);
			// The new broker may already have a connected handler.
			updateImpl();
		}

		/**
		 * Called when model status is changed.
		 * @param rgtProxy updated RGT proxy object.
		 */
		public void update(final RgtProxy rgtProxy) {
			updateImpl();
		}

		/**
		 * Called when edit mode is changed.
		 * @param state new edit mode.
		 */
		public void setEditMode(final boolean state) {
			updateImpl();
		}

		/**
		 * Common logic of update and setEditMode.
		 */
		private void updateImpl() {
			// Reset every cached action first, so phases the current handler does not offer stay
			// disabled and unchecked.
			for (final StatusChangeAction a : actionMap_.values()) {
				a.setEnabled(false);
				a.setChecked(false);
			}
			final StateHandler currentStateHander = eventBroker_.getCurrentStateHander();
			if (currentStateHander == null) return;
			final HandlerPhase[] handlerPhase = currentStateHander.getHandlerPhases();
			for (int i = 0; i < handlerPhase.length; i++) {
				getActionImpl(handlerPhase[i]).setEnabled(true);
			}
			// Only a phase that has a cached action can be marked checked.
			final StatusChangeAction current = actionMap_.get(currentStateHander.getHandlerPhase());
			if (current != null) {
				current.setChecked(true);
			}
		}

		/**
		 * Only the checked marks change here; enabled state is left as updateImpl set it. A null
		 * phase throws as soon as the handler lists any phase.
		 */
		public void changeHandlerPhase(final HandlerPhase handlerPhase) {
			final StateHandler currentStateHander = eventBroker_.getCurrentStateHander();
			if (currentStateHander == null) return;
			final HandlerPhase[] handlerPhases = currentStateHander.getHandlerPhases();
			for (int i = 0; i < handlerPhases.length; i++) {
				getActionImpl(handlerPhases[i]).setChecked(handlerPhase.equals(handlerPhases[i]));
			}
		}
	}

	/**
	 * Action for HandlerStatus.
	 */
	private class StatusChangeAction extends Action {
		/** associated handler status. */
		private final HandlerPhase handlerStatus_;

		/**
		 * Constructor with HandlerStatus.
		 */
		private StatusChangeAction(final HandlerPhase handlerStatus) {
			// Created as a radio item and disabled until updateImpl finds its phase in the current
			// handler.
			super(handlerStatus.displayName(), Action.AS_RADIO_BUTTON);
			handlerStatus_ = handlerStatus;
			setId(handlerStatus_.displayName());
			setEnabled(false);
		}

		/**
		 * (非 Javadoc)
		 * @see org.eclipse.jface.action.Action#run()
		 */
		@Override
		public void run() {
			// A radio action also runs when it becomes unchecked. Only the newly checked one sends
			// the command.
			if (isChecked()) {
				eventBroker_.executeCommand(new ChangeHandlerPhaseCommand(handlerStatus_));
			}
		}
	}

}
