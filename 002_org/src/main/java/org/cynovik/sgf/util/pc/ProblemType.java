/*
 * Sorts a game tree into problem formats and gives each format a converter. analyze adds
 * YUKINOSHITA only when the root's game type equals GameType.PROBLEM. The other four constants
 * hold no converter, so getConverter hands them an Unchanged instance that returns the tree as it
 * is, and isAppendable is false for them. For YUKINOSHITA, GameTypeConverter adds or removes the
 * game type property on the root node, and tuning does the same as appending.
 */
package org.cynovik.sgf.util.pc;

import java.util.EnumSet;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Messages;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;

/**
 * 問題ファイルの形式です。一つの木が複数の形式に従うこともあります。
 * <p>
 * YUKINOSHITA はこのプログラム自身の問題で、ルートに GT[3] ({@link GameType#PROBLEM}) を持ちます。
 * 正解は主分岐、または解く側にとって GB/GW が強調された手順です。
 * GOPROBLEMS, ULIGO, BARIBARI, NORMAL は他の問題ファイルの形式の名前ですが、このプログラムには
 * その内容を示すものがありません。そのためこれらは検出されず、変換は木を変えません。
 * </p>
 */
public enum ProblemType {

	/**
	 * Only this constant has a converter; the rest pass null, which getConverter and isAppendable
	 * treat as an unknown format.
	 */
	YUKINOSHITA(new GameTypeConverter()),
	GOPROBLEMS(null),
	ULIGO(null),
	BARIBARI(null),
	NORMAL(null),
	;

	/**
	 * @return 木が従う形式 (問題でなければ空)
	 */
	public static EnumSet<ProblemType> analyze(final RootGameTree rootGameTree) {
		ArgumentChecker.throwIfNull(rootGameTree);
		final EnumSet<ProblemType> types = EnumSet.noneOf(ProblemType.class);
		// If getGameType returns null, the equals call gives false and the set stays empty.
		if (GameType.PROBLEM.equals(rootGameTree.getGameType())) {
			types.add(YUKINOSHITA);
		}
		return types;
	}

	/** 形式の内容が分からないものは null */
	private final ProblemConverter converter_;

	private ProblemType(final ProblemConverter converter) {
		converter_ = converter;
	}

	/**
	 * @return 変換。内容の分からない形式では木を変えない変換
	 */
	public ProblemConverter getConverter() {
		// Formats without a converter get a new Unchanged on each call, so callers never need a
		// null check.
		return (converter_ == null) ? new Unchanged() : converter_;
	}

	/**
	 * @param current
	 *            木がいま従う形式
	 * @return この形式の設定を加えられるなら true
	 */
	public boolean isAppendable(final EnumSet<ProblemType> current) {
		ArgumentChecker.throwIfNull(current);
		// False both for formats with no converter and for a format the tree already follows; e.g.
		// YUKINOSHITA with current holding YUKINOSHITA gives false.
		return converter_ != null && !current.contains(this);
	}

	/**
	 * 表示名です。
	 */
	@Override
	public String toString() {
		// The display name is looked up in the package's message resources, with a key built from
		// the class and the constant name.
		return Messages.createByPackage(ProblemType.class).get(
				Messages.createKey(ProblemType.class, name()));
	}

	/**
	 * GT[3] を付け外しします。
	 */
	private static class GameTypeConverter implements ProblemConverter {

		public RootGameTree tuneForYukinoshita(final RootGameTree rootGameTree) {
			return appendConfig(rootGameTree);
		}

		public RootGameTree removeConfig(final RootGameTree rootGameTree) {
			ArgumentChecker.throwIfNull(rootGameTree);
			// A tree with no root node is returned unchanged.
			if (rootGameTree.getRootNode() != null) {
				rootGameTree.getRootNode().removeProperty(SgfId.GAME_TYPE);
			}
			return rootGameTree;
		}

		public RootGameTree appendConfig(final RootGameTree rootGameTree) {
			ArgumentChecker.throwIfNull(rootGameTree);
			if (rootGameTree.getRootNode() != null) {
				rootGameTree.getRootNode().addProperty(SgfId.GAME_TYPE.makeProperty(GameType.PROBLEM));
			}
			return rootGameTree;
		}
	}

	/**
	 * 木を変えません。
	 */
	private static class Unchanged implements ProblemConverter {

		public RootGameTree tuneForYukinoshita(final RootGameTree rootGameTree) {
			return rootGameTree;
		}

		public RootGameTree removeConfig(final RootGameTree rootGameTree) {
			return rootGameTree;
		}

		public RootGameTree appendConfig(final RootGameTree rootGameTree) {
			return rootGameTree;
		}
	}
}
