/*
 * Enumerates the four variation display styles, whose type names are the ST values "0" to "3".
 * displayName builds each name from a Message keyed by this class and that type name.
 */
package org.cynovik.sgf.type;

import org.cynovik.lang.NamedEnum;
import org.cynovik.ml.Message;

/**
 * 変化の表示方法 (ST の値) です。typeName は ST の値です。
 */
public final class Style extends NamedEnum {

    /** 子の変化をマークで示す */
    public static final Style CHILDREN_WITH_MARKUP = new Style("0");

    /** 兄弟の変化をマークで示す */
    public static final Style SIBLINGS_WITH_MARKUP = new Style("1");

    /** 子の変化をマークなしで示す */
    public static final Style CHILDREN = new Style("2");

    /** 兄弟の変化をマークなしで示す */
    public static final Style SIBLINGS = new Style("3");

    private Style(final String typeName) {
        super(typeName);
    }

    @Override
    public String displayName() {
        return new Message(Style.class, typeName().toString()).get();
    }
}
