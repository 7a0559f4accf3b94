package org.cynovik.sgf;

import java.io.File;
import java.util.LinkedList;
import java.util.ListIterator;

import org.cynovik.io.FileSnapshot;
import org.cynovik.sgf.parser.SgfLog;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.util.WeakedList;

/**
 * 複数のルート木を保持するコレクションです。即ちSGFファイルに保存された複数のコレクションを表します。
 * 
 * <p>RootGameTreeを持ちます。
 */
public class Collection implements Iterable<RootGameTree> {
	/** イベント発生時通知先 */
	private final WeakedList<CollectionListener> listeners_;
	/**
	 * このコレクションを保存したファイルです。 null は未設定を意味します。
	 * ただし、読み込んだファイルを表すわけではないことに注意してください。
	 */
	private FileSnapshot fileSnapshot_;
	/** 解析時の警告 */
	private SgfLog parserLog_;
	/** ルート木 */
	private final LinkedList<RootGameTree> rootGameTrees_;
	
	/**
	 * 空のコレクションを作成します。 SGFファイル名は未設定 です。
	 */
	public Collection() {
		listeners_ = new WeakedList<CollectionListener>();
		fileSnapshot_ = null;
		parserLog_ = null;
		rootGameTrees_ = new LinkedList<RootGameTree>();
	}
	
	/**
	 * コピーコンストラクタです。
	 * <p>新しく作った Collection でも、このコレクションを保存したファイル名は保持します。
	 * 
	 * @param collection copy from this
	 */
	public Collection(Collection collection) {
		// The copy shares the same file snapshot object. The parser log and every root tree are
		// rebuilt through their copy constructors.
		fileSnapshot_ = collection.fileSnapshot_;
		listeners_ = new WeakedList<CollectionListener>();
		// Listeners of the source are registered on the copy too, so they receive events from both
		// collections.
		listeners_.addAll(collection.listeners_);
		
		if (collection.parserLog_ != null) {
			parserLog_ = new SgfLog(collection.parserLog_);
		} else {
			parserLog_ = null;
		}
		
		rootGameTrees_ = new LinkedList<RootGameTree>();
		
		for (RootGameTree tree : collection.rootGameTrees_) {
			rootGameTrees_.add(new RootGameTree(tree));
		}
	}
	
	/**
	 * イベントリスナーを登録します。
	 * 
	 * @param listener イベントリスナー (無視されます。 null の場合)
	 */
	public void addListener(CollectionListener listener) {
		if (listener == null) {
			return;
		}
		listeners_.add(listener);
	}
	
	/**
	 * イベントリスナーを解除します。
	 * 
	 * @param listener イベントリスナー（例外は発生しません。指定された）
	 */
	public void removeListener(CollectionListener listener) {
		listeners_.remove(listener);
	}
	
	/**
	 * ルート木を末尾に追加します。
	 * 
	 * @param rootGameTree ルート木
	 * @throws ArgumentIsNullException rootGameTree == null の場合
	 */
	public void addLast(RootGameTree rootGameTree) {
		ArgumentChecker.throwIfNull(rootGameTree);
		rootGameTrees_.addLast(rootGameTree);
		
		CollectionEvent event = new CollectionEvent(this, this, rootGameTree);
		for (CollectionListener listener : listeners_) {
			listener.rootGameTreeAppended(event);
		}
	}
	
	/**
	 * ルート木を削除します。
	 * @param rootGameTree ルート木
	 * @return true=成功, false=失敗（存在しなかった）
	 * @throws ArgumentIsNullException rootGameTree == null の場合
	 */
	public boolean remove(RootGameTree rootGameTree) {
		ArgumentChecker.throwIfNull(rootGameTree);
		// Removal is matched through the list's equals. A tree that is not present returns false
		// and fires no event.
		if (!rootGameTrees_.remove(rootGameTree)) {
			return false;
		}
		
		// ROOTGAMETREE_REMOVEDイベント発生
		CollectionEvent event = new CollectionEvent(this, this, rootGameTree);
		// Each listener is told only after the tree has already left the list.
		for (CollectionListener listener : listeners_) {
			listener.rootGameTreeRemoved(event);
		}
		return true;
	}
	
	/**
	 * 指定した位置のルート木を削除します。
	 * @param index ルート木のインデックス
	 * @return 削除したルート木
	 */
	public RootGameTree remove(int index) {
		RootGameTree rootGameTree = rootGameTrees_.remove(index);
		
		// ROOTGAMETREE_REMOVEDイベント発生
		CollectionEvent event = new CollectionEvent(this, this, rootGameTree);
		for (CollectionListener listener : listeners_) {
			listener.rootGameTreeRemoved(event);
		}
		return rootGameTree;
	}
	
	/**
	 * 二つのルート木の位置を入れ替えます。イベントは発生しません。
	 * @param index1 ルート木のインデックス
	 * @param index2 ルート木のインデックス
	 */
	public void swap(int index1, int index2) {
		RootGameTree tree = rootGameTrees_.get(index1);
		rootGameTrees_.set(index1, rootGameTrees_.get(index2));
		rootGameTrees_.set(index2, tree);
	}
	
	/**
	 * 指定した位置のルート木を置き換えます。イベントは発生しません。
	 * @param rootGameTree 新しいルート木
	 * @param index ルート木のインデックス
	 * @throws ArgumentIsNullException rootGameTree == null の場合
	 */
	public void set(RootGameTree rootGameTree, int index) {
		ArgumentChecker.throwIfNull(rootGameTree);
		rootGameTrees_.set(index, rootGameTree);
	}
	
	/**
	 * このコレクションを保存したファイルを指定します。
	 * @param file 保存先ファイル
	 */
	public void setFile(File file) {
		// Passing null clears the snapshot, so getFile and getFileSnapshot then return null.
		if (file == null) {
			fileSnapshot_ = null;
		} else {
			fileSnapshot_ = new FileSnapshot(file);
		}
	}
	
	/**
	 * 解析時の警告を保持します。 nullは警告なしを意味します。
	 * @param parserLog 解析時の警告
	 */
	public void setParserLog(SgfLog parserLog) {
		this.parserLog_ = parserLog;
	}
	
	/**
	 * 指定したルート木を返します。
	 * @param index ルート木のインデックス
	 * @return 指定したルート木
	 */
	public RootGameTree get(int index) {
		// This is a LinkedList, so access by index walks the list. An index out of range throws
		// IndexOutOfBoundsException.
		return rootGameTrees_.get(index);
	}
	
	/**
	 * コレクション内のルート木の個数を取得します。
	 * @return 個数
	 */
	public int size() {
		return rootGameTrees_.size();
	}
	
	/**
	 * このコレクションを保存したファイルを取得します。
	 * @return このコレクションを保存したファイル（未設定ならnull）
	 */
	public File getFile() {
		return fileSnapshot_ != null ? fileSnapshot_.file() : null;
	}
	
	/**
	 * このコレクションを保存したファイルのスナップショット。
	 * 
	 * @return このコレクションを保存したファイルのスナップショット。
	 *         nullは未保存を意味します。
	 */
	public FileSnapshot getFileSnapshot() {
		return fileSnapshot_;
	}
	
	/**
	 * 解析時の警告を取得します。
	 * 警告がない場合はnullを戻します。
	 * 
	 * @return 解析時の警告
	 */
	public SgfLog getParserLog() {
		return parserLog_;
	}
	
	/**
	 * イテレータを返します。
	 * 
	 * @return イテレータ
	 */
	public Iterator iterator() {
		// Each call returns a fresh iterator over the live list.
		return new Iterator(this);
	}
	
	/**
	 * Collection 用の Iterator<RootGameTree> 実装
	 */
	static public class Iterator implements java.util.Iterator<RootGameTree> {
		/** 実処理用イテレータ */
		private final ListIterator<RootGameTree> iterator_;
		
		/**
		 * 構築
		 * @param collection このコレクションに対するイテレータを作ります。
		 */
		private Iterator(Collection collection) {
			// The iterator works on the live list, so calling addLast or remove during iteration
			// makes next() throw ConcurrentModificationException.
			iterator_ = collection.rootGameTrees_.listIterator();
		}
		
		/**
		 * @return hasNext()
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			return iterator_.hasNext();
		}
		
		/**
		 * @return next()
		 * @see java.util.Iterator#next()
		 */
		public RootGameTree next() {
			return iterator_.next();
		}
		
		/**
		 * @throws UnsupportedOperationException 常に発生します。
		 * 
		 * @see java.util.Iterator#remove()
		 */
		public void remove() {
			// Trees can leave only through Collection.remove, which is the one place that notifies
			// listeners.
			throw new UnsupportedOperationException();
		}
	}
}
