/*
 * Fixed named constants for the SGF GM values, each with a localized display name; e.g. SHOGI has
 * the value "8".
 */
package org.cynovik.sgf.type;

import org.cynovik.lang.NamedEnum;
import org.cynovik.ml.Message;

/**
 * ゲームの種類 (GM の値) です。typeName は GM の値です。
 */
public final class GameMode extends NamedEnum {

    /** 囲碁 */
    public static final GameMode GO = new GameMode("1");

    /** オセロ */
    public static final GameMode OTHELLO = new GameMode("2");

    /** チェス */
    public static final GameMode CHESS = new GameMode("3");

    /** 五目並べ・連珠 */
    public static final GameMode GOMOKU = new GameMode("4");

    /** 将棋 */
    public static final GameMode SHOGI = new GameMode("8");

    private GameMode(final String typeName) {
        super(typeName);
    }

    @Override
    public String displayName() {
        // The message key is the GM value string such as "1", not the constant's field name.
        return new Message(GameMode.class, typeName().toString()).get();
    }
}
