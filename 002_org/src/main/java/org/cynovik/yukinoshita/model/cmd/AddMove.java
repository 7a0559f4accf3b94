/*
 * Wraps one move node, built from a color and a point, in the node-adding command and gives the
 * command a localized display name.
 */
package org.cynovik.yukinoshita.model.cmd;

import org.cynovik.ml.Message;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;

/**
 * 着手を表すノードを、選択中の木の最終局面に追加するコマンドです。
 */
public class AddMove extends AddNode {
	private static final Message LB_NAME = new Message(AddMove.class, "lbName");


	/**
	 * @param color 着手の色
	 * @param point 着手座標 (パスも可)
	 */
	public AddMove(SgfColor color, SgfPoint point) {
		super(Node.makeMoveNode(color, point));
		setDisplayName(LB_NAME.get());
	}
}
