package org.cynovik.sgf;

import java.util.ArrayList;
import java.util.List;

import org.cynovik.lang.ArgumentChecker;

/**
 * Node の Sequenceと、GameTreeの集合を持っています。
 * 
 * <p>空のGameTreeとは、Sequenceが空で、かつ、子にGameTreeを持たないものを言います。
 */
public class GameTree {
	/** 親木 */
	private GameTree parent_;
	/** ノードのシーケンス */
	private final Sequence sequence_;
	/** 子木たち */
	private final List<GameTree> gameTrees_;
	/** 開き丸カッコ前の文字 */
	private String openUtr_;
	/** 閉じ丸カッコ後の文字 */
	private String closeUtr_;
	/** ハッシュコード作成過程 */
	private int hashCodePart_;
	
	/**
	 * 構築
	 */
	public GameTree() {
		parent_ = null;
		sequence_ = new Sequence();
		gameTrees_ = new ArrayList<GameTree>(0);
		openUtr_ = "";
		closeUtr_ = "";
		hashCodePart_ = 0;
	}
	
	/**
	 * 親木も確実にコピーするのがこのクラスのコピーコンストラクタです。
	 * 
	 * @param gameTree copy from this.
	 * @throws ArgumentIsNullException gameTree == null の場合
	 */
	public GameTree(GameTree gameTree) {
		ArgumentChecker.throwIfNull(gameTree);
		
		// The copy keeps the same parent reference, but it is not added to that parent's child
		// list.
		parent_ = gameTree.parent_;
		sequence_ = new Sequence(gameTree.sequence_);
		gameTrees_ = new ArrayList<GameTree>(gameTree.gameTrees_.size());
		// 親子関係は再設定が必要
		for (GameTree child : gameTree.gameTrees_) {
			// Children are copied recursively. Each copy is then repointed to this tree, because
			// otherwise its parent would be the original tree.
			GameTree clone = new GameTree(child);
			clone.parent_ = this;
			gameTrees_.add(clone);
		}
		openUtr_ = gameTree.openUtr_;
		closeUtr_ = gameTree.closeUtr_;
		// The cached hash part stays valid because both utr strings are copied unchanged.
		hashCodePart_ = gameTree.hashCodePart_;
	}
	
	/**
	 * SequenceをGameTreeに持ちます。
	 * @return Sequence
	 */
	public Sequence getSequence() {
		return sequence_;
	}
	
	/**
	 * 子木を登録します。<br>
	 * 既存の子木は維持され、自動的に子木から親木への参照が作られます。
	 * @param gameTree 登録する子木(新規の空木は無視されます)<br>既存木を登録してはいけません。
	 * @throws ArgumentIsNullException gameTree == null の場合
	 * @throws IllegalArgumentException gameTree が既に登録済みの場合
	 */
	public void addGameTree(GameTree gameTree) {
		ArgumentChecker.throwIfNull(gameTree);
		
		// contains searches the whole subtree, so a tree that already sits anywhere below this one
		// is rejected, not only a direct child.
		if (contains(gameTree)) {
			throw new IllegalArgumentException();
		}
		// A tree whose subtree holds no nodes at all is silently dropped, so empty trees never
		// become children.
		if (gameTree.countNodes() == 0) {
			// 空の子木は追加しない。
			return;
		}
		// 他木に属しているなら参照を削除
		if (gameTree.parent_ != null) {
			// The tree is detached from its old parent first, so one tree is never listed under
			// two parents.
			gameTree.parent_.removeChildByIdentity(gameTree);
		}
		gameTrees_.add(gameTree);
		gameTree.parent_ = this;
	}
	
	/**
	 * 子木を削除します。
	 * @param gameTree 子木
	 * @return 削除されたか true=Yes, false=No
	 */
	public boolean removeGameTree(GameTree gameTree) {
		if (removeChildByIdentity(gameTree)) {
			// The parent link is cleared only if it still points here.
			if (gameTree.parent_ == this) {
				gameTree.parent_ = null;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 指定された木そのものを直接の子木から削除します。
	 * @param gameTree 子木
	 * @return 削除されたか true=Yes, false=No
	 */
	private boolean removeChildByIdentity(GameTree gameTree) {
		for (int i = 0; i < gameTrees_.size(); i++) {
			if (gameTrees_.get(i) == gameTree) {
				gameTrees_.remove(i);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 子木を全て削除します。<br>
	 */
	public void clearGameTree() {
		// Each child is detached before the list is emptied, so removed children do not keep a
		// link back to this tree.
		for (GameTree gameTree : gameTrees_) {
			if (gameTree.parent_ == this) {
				gameTree.parent_ = null;
			}
		}
		
		gameTrees_.clear();
	}
	
	/**
	 * 親木を返します。
	 * @return 親木
	 */
	public GameTree getParent() {
		return parent_;
	}
	
	/**
	 * 子木を返します。
	 * @param index
	 * @return 子木
	 */
	public GameTree getChild(int index) {
		GameTree child = gameTrees_.get(index);
		// This checks that every child's parent_ is this tree. It runs only when assertions are
		// enabled.
		assert (child.parent_ == this) : "Child does not have right parent(this)."
				+ " Child's parent is " + child.parent_;
		return child;
	}
	
	/**
	 * 子木を返します。
	 * @return 子木
	 */
	public GameTree[] getChildren() {
		GameTree[] children = gameTrees_.toArray(new GameTree[gameTrees_.size()]);
		for (GameTree child : children) {
			assert (child.parent_ == this) : "Child does not have right parent(this)."
					+ " Child's parent is " + child.parent_;
		}
		return children;
	}
	
	/**
	 * 子木の数を取得します。
	 * @return 子木の数
	 */
	public int getChildrenSize() {
		return gameTrees_.size();
	}
	
	/**
	 * このGameTreeが持つすべてのノードを数えます。
	 * @return ノードの数
	 */
	public int countNodes() {
		// The count is the sum over the whole subtree. For example, a sequence of 3 nodes with two
		// children holding 2 nodes each gives 7.
		int count = 0;
		for (GameTree gameTree : gameTrees_) {
			count += gameTree.countNodes();
		}
		
		return count + sequence_.size();
	}
	
	/**
	 * 子木に指定された木が存在するか、確認します。
	 * <p>再帰的に調べますので直接の子木だけとは限りません。
	 * 
	 * @param gameTree 存在が疑わしい木
	 * @return 存在 true=Yes, false=No
	 */
	public boolean contains(GameTree gameTree) {
		for (GameTree child : gameTrees_) {
			// The match uses identity and goes depth first through every descendant.
			if (child == gameTree || child.contains(gameTree)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 指定された木が直接の子木として存在するか、確認します。
	 * @param gameTree 存在が疑わしい木
	 * @return 存在 true=Yes, false=No
	 */
	public boolean containsDirectly(GameTree gameTree) {
		// Unlike contains, this checks only direct children and matches with equals rather than
		// identity.
		return gameTrees_.contains(gameTree);
	}
	
	/**
	 * 開き丸カッコ前の文字を保持します。
	 * 
	 * @param openUtr 開き丸カッコ前の文字。
	 */
	public void setOpenUtr(String openUtr) {
		ArgumentChecker.throwIfNull(openUtr);
		this.openUtr_ = openUtr;
		// Setting the field to 0 forces hashCode to recompute the utr part.
		hashCodePart_ = 0;
	}
	
	/**
	 * 閉じ丸カッコ後の文字を保持します。
	 * 
	 * @param closeUtr 閉じ丸カッコ後の文字。
	 */
	public void setCloseUtr(String closeUtr) {
		ArgumentChecker.throwIfNull(closeUtr);
		this.closeUtr_ = closeUtr;
		hashCodePart_ = 0;
	}
	
	/**
	 * 開き丸カッコ前の文字を取得します。
	 * 
	 * @return 開き丸カッコ前の文字。
	 */
	public String getOpenUtr() {
		return openUtr_;
	}
	
	/**
	 * 閉じ丸カッコ後の文字を取得します。
	 * 
	 * @return 閉じ丸カッコ後の文字。
	 */
	public String getCloseUtr() {
		return closeUtr_;
	}
	
	/**
	 * 指定されたオブジェトが等しいかどうか調べます。
	 * @param other 他のオブジェクト
	 * @return 等しいか？ true=Yes, false=No
	 */
	@Override
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (other == null || !other.getClass().equals(getClass())) {
			return false;
		}
		
		GameTree gameTree = (GameTree) other;
		// parent_ is left out, as in hashCode, so that a deep copy equals its original.
		return sequence_.equals(gameTree.sequence_)
				&& gameTrees_.equals(gameTree.gameTrees_)
				&& openUtr_.equals(gameTree.openUtr_)
				&& closeUtr_.equals(gameTree.closeUtr_);
	}
	
	/**
	 * この GameTree のハッシュコードを計算します。
	 * 
	 * @return ハッシュコード
	 */
	@Override
	public int hashCode() {
		// 0 means the part is not computed yet. If both utr strings are "", the part is 0 and is
		// recomputed on each call. The sequence and child count are read on every call because
		// they change without resetting the cache.
		if (hashCodePart_ == 0) {
			hashCodePart_ = openUtr_.hashCode() * 11 + closeUtr_.hashCode() * 13;
		}
		// parent_ はハッシュ値に含めません。
		return sequence_.hashCode() + gameTrees_.size() * 77 + hashCodePart_;
	}
}
