package org.cynovik.sgf.type;

import org.cynovik.sgf.SgfId;

/**
 * SGFのプロパティ値の型です。
 * 
 * @param <T>
 *            実装する型
 */
public interface TypedString<T> extends Comparable<T> {

    /**
     * この値が指定したプロパティの値になれるかを調べます。
     * 
     * @param sgfId
     *            プロパティID
     * @return 値になれるならtrue
     */
    boolean acceptable(SgfId sgfId);

    /**
     * @return SGFの値としての文字列 (エスケープしない)
     */
    String getString();
}
