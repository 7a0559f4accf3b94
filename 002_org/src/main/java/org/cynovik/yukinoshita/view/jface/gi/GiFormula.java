/*
 * One part of game-info text: it is told of each current-node change, may name an SGF id, takes
 * localized labels and gives its text.
 */
package org.cynovik.yukinoshita.view.jface.gi;

import java.util.Properties;

import org.cynovik.sgf.Node;
import org.cynovik.sgf.SgfId;

public interface GiFormula {

	/**
	 * currentが移動したときに呼ばれます。
	 * 
	 */
	public abstract void currentChanged(final Node currentNode);

	public abstract SgfId getSgfId();

	public abstract void setLabel(final Properties properties);

	public abstract CharSequence getText();

}
