package org.cynovik.sql;

/**
 * スキーマチェックの結果の種類。
 */
public enum CheckerResultType {
    /** 定義と一致した */
    MATCH,
    /** 定義と一致しない */
    UNMATCH,
    /** 定義されたものが存在しない */
    NOT_FOUND,
}
