package org.cynovik.yukinoshita.view.jface.board;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.sgf.Property;
import org.cynovik.swt.WidgetContainer;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.model.NodeView;

/**
 * 碁盤を表示するパネル。マウスとキーの操作は、キャンバスに結び付けた StateHandler が受け持つ。
 */
public interface IgoBoardPanel extends WidgetContainer, Adaptable {

    @Override
    Control createContents(Composite parent);

    @Override
    Control getControl();

    @Override
    void close();

    @Override
    Object getAdapter(Class<?> adapter);

    /**
     * @return 盤を描くキャンバス。createContents の前は null
     */
    Canvas getCanvas();

    /**
     * キャンバス上の位置にある升目の状態を返す。
     *
     * @param point キャンバス上の位置 (ピクセル)
     * @return 升目の状態。盤の外では座標が null の状態
     */
    BlockStatus getBlockStatus(Point point);

    /**
     * @return 表示しているノード。まだ表示していなければ null
     */
    NodeView getNodeView();

    /**
     * 編集の予告として、プロパティを半透明で描く。前回の予告は消える。
     *
     * @param editProperty 描くプロパティ。null なら予告を消すだけ
     */
    void paintInTransient(Property editProperty);

    /**
     * 描画に使う設定 (プロバイダなど) を指定して、描き直す。
     *
     * @param context 設定
     */
    void setContext(CurrentContext context);

    /**
     * ノードを表示する。
     *
     * @param nodeView 表示するノード
     */
    void update(NodeView nodeView);
}
