/*
 * Adds, removes or clears a position-judgement property on the current node. It does this by
 * sending an UpdateProperty command through the active collection's event broker. The constructor
 * fixes which properties conflict with the given DOUBLE-valued property. The inner Adapter listens
 * to window, game, node and edit-mode events, then recomputes whether the action adds or removes
 * and refreshes its enabled state and label. With a null property the action clears instead, and
 * the Adapter holds the active controller weakly, moving the action's broker registration on each
 * change.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.ValueType;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfDouble;
import org.cynovik.sgf.util.provider.plp.BasicPropertyLabelProvider;
import org.cynovik.sgf.util.provider.plp.PropertyLabelProvider;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

@SuppressWarnings("serial")
public class SetPositionValueAction extends AbstractAction implements Adaptable {
	private final Adapter adapter_ = new Adapter();
	/**
	 * Holds the eight judgement properties: the four SGF ids, each at EMPHASIZED and NORMAL
	 * strength. The set is unmodifiable and shared by all instances as the starting point for
	 * exclusives_.
	 */
	private static final Set<Property> exclusives_s_;
	static {
		List<Property> list = new ArrayList<>(8);
		list.add(SgfId.GOOD_FOR_BLACK.makeProperty(SgfDouble.EMPHASIZED));
		list.add(SgfId.GOOD_FOR_BLACK.makeProperty(SgfDouble.NORMAL));
		list.add(SgfId.GOOD_FOR_WHITE.makeProperty(SgfDouble.EMPHASIZED));
		list.add(SgfId.GOOD_FOR_WHITE.makeProperty(SgfDouble.NORMAL));
		list.add(SgfId.EVEN_POSITION.makeProperty(SgfDouble.EMPHASIZED));
		list.add(SgfId.EVEN_POSITION.makeProperty(SgfDouble.NORMAL));
		list.add(SgfId.UNCLEAR_POS.makeProperty(SgfDouble.EMPHASIZED));
		list.add(SgfId.UNCLEAR_POS.makeProperty(SgfDouble.NORMAL));

		exclusives_s_ = Collections.unmodifiableSet(new HashSet<>(list));
	}

	private final Property property_;
	private PropertyLabelProvider provider_;
	/**
	 * Properties sent for removal when property_ is added or cleared. It is empty when property_
	 * is not one of the shared judgement properties.
	 */
	private final Property[] exclusives_;
	private GameType gameType_;
	/**
	 * Decides whether run() sets property_ (true) or removes it (false). It is always false in
	 * clearing mode, where property_ is null.
	 */
	private boolean isAddMode_;

	static private final Message LB_ADD = new Message(SetPositionValueAction.class, "lbAdd");
	static private final Message LB_REMOVE = new Message(SetPositionValueAction.class, "lbRemove");
	static private final Message CLB_NO_VALUE = new Message(SetPositionValueAction.class, "clbNoValue");

	public SetPositionValueAction(WindowController controller, Property property) {
		super(controller);
		property_ = property == null ? null : new Property(property);
		provider_ = new BasicPropertyLabelProvider();

		controller_.addListener(adapter_);
		gameType_ = GameType.GAME;

		// Works on a copy because the shared set is unmodifiable.
		Set<Property> set = new HashSet<>(exclusives_s_);
		if (property_ == null) {
			isAddMode_ = false;
			setText(CLB_NO_VALUE.get());
			// In clearing mode, both hotspot strengths are also removed along with the judgement
			// properties.
			set.add(SgfId.HOTSPOT.makeProperty(SgfDouble.EMPHASIZED));
			set.add(SgfId.HOTSPOT.makeProperty(SgfDouble.NORMAL));

		} else {
			// Only DOUBLE-valued ids are accepted; any other value type throws
			// IllegalArgumentException.
			if (property_.sgfId().valueType() != ValueType.DOUBLE) {
				throw new IllegalArgumentException();
			}

			isAddMode_ = true;
			updateText();
			// Say property_ is GOOD_FOR_BLACK NORMAL. Both GOOD_FOR_BLACK strengths leave the set,
			// so the six entries of the other three ids remain. A property outside the set
			// conflicts with nothing.
			if (set.remove(property_)) {
				set.remove(property_.sgfId().makeProperty(SgfDouble.EMPHASIZED));
				set.remove(property_.sgfId().makeProperty(SgfDouble.NORMAL));

			} else {
				set.clear();
			}
		}

		exclusives_ = set.toArray(new Property[set.size()]);
		// Stays disabled until the Adapter sees an active controller.
		setEnabled(false);
	}

	@Override
	public Object getAdapter(Class<?> adapter) {
		if (adapter == null) {
			return null;
		}

		// Returns the Adapter for any class it is assignable to, such as one of its monitor
		// interfaces, so callers can register it.
		if (adapter.isAssignableFrom(adapter_.getClass())) {
			return adapter_;
		}
		return null;
	}

	@Override
	public void run() {
		UpdateProperty cmd;
		// In add or clear mode, sends property_ (null when clearing) together with exclusives_. In
		// remove mode, passes property_ alone as the last argument.
		if (isAddMode_ || property_ == null) {
			cmd = new UpdateProperty(null, property_, exclusives_);

		} else {
			cmd = new UpdateProperty(null, null, property_);
		}

		CollectionController gfc = controller_.getActiveCollectionController();
		gfc.getEventBroker().executeCommand(cmd);
	}

	private class Adapter implements GameMonitor, NodeMonitor, ControllerStatusMonitor, WindowControllerListener {
		/**
		 * Held weakly so this action alone does not keep a collection controller reachable.
		 */
		private Reference<CollectionController> refGfc_ = new WeakReference<>(null);

		@Override
		public void changeActive(CollectionController gfc) {
			CollectionController old = refGfc_.get();
			if (old != null) {
				// Unregisters from the old broker before registering with the new one, so events
				// come from only one collection.
				old.getEventBroker().removeView(SetPositionValueAction.this);
			}

			refGfc_ = new WeakReference<>(gfc);
			if (gfc != null) {
				gfc.getEventBroker().addView(SetPositionValueAction.this);
				// Takes the game type of the active game, so update() checks the property's
				// supported types against it.
				gameType_ = gfc.getCollectionProxy().getActive().getGameType();
			}
			update();
		}

		@Override
		public void setEditMode(boolean b) {
			// Re-runs currentChanged on the current node so the mode and enabled state follow the
			// new edit mode. This relies on the weakly held controller still being present.
			currentChanged(refGfc_.get().getCollectionProxy().getActive().getNodeList().getCurrentNodeView());
		}

		@Override
		public void update(RgtProxy gt) {
			ArgumentChecker.throwIfNull(gt);
			gameType_ = gt.getGameType();
			currentChanged(gt.getCurrentNodeView());
		}

		@Override
		public void currentChanged(NodeView cvw) {
			ArgumentChecker.throwIfNull(cvw);
			// In clearing mode, the action is enabled if the node holds any property whose SGF id
			// matches an exclusive entry. Edit mode and game type are not checked on this path.
			if (property_ == null) {
				isAddMode_ = false;
				setEnabled(false);
				for (Property p : exclusives_) {
					if (null != cvw.getProperty(p.sgfId())) {
						setEnabled(true);
					}
				}
				return;
			}

			Property p2 = cvw.getProperty(property_.sgfId());
			// Add mode applies when the node lacks the id or holds it with another value. For
			// example, if the node has the same id at EMPHASIZED while property_ is NORMAL, the
			// action sets NORMAL instead of removing.
			isAddMode_ = p2 == null || ! p2.getString().equals(property_.getString());
			update();
		}

		@Override
		public void changeHandlerPhase(HandlerPhase phase) {
		}

		private void update() {
			EnumSet<GameType> set;
			if (property_ == null) {
				// With no property, the set contains only the current game type, so the type check
				// below always passes.
				set = EnumSet.of(gameType_);

			} else {
				set = property_.sgfId().gameTypes();
			}

			CollectionController gfc = refGfc_.get();
			// Enabled only with a live controller in edit mode and a game type the property's id
			// supports. Unsupported game types also get a not-in-service label.
			setEnabled(gfc != null && gfc.isEditMode() && set.contains(gameType_));
			if (!set.contains(gameType_)) {
				setText(BasicMessages.LB_NOT_IN_SERVICE.get());

			} else {
				updateText();
			}
		}
	}

	/**
	 * Uses the clear label for a null property; otherwise builds the add or remove message from
	 * the SGF text and the provider's label for the current game type.
	 */
	private void updateText() {
		if (property_ == null) {
			setText(CLB_NO_VALUE.get());
		} else {
			setText(isAddMode_ ?
					LB_ADD.get(property_.toSgf(), provider_.getLabel(gameType_, property_)) :
					LB_REMOVE.get(property_.toSgf(), provider_.getLabel(gameType_, property_)));
		}
	}
}
