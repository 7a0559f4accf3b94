/*
 * Supplies board-point labels showing the move number stored on the stone at each point, and asks
 * for no extra points to be painted.
 */
package org.cynovik.yukinoshita.view.provider.blklp;

import java.util.Set;

import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.Stone;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.board.BlockPainter;

public class MoveNumberProvider implements BlockLabelProvider {
    private static final Message LB_DISPLAY_NAME = new Message(
            MoveNumberProvider.class, "lbDisplayName");

    @Override
    public String displayName() {
        return LB_DISPLAY_NAME.get();
    }

    @Override
    public String getLabel(NodeView nv, SgfPoint point) {
        // Rejects a null view or point before the board lookup.
        ArgumentChecker.throwIfNull(nv, point);

        Integer number = getMoveNumber(nv.getIgoBoard().getStone(point));
        // An empty point, or a stone that carries no number, gives an empty label rather than
        // text.
        return (number == null) ? "" : number.toString();
    }

    private Integer getMoveNumber(Stone stone) {
        return (stone != null) ? stone.getNumber() : null;
    }

	@Override
	public Set<SgfPoint> getDurablePaintings(NodeView nv) {
        return BlockPainter.EMPTY_SET;
	}

	@Override
	public Set<SgfPoint> getTransientPaintings(NodeView nv) {
        return BlockPainter.EMPTY_SET;
	}
}
