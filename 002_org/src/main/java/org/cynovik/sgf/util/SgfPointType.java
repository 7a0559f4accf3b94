package org.cynovik.sgf.util;

/**
 * 点の状態です。盤上の状態 (EMPTY, BLACK, WHITE, FORBIDDEN, OVERLAP) と、
 * {@link org.cynovik.sgf.type.SgfPoint#condition()} の種類 (IN, PASS) を表します。
 */
public enum SgfPointType {
    /** 石がない */
    EMPTY,
    /** 黒石 */
    BLACK,
    /** 白石 */
    WHITE,
    /** 着手禁止点 */
    FORBIDDEN,
    /** 石が重なっている */
    OVERLAP,
    /** 盤上の点 */
    IN,
    /** パス */
    PASS
}
