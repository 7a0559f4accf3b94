/*
 * Adds, replaces and deletes properties on a single node. setup finds the target node, records the
 * influence and builds one EditProperty per change: the include first, then a deletion per
 * excluded property. Execute runs these edits in order and then refreshes the editor with the
 * touched ids. When GAME_TYPE is set to drill on a one-node list, an extra node with empty problem
 * properties is appended too.
 */
package org.cynovik.yukinoshita.model.cmd;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cynovik.cmd.Command;
import org.cynovik.cmd.NullCommand;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.cmd.EditProperty;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.ProblemProperties;
import org.cynovik.yukinoshita.model.NodeEntity;
import org.cynovik.yukinoshita.model.NodeListEditor;

/**
 * UpdateProperty は、ノードのプロパティを追加/削除/変更するコマンドです。<br>
 */
public class UpdateProperty extends NodeListCommand {
	private static final Log log_s_ = LogFactory.getLog(UpdateProperty.class);

	private static final Message LB_ADD_NAME = new Message(UpdateProperty.class, "lbAddName");
	private static final Message LB_EDIT_NAME = new Message(UpdateProperty.class, "lbEditName");
	private static final Message LB_DELETE_NAME = new Message(UpdateProperty.class, "lbDeleteName");

	/**
	 * Copying the array means later changes to the caller's array do not reach this command; the
	 * Property objects themselves are shared.
	 */
	private final Property[] excluded_;
	private final Property include_;
	private final PropertyType propertyType_;
	private NodeEntity target_;
	private EditProperty[] editProperties_ = null;
	private boolean hasRgtInfluence_ = false;
	private EnumSet<ModelInfluence> influences_;
	/**
	 * NullCommand by default, so execute and undo can call it unconditionally.
	 */
	private Command addNode_ = NullCommand.INSTANCE;


	public UpdateProperty(PropertyType propertyType, Property include, Property... excluded) {
		// The cast checks the array itself for null, not its elements.
		ArgumentChecker.throwIfNull((Object)excluded);
		excluded_ = new Property[excluded.length];
		System.arraycopy(excluded, 0, excluded_, 0, excluded_.length);
		include_ = include;
		propertyType_ = propertyType;
		influences_ = EnumSet.noneOf(ModelInfluence.class);
	}


	/**
	 * Same as {@link #UpdateProperty(PropertyType, Property, Property...)}, with the excluded
	 * properties first.
	 */
	public UpdateProperty(Property[] excluded, Property include, PropertyType propertyType) {
		this(propertyType, include, excluded);
	}


	@Override
	protected boolean setup() {
		if (editProperties_ != null) {
			return true;
		}
		NodeListEditor editor = getNodeListEditor();
		if (editor == null) {
			return false;
		}
		target_ = editor.getPosition();
		// With a type, walk back from the position to the nearest node containing it. Example:
		// position 5 with the property found at node 2 targets node 2. If nothing is found, index
		// reaches -1 and the root at 0 is used.
		if (propertyType_ != null) {
			int index = editor.getPositionIndex();
			while (0 <= index) {
				if (editor.get(index).getNode().contains(propertyType_)) {
					target_ = editor.get(index);
					break;
				}
				index--;
			}
			if (index == -1) {
				index = 0;
				target_ = editor.get(index);
			}
			switch (propertyType_) {
				case ROOT:
					influences_.add(ModelInfluence.ROOT_GAME_TREE);
					break;
				case GAME_INFO:
					influences_.add(ModelInfluence.NODE_GAMEINFO);
					break;
				default:
					// For other types, only a match at the current node adds an influence; a delta
					// such as -3 is only logged.
					int delta = index - editor.getPositionIndex();
					if (delta == 0) {
						influences_.add(ModelInfluence.NODE_CURRENT);
					}
					else {
						log_s_.log(LogLevel.WARN, "Unsupported update type: index - curIndex:{0}", delta);
					}
					break;
			}
		}
		else {
			influences_.add(ModelInfluence.NODE_CURRENT);
		}

		List<EditProperty> updates = new ArrayList<EditProperty>(excluded_.length + 1);
		if (include_ == null) {
			// Named after the first excluded id actually present on the target; when none is, the
			// display name is left unchanged.
			String commandName = composeDeleteCommandName(target_, excluded_);

			if (!commandName.equals("")) {
				setDisplayName(LB_DELETE_NAME.get(commandName));
			}
		}
		else {
			if (target_.getNode().contains(include_.sgfId())) {
				setDisplayName(LB_EDIT_NAME.get(include_.sgfId().displayName()));
			}
			else {
				setDisplayName(LB_ADD_NAME.get(include_.sgfId().displayName()));
			}
			updates.add(new EditProperty(target_.getNode(), include_, EditProperty.ADD_OR_REPLACE));
			// Only a one-node list whose GAME_TYPE is set with DRILL's string as its first value
			// gets the extra node with ProblemProperties(0).
			if (editor.size() == 1 && include_.sgfId().equals(SgfId.GAME_TYPE) && include_.getStrings()[0].equals(GameType.DRILL.getString())) {
				Property emptyProb = SgfId.PROBLEM_PROPERTIES.makeProperty(new ProblemProperties(0));
				Node node = new Node(emptyProb);
				AddNode addNode = new AddNode(node);
				addNode.setNodeListEditor(editor);
				addNode_ = addNode;
			}
		}
		for (int i = 0; i < excluded_.length; ++i) {
			updates.add(new EditProperty(target_.getNode(), excluded_[i], EditProperty.DELETE));
		}
		editProperties_ = updates.toArray(new EditProperty[updates.size()]);

		setExecutedNodeIndex(editor.getPositionIndex());
		setUndoneNodeIndex(editor.getPositionIndex());
		return true;
	}


	private String composeDeleteCommandName(NodeEntity position, Property[] properties) {
		for (int i = 0; i < properties.length; i++) {
			Property oldProp = position.getNode().getProperty(properties[i].sgfId());

			if (oldProp != null && oldProp.sgfId().equals(properties[i].sgfId())) {
				return properties[i].sgfId().displayName();
			}
		}
		return "";
	}


	@Override
	protected void executeNodeListCommand() {
		// The touched ids are passed to refresh so the editor can decide what to recompute.
		Set<SgfId> ids = new HashSet<SgfId>(editProperties_.length);

		for (EditProperty command : editProperties_) {
			command.execute();
			ids.add(command.getSgfId());
		}

		// Runs after the edits and is undone before them, mirroring the order.
		addNode_.execute();

		hasRgtInfluence_ = getNodeListEditor().refresh(ids);
		// When refresh reports false, only the target entity is updated directly.
		if (!hasRgtInfluence_) {
			target_.update();
		}
	}


	@Override
	protected void undoNodeListCommand() {
		addNode_.undo();

		Set<SgfId> ids = new HashSet<SgfId>(editProperties_.length);

		for (EditProperty command : editProperties_) {
			command.undo();
			ids.add(command.getSgfId());
		}

		hasRgtInfluence_ = getNodeListEditor().refresh(ids);
		if (!hasRgtInfluence_) {
			target_.update();
		}
	}


	@Override
	public EnumSet<ModelInfluence> getInfluence() {
		// Returns the internal set itself, which stays empty until setup has filled it.
		return influences_;
	}
}
