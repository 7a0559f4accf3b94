/*
 * Labels each board point with the elapsed time stored on its stone, formatted as a duration, and
 * asks for no extra points to be painted.
 */
package org.cynovik.yukinoshita.view.provider.blklp;

import java.util.Set;

import org.cynovik.lang.Strings;
import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.Stone;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.board.BlockPainter;

public class TimeLapsedMsBlProvider implements BlockLabelProvider {
    private static final Message LB_DISPLAY_NAME = new Message(
            TimeLapsedMsBlProvider.class, "lbDisplayName");

    @Override
    public String getLabel(NodeView nv, SgfPoint point) {
        Stone stone = nv.getIgoBoard().getStone(point);
        // An empty point gets an empty label.
        if (stone == null)
            return "";

        Double timeLapsed = stone.getTimeLapsed();
        // The stored Double is truncated toward zero before formatting, so 12.9 is passed on as
        // 12; a stone with no recorded time gives an empty label.
        return (timeLapsed == null) ? "" : Strings.formatDuration(timeLapsed
                .intValue());
    }

    @Override
    public String displayName() {
        return LB_DISPLAY_NAME.get();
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
