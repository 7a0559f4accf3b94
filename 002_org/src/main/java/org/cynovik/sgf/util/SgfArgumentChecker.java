/*
 * Walks a root game tree depth first and checks that each child tree's parent is the tree whose
 * child list holds it. It throws on the first mismatch.
 */
package org.cynovik.sgf.util;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.InvalidSgfStateException;
import org.cynovik.sgf.RootGameTree;

/**
 * SGFの木構造が壊れていないかを検査します。
 */
public final class SgfArgumentChecker {

	/**
	 * すべての子木が親木を正しく指しているかを調べます。
	 *
	 * @throws InvalidSgfStateException 子木の親が違う場合
	 */
	public static void throwIfInvalid(RootGameTree root) {
		ArgumentChecker.throwIfNull(root);
		throwIfInvalidImpl(root);
	}

	private static void throwIfInvalidImpl(GameTree tree) {
		for (GameTree child : tree.getChildren()) {
			// Uses identity comparison, so a parent that is equal but a distinct object still
			// fails.
			if (child.getParent() != tree)
				throw new InvalidSgfStateException("Bad parent of a game tree."); // NOT_I18N
			throwIfInvalidImpl(child);
		}
	}

	private SgfArgumentChecker() {
	}
}
