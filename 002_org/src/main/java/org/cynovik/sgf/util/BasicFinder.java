/*
 * Static lookups over SGF sequences and game trees: the first node holding a property or a
 * property type, that node's value or values, and the colour of the first move. The string lookups
 * report a missing property as an empty string, while findData returns null.
 */
package org.cynovik.sgf.util;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.Sequence;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfColor;

/**
 * シーケンスやノードからプロパティを探すユーティリティです。
 */
public final class BasicFinder {

	/**
	 * シーケンスの先頭から探し、最初に見つかったプロパティの値を返します。
	 *
	 * @return 値。見つからなければ空文字列
	 */
	public static String findDatum(Sequence sequence, SgfId id) {
		final Node node = findNode(sequence, id);
		return node == null ? "" : findDatum(node, id);
	}

	/**
	 * @return ノードが持つプロパティの値。持たなければ空文字列
	 */
	public static String findDatum(Node node, SgfId id) {
		ArgumentChecker.throwIfNull(node, id);
		final Property property = node.getProperty(id);
		return property == null ? "" : property.getString();
	}

	/**
	 * シーケンスの先頭から探し、最初に見つかったプロパティのすべての値を返します。
	 *
	 * @return 値。見つからなければnull
	 */
	public static String[] findData(Sequence sequence, SgfId id) {
		final Node node = findNode(sequence, id);
		// The node was chosen because contains(id) held, so its property is read directly without
		// a null check.
		return node == null ? null : node.getProperty(id).getStrings();
	}

	/**
	 * @return プロパティを持つ最初のノード。無ければnull
	 */
	public static Node findNode(Sequence sequence, SgfId id) {
		ArgumentChecker.throwIfNull(sequence, id);
		for (Node node : sequence) {
			if (node.contains(id))
				return node;
		}
		return null;
	}

	/**
	 * 指定した種類のプロパティを持つ最初のノードを返します。
	 * 無ければその種類のプロパティを置くべき先頭のノードを返します。
	 *
	 * @return ノード。シーケンスが空ならnull
	 */
	public static Node findNode(Sequence sequence, PropertyType type) {
		ArgumentChecker.throwIfNull(sequence, type);
		for (Node node : sequence) {
			if (node.contains(type))
				return node;
		}
		// When no node has a property of this type, the first node is returned as the place to add
		// one.
		return sequence.getFirst();
	}

	/**
	 * 主変化をたどり、最初の着手の色を返します。
	 *
	 * @return 最初の着手の色。着手が無ければnull
	 */
	public static SgfColor firstMove(RootGameTree root) {
		ArgumentChecker.throwIfNull(root);
		// Each step descends into the first child, following the main line until a tree has no
		// children.
		for (GameTree tree = root; tree != null;
			tree = 0 < tree.getChildrenSize() ? tree.getChild(0) : null)
		{
			for (Node node : tree.getSequence()) {
				// Within one node BLACK is checked before WHITE, so a node holding both reports
				// BLACK.
				if (node.contains(SgfId.BLACK))
					return SgfColor.BLACK;
				if (node.contains(SgfId.WHITE))
					return SgfColor.WHITE;
			}
		}
		return null;
	}

	private BasicFinder() {
	}
}
