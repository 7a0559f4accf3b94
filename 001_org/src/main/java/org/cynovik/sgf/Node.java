package org.cynovik.sgf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.cynovik.lang.NullArgumentException;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.util.ArgumentChecker;

/**
 * SGFプロパティの集合であるノードです。
 * <p>Sequenceの中に出現します。
 */
public class Node {
	/** プロパティリスト */
	private final ArrayList<Property> properties_;
	/** 名前からのプロパティ参照 */
	private final Map<SgfId, Property> propertyMap_;
	/** 開き丸カッコ前の文字 */
	private String openUtr_;
	/** 閉じ丸カッコ前の文字 */
	private String closeUtr_;
	/** キャッシュされたハッシュ値 */
	private int hashCode_;
	
	/**
	 * ファクトリーメソッドです。
	 * 
	 * @param color 着手
	 * @param point 着手位置
	 * @return カラーと位置を含んだノード
	 * @throws ArgumentIsNullException color,point いずれかが null の場合
	 */
	public static Node makeMoveNode(SgfColor color, SgfPoint point) {
		// The property is put straight into the fields, so it is neither validity-checked nor
		// copied as addProperty would do.
		ArgumentChecker.throwIfNull(color, point);
		Property property = color.moveType().makeProperty(point);
		Node node = new Node();
		// properties_ keeps the order and propertyMap_ gives lookup by id. Every change to one
		// must be made to the other too.
		node.properties_.add(property);
		node.propertyMap_.put(property.sgfId(), property);
		return node;
	}
	
	/**
	 * 構築
	 */
	public Node() {
		properties_ = new ArrayList<Property>(1);
		propertyMap_ = new HashMap<SgfId, Property>(1);
		openUtr_ = "";
		closeUtr_ = "";
		hashCode_ = 0;
	}
	
	/**
	 * コピーコンストラクタです。
	 * @param node copy from this.
	 * @throws ArgumentIsNullException node == null の場合
	 */
	public Node(Node node) {
		ArgumentChecker.throwIfNull(node);
		
		properties_ = new ArrayList<Property>(node.properties_.size());
		propertyMap_ = new HashMap<SgfId, Property>(node.properties_.size());
		
		for (final Property property : node.properties_) {
			// Each property is copied, so later edits to the source node's properties do not reach
			// this node.
			Property clone = new Property(property);
			properties_.add(clone);
			propertyMap_.put(clone.sgfId(), clone);
		}
		
		openUtr_ = node.openUtr_;
		closeUtr_ = node.closeUtr_;
		// The cached hash stays valid because the copied contents are equal.
		hashCode_ = node.hashCode_;
	}
	
	/**
	 * プロパティを１つ持つノードを構築します。
	 * 
	 * @param property 唯一のプロパティ（無視されます。 null の場合）
	 * @throws IllegalArgumentException property != null かつ property が不正な場合
	 */
	public Node(Property property) {
		this();
		
		if (property == null) {
			return;
		}
		
		// An invalid property throws. A valid one is stored as a copy, so the caller's instance is
		// never kept.
		if (!property.isValid()) {
			throw new IllegalArgumentException("A property must be valid.");
		}
		
		Property clone = new Property(property);
		properties_.add(clone);
		propertyMap_.put(clone.sgfId(), clone);
	}
	
	/**
	 * プロパティを追加します。
	 * 
	 * 同じIDのプロパティが既にあれば置き換えます。
	 * 
	 * @param property 追加するプロパティ
	 * @throws NullArgumentException プロパティが null の場合
	 * @throws IllegalArgumentException 不正なプロパティを追加しようとした場合
	 */
	public void addProperty(Property property) {
		if (property == null) {
			throw new NullArgumentException();
		}
		if (!property.isValid()) {
			// 不正なプロパティを追加しようとした。
			throw new IllegalArgumentException("A property must be valid. property = " + property);
		}
		// The cache is reset before any change, because every path below changes the contents.
		hashCode_ = 0;
		
		final Property clone = new Property(property);
		// The map entry for the same SgfId is replaced, which keeps at most one property per id.
		propertyMap_.put(clone.sgfId(), clone);
		
		for (int i = 0; i < properties_.size(); i++) {
			// A match replaces the entry in place, so an existing property keeps its position,
			// including a CHARSET already at the front.
			if (properties_.get(i).getId().equals(property.getId())) {
				properties_.set(i, clone);
				return;
			}
		}
		
		// Only a new property reaches this point. A new CHARSET is put in front so that it comes
		// first when written.
		if (clone.sgfId().equals(SgfId.CHARSET)) {
			// C*はすべてのプロパティに先行すること
			properties_.add(0, clone);
		} else {
			properties_.add(clone);
		}
	}
	
	/**
	 * プロパティを削除します。
	 * @param id プロパティの種類のSGF識別子
	 * @return 削除されたプロパティ。存在しなかった場合は null
	 * @throws ArgumentIsNullException id == null の場合
	 */
	public Property removeProperty(String id) {
		ArgumentChecker.throwIfNull(id);
		
		// The first property with a matching id string is removed. addProperty keeps ids unique,
		// so there is at most one.
		Iterator it = properties_.iterator();
		while (it.hasNext()) {
			Property p = (Property) it.next();
			if (p.getId().equals(id)) {
				it.remove();
				// The map is kept in step with the list.
				propertyMap_.remove(p.sgfId());
				hashCode_ = 0;
				return p;
			}
		}
		
		return null;
	}
	
	/**
	 * 全プロパティを削除します。
	 */
	public void clearProperty() {
		properties_.clear();
		propertyMap_.clear();
		hashCode_ = 0;
	}
	
	/**
	 * 開き丸カッコ前の文字を保持します。
	 * 
	 * @param openUtr 開き丸カッコ前の文字。
	 */
	public void setOpenUtr(String openUtr) {
		ArgumentChecker.throwIfNull(openUtr);
		this.openUtr_ = openUtr;
		hashCode_ = 0;
	}
	
	/**
	 * 閉じ丸カッコ前の文字を保持します。
	 * 
	 * @param closeUtr 閉じ丸カッコ前の文字。
	 */
	public void setCloseUtr(String closeUtr) {
		ArgumentChecker.throwIfNull(closeUtr);
		this.closeUtr_ = closeUtr;
		hashCode_ = 0;
	}
	
	/**
	 * 指定された種類のプロパティを、含んでいるかどうかを調べます。
	 * @param id 種類
	 * @return 指定された種類のプロパティを含んでいた場合は true
	 * @throws ArgumentIsNullException id == null の場合
	 */
	public boolean contains(SgfId id) {
		ArgumentChecker.throwIfNull(id);
		
		return propertyMap_.containsKey(id);
	}
	
	/**
	 * 指定されたIDを含むプロパティを取得します。
	 * @param id 取得するプロパティのID
	 * @return プロパティ（存在しなければnull）
	 * @throws ArgumentIsNullException id == null の場合
	 */
	public Property getProperty(String id) {
		ArgumentChecker.throwIfNull(id);
		
		// The string is turned into an SgfId, and lookup then uses the map keyed by SgfId.
		return getProperty(SgfId.find(id));
	}
	
	/**
	 * 指定された種類のプロパティを取得します。
	 * @param id プロパティ種類
	 * @return プロパティ（存在しなければnull）
	 */
	public Property getProperty(SgfId id) {
		ArgumentChecker.throwIfNull(id);
		
		return propertyMap_.get(id);
	}
	
	/**
	 * このノードが保持しているプロパティを取得します。
	 * @return プロパティ（コピーです。シャローです・・・）
	 */
	public Property[] getProperties() {
		// Each element is a new Property, so editing it does not alter this node. Its Value
		// objects are still shared.
		Property[] properties = new Property[properties_.size()];
		for (int i = 0; i < properties_.size(); ++i) {
			properties[i] = new Property(properties_.get(i));
		}
		return properties;
	}
	
	/**
	 * このノードが保持しているプロパティの識別子を取得します。
	 * @return プロパティ識別子（変更不可。プロパティがなければ空集合）
	 */
	public Set<SgfId> getPropertyIds() {
		// A fresh set is built on each call, so it does not follow later changes to the node.
		Set<SgfId> ids = new HashSet<SgfId>(properties_.size());
		for (Property property : properties_) {
			ids.add(property.sgfId());
		}
		return Collections.unmodifiableSet(ids);
	}
	
	/**
	 * 指定されたプロパティ型のプロパティを含んでいるかどうかを調べます。
	 * @param type プロパティ型
	 * @return 含んでいた場合は true
	 * @throws ArgumentIsNullException type == null の場合
	 */
	public boolean contains(PropertyType type) {
		ArgumentChecker.throwIfNull(type);
		for (Property property : properties_) {
			if (property.sgfId().propertyType().equals(type)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 開き丸カッコ前の文字を取得します。
	 * 
	 * @return 開き丸カッコ前の文字列。
	 */
	public String getOpenUtr() {
		return openUtr_;
	}
	
	/**
	 * 閉じ丸カッコ前の文字を取得します。
	 * 
	 * @return 閉じ丸カッコ前の文字列。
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
		
		Node node = (Node) other;
		// List equality depends on order, so the same properties in a different order are unequal.
		return properties_.equals(node.properties_)
				&& openUtr_.equals(node.openUtr_)
				&& closeUtr_.equals(node.closeUtr_);
	}
	
	/**
	 * このノードのハッシュ値を計算します。
	 * 
	 * @return ハッシュ値
	 */
	@Override
	public int hashCode() {
		// 0 means not cached. A node whose sum is 0 recomputes on every call.
		if (hashCode_ == 0) {
			hashCode_ = properties_.hashCode()
					+ openUtr_.hashCode() * 7 + closeUtr_.hashCode() * 11;
		}
		return hashCode_;
	}
}
