package org.cynovik.sgf;

import java.util.EventObject;

import org.cynovik.lang.ArgumentChecker;

/**
 * {@link Collection}のイベントを表すクラスです。
 * 
 * @see CollectionListener
 */
public class CollectionEvent extends EventObject {
	
	
	/**
	 * EventObject is Serializable, and this fixed value keeps serialized events compatible while
	 * the class shape stays the same.
	 */
	private static final long serialVersionUID = 4016029252283714116L;
	
	
	/**
	 * このイベントが発生したコレクションです。
	 */
	private final Collection collection_;
	/**
	 * このイベントが発生したGameTreeです。 nullであることがあります。
	 */
	private final RootGameTree rootGameTree_;
	/**
	 * このイベントが発生したNodeです。 nullであることがあります。
	 */
	private final Node node_;
	/**
	 * このイベントが発生したPropertyです。 nullであることがあります。
	 */
	private final Property property_;
	
	/**
	 * CollectionEvent構築用短縮メソッドその1です。
	 * @param source EventObject(Object source)に渡されます。
	 * @param collection イベントが発生したコレクションです。
	 */
	public CollectionEvent(Object source, Collection collection) {
		// The tree, node and property are null, so their getters return null for this event.
		this(source, collection, null, null, null);
	}
	
	/**
	 * CollectionEvent構築用短縮メソッドその2です。
	 * @param source EventObject(Object source)に渡されます。
	 * @param collection イベントが発生したコレクションです。
	 * @param rootGameTree イベントが発生したルートGameTreeです。
	 */
	public CollectionEvent(Object source, Collection collection, RootGameTree rootGameTree) {
		// The node and property are null for this form.
		this(source, collection, rootGameTree, null, null);
	}
	
	/**
	 * CollectionEvent構築用短縮メソッドその3です。
	 * @param source EventObject(Object source)に渡されます。
	 * @param collection イベントが発生したコレクションです。
	 * @param rootGameTree イベントが発生したルートGameTreeです。
	 * @param node イベントが発生したNodeです。
	 */
	public CollectionEvent(Object source, Collection collection, RootGameTree rootGameTree, Node node) {
		// Only the property is null for this form.
		this(source, collection, rootGameTree, node, null);
	}
	
	/**
	 * メインコンストラクタです。
	 * @param source
	 * @param collection
	 * @param rootGameTree
	 * @param node
	 * @param property
	 * @throws ArgumentIsNullException sourceまたはcollectionがnullの場合
	 */
	public CollectionEvent(Object source, Collection collection, RootGameTree rootGameTree, Node node, Property property) {
		super(source);
		// The collection must be non-null. The tree, node and property may each be null.
		ArgumentChecker.throwIfNull(source, collection);
		collection_ = collection;
		rootGameTree_ = rootGameTree;
		node_ = node;
		property_ = property;
	}
	
	/**
	 * イベントが発生したコレクションを返します。
	 * @return イベントが発生したコレクション
	 */
	public Collection getCollection() {
		return collection_;
	}
	
	/**
	 * このイベントが発生したルートGameTreeを返します。
	 * 
	 * @return nullを返すことがあります。
	 */
	public RootGameTree getRootGameTree() {
		return rootGameTree_;
	}
	
	/**
	 * このイベントが発生したNodeを返します。
	 * 
	 * @return nullを返すことがあります。
	 */
	public Node getNode() {
		return node_;
	}
	
	/**
	 * このイベントが発生したPropertyを返します。
	 * 
	 * @return nullを返すことがあります。
	 */
	public Property getProperty() {
		return property_;
	}
}
