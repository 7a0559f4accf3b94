package org.cynovik.yukinoshita.view.jface.ann;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;

/**
 * 編集パネルの基底クラスです。
 * <p>
 * 編集された値を{@link UpdateProperty}コマンドとしてイベントブローカに渡します。
 * </p>
 */
public abstract class AnnotationPanel implements YukinoshitaPanel {

	/**
	 * true while the widgets are being filled from the model; edits are not written then.
	 */
	private boolean modelUpdateMode_ = false;

	/**
	 * @return the broker that executes the commands of this panel
	 */
	protected abstract EventBroker getEventBroker();

	/**
	 * @param modelUpdateMode
	 *            true while the widgets are filled from the model
	 */
	protected void setModelUpdateMode(boolean modelUpdateMode) {
		modelUpdateMode_ = modelUpdateMode;
	}

	/**
	 * 値をノードのプロパティに書き込みます。
	 * <p>
	 * An empty value removes the property; a value equal to the present one writes nothing. Root and
	 * game-info properties go to the node that {@link UpdateProperty} finds for their type (the one
	 * given here), any other property to the current node.
	 * </p>
	 * 
	 * @param value
	 *            新しい値
	 * @param sgfId
	 *            プロパティID
	 * @param node
	 *            書き込み先のノード
	 */
	protected void updateProperty(String value, SgfId sgfId, NodeView node) {
		ArgumentChecker.throwIfNull(value, sgfId, node);
		if (modelUpdateMode_) {
			return;
		}
		Property old = node.getProperty(sgfId);
		if (old == null ? value.length() == 0 : value.equals(old.getString())) {
			return;
		}
		Property include = value.length() == 0 ? null : new Property(sgfId, value);
		Property[] excluded = include == null ? new Property[] { old } : new Property[0];

		PropertyType type = sgfId.propertyType();
		if (type != PropertyType.ROOT && type != PropertyType.GAME_INFO) {
			type = null;
		}
		getEventBroker().executeCommand(new UpdateProperty(type, include, excluded));
	}
}
