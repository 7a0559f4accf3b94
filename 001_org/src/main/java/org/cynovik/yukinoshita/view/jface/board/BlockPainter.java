package org.cynovik.yukinoshita.view.jface.board;

import java.util.Collections;
import java.util.Set;

import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.yukinoshita.model.NodeView;

/**
 * 碁盤の升目 (ブロック) 単位で描画するクラスが、描き直すべき升目を知らせるためのインターフェース。
 */
public interface BlockPainter {

    /** 描き直す升目がないことを表す、変更できない空の Set。 */
    Set<SgfPoint> EMPTY_SET = Collections.unmodifiableSet(Collections.<SgfPoint>emptySet());

    /**
     * 前回の呼び出しから描画内容が変わった升目を返す。
     *
     * @param nodeView 表示するノード
     * @return 描き直す升目
     */
    Set<SgfPoint> getDurablePaintings(NodeView nodeView);

    /**
     * このノードを表示している間だけ描く升目を返す。次のノードに移ったときにも描き直される。
     *
     * @param nodeView 表示するノード
     * @return 描き直す升目
     */
    Set<SgfPoint> getTransientPaintings(NodeView nodeView);
}
