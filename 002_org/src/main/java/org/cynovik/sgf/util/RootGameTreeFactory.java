/*
 * Builds new root game trees. createDrill and createGame fill the properties of a new root node
 * and pass it to create, which makes that node the first in the sequence of a new tree. The class
 * has only static methods and a private constructor, so it is never instantiated.
 */
package org.cynovik.sgf.util;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.Handicap;
import org.cynovik.sgf.type.ProblemProperties;
import org.cynovik.sgf.type.SgfSize;

/**
 * 新しいルート木を作ります。
 */
public final class RootGameTreeFactory {

	/**
	 * ルートノードにGT[4]、次のノードにPPを持つドリルを作ります。ゲームの種類をドリルにする UpdateProperty と同じ形です。
	 */
	public static RootGameTree createDrill() {
		final Node root = new Node();
		root.addProperty(SgfId.GAME_TYPE.makeProperty(GameType.DRILL));
		final RootGameTree tree = create(root);
		// The problem-properties node is added after the root, so the drill's sequence holds two
		// nodes with the root first.
		tree.getSequence().addLast(new Node(SgfId.PROBLEM_PROPERTIES.makeProperty(new ProblemProperties(0))));
		return tree;
	}

	/**
	 * ルートノードにGT[1]とSZ、置き石があればHAを持つ空の対局を作ります。
	 */
	public static RootGameTree createGame(SgfSize size, Handicap handicap) {
		ArgumentChecker.throwIfNull(size, handicap);
		final Node root = new Node();
		root.addProperty(SgfId.GAME_TYPE.makeProperty(GameType.GAME));
		root.addProperty(SgfId.SIZE.makeProperty(size));
		// A handicap of zero or less adds no HA property. A handicap of 2 adds HA, while 0 leaves
		// the root with only GT and SZ.
		if (0 < handicap.getIntValue())
			root.addProperty(SgfId.HANDICAP.makeProperty(handicap));
		return create(root);
	}

	private static RootGameTree create(Node root) {
		final RootGameTree tree = new RootGameTree();
		tree.getSequence().addLast(root);
		return tree;
	}

	private RootGameTreeFactory() {
	}
}
