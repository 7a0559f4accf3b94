/*
 * Enumerates the two stone colors with their SGF letters and maps each to the property ids of its
 * move, setup stones and time left. parseQuietly reads a color leniently, and opposite switches
 * between the two.
 */
package org.cynovik.sgf.type;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.NameDisplayable;
import org.cynovik.ml.Message;
import org.cynovik.sgf.SgfId;

/**
 * 石の色 (Color: "B" または "W") です。
 */
public enum SgfColor implements TypedString<SgfColor>, NameDisplayable {
    /** 黒 */
    BLACK("B"),
    /** 白 */
    WHITE("W");

    /**
     * 色の値を解析します。
     * 
     * @param value
     *            "B" または "W"
     * @return 色 (それ以外の値なら null)
     */
    public static SgfColor parseQuietly(final String value) {
        if (value == null) {
            return null;
        }
        // The value is trimmed and matched without case, so " b " gives BLACK; null or any other
        // text gives null.
        final String color = value.trim();
        for (final SgfColor sgfColor : values()) {
            if (sgfColor.string_.equalsIgnoreCase(color)) {
                return sgfColor;
            }
        }
        return null;
    }

    private final String string_;

    private SgfColor(final String string) {
        string_ = string;
    }

    /**
     * @return 反対の色
     */
    public SgfColor opposite() {
        // Only two constants exist, so anything not BLACK is WHITE.
        return this == BLACK ? WHITE : BLACK;
    }

    /**
     * @return この色の着手のID (B, W)
     */
    public SgfId moveType() {
        return this == BLACK ? SgfId.BLACK : SgfId.WHITE;
    }

    /**
     * @return この色の配置のID (AB, AW)
     */
    public SgfId setupType() {
        return this == BLACK ? SgfId.ADD_BLACK : SgfId.ADD_WHITE;
    }

    /**
     * @return この色の残り時間のID (BL, WL)
     */
    public SgfId timeType() {
        return this == BLACK ? SgfId.BLACK_TIME_LEFT : SgfId.WHITE_TIME_LEFT;
    }

    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        // As a typed value a color is accepted only by the PL property.
        return SgfId.PLAYER_TO_PLAY.equals(sgfId);
    }

    public String getString() {
        return string_;
    }

    public String displayName() {
        return new Message(SgfColor.class, name()).get();
    }
}
