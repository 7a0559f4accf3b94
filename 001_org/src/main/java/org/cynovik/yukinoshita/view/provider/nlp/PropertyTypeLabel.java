package org.cynovik.yukinoshita.view.provider.nlp;

import org.cynovik.ml.Message;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.type.GameType;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeView;

/**
 ** {@link PropertyType} から生成する
 ** {@link NodeViewLabel} 。
 **/
class PropertyTypeLabel implements NodeViewLabel {
    private final PropertyType propertyType;
    private final String label;

    /**
     ** コンストラクタ。
     **
     ** <p>
     **   {@code propertyType} を表すラベルが {@link NodeView} に
     **   含まれる場合、 {@link PropertyType#displayName()} を
     **   ラベルとして使う。
     **   <br/>
     **   含まれない場合は、ラベルとして {@code ""} を使う。
     ** </p>
     **
     ** @param propertyType プロパティタイプ
     **/
    public PropertyTypeLabel(PropertyType propertyType) {
        this(propertyType, false);
    }

    /**
     ** コンストラクタ。
     **
     ** <p>
     **   プロパティタイプラベルの表記を以下のように選択出来る。
     ** </p>
     **
     ** <ul>
     **   <li>{@code localized == true} のとき、
     **     {@link Message#get()}
     **   </li>
     **   <li>{@code localized == false} のとき {@link PropertyType#displayName()}</li>
     ** </ul>
     **
     ** <p>
     **   前者は {@link PropertyType#name()} をキーとするローカライズドキーが
     **   定義されている必要がある。
     ** </p>
     **
     ** @param propertyType 基づくプロパティタイプ
     ** @param localized ローカライズされた表記を使うかどうか
     **/
    public PropertyTypeLabel(PropertyType propertyType, boolean localized) {
        ArgumentChecker.throwIfNull(propertyType);
        this.propertyType = propertyType;

        if (localized) {
            // Localized keys are looked up against NodeViewLabel rather than this class, so the
            // entries must be defined for that interface.
            Class<? extends Object> clazz = NodeViewLabel.class;
            // The text is resolved once, here, and every later getLabel call returns that same
            // string.
            this.label = new Message(clazz, propertyType.name()).get();
        } else {
            this.label = propertyType.displayName();
        }
    }

    @Override
    public String getLabel(GameType gameType, NodeView nv) {
        ArgumentChecker.throwIfNull(gameType, nv);

        // The game type does not affect the result; only whether the node contains the property
        // type matters.
        return nv.containsPropertyType(propertyType) ? label : "";
    }
}
