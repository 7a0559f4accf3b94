/*
 * Labels each board point with the life-point count the board computes for it, and reports every
 * occupied point, black or white, as a transient painting while reporting no durable ones.
 */
package org.cynovik.yukinoshita.view.provider.blklp;

import java.util.Set;
import java.util.TreeSet;

import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.board.BlockPainter;

public class StoneLifePointProvider implements BlockLabelProvider {
    private static final Message LB_DISPLAY_NAME = new Message(
            StoneLifePointProvider.class, "lbDisplayName");

    @Override
    public String displayName() {
        return LB_DISPLAY_NAME.get();
    }

    @Override
    public String getLabel(NodeView nv, SgfPoint sgfPoint) {
        ArgumentChecker.throwIfNull(nv, sgfPoint);

        // The board's lifePoint value for the point becomes its decimal text; for example, 3
        // becomes "3".
        Integer lifePoint = new Integer(nv.getIgoBoard().lifePoint(sgfPoint));
        return (lifePoint == null) ? "" : lifePoint.toString();
    }

    @Override
    public Set<SgfPoint> getDurablePaintings(NodeView nv) {
        return BlockPainter.EMPTY_SET;
    }

    @Override
    public Set<SgfPoint> getTransientPaintings(NodeView nv) {
        ArgumentChecker.throwIfNull(nv);

        // A TreeSet keeps the points in their natural order and merges any point that is returned
        // for both colours.
        Set<SgfPoint> answer = new TreeSet<SgfPoint>();
        answer.addAll(nv.getIgoBoard().position(SgfColor.BLACK));
        answer.addAll(nv.getIgoBoard().position(SgfColor.WHITE));
        return answer;
    }
}
