package org.cynovik.yukinoshita.view.provider.clp;

import org.cynovik.sgf.Collection;

/**
 ** コレクション全体のラベルを生成する。
 **/
public interface CollectionLabelProvider {
    /**
     ** @param collection コレクション
     ** @return ラベル
     **/
    String getLabel(Collection collection);
}
