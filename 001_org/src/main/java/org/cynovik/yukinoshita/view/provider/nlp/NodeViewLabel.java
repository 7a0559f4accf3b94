package org.cynovik.yukinoshita.view.provider.nlp;

import org.cynovik.sgf.type.GameType;
import org.cynovik.yukinoshita.model.NodeView;

/**
 ** ノードのラベルの一部分。
 **
 ** <p>
 **   {@link org.cynovik.sgf.PropertyType} の名前をキーとするローカライズされたラベルは、
 **   このインターフェースのメッセージとして定義する。
 ** </p>
 **/
interface NodeViewLabel {
    /**
     ** @param gameType ゲームの種類
     ** @param nodeView ノード
     ** @return ラベル、該当しない場合は {@code ""}
     **/
    String getLabel(GameType gameType, NodeView nodeView);
}
