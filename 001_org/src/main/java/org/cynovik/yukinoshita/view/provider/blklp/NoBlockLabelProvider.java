/*
 * Block label provider that leaves every point unlabelled: the label is always the empty string
 * and both painting sets are the shared empty set, so it serves as the choice for showing no
 * labels.
 */
package org.cynovik.yukinoshita.view.provider.blklp;

import java.util.Set;

import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.board.BlockPainter;

public class NoBlockLabelProvider implements BlockLabelProvider {
    private static final Message LB_DISPLAY_NAME = new Message(
            NoBlockLabelProvider.class, "lbDisplayName");

    @Override
    public String displayName() {
        return LB_DISPLAY_NAME.get();
    }

    @Override
    public String getLabel(NodeView nv, SgfPoint point) {
        // Neither argument is read, so neither is checked.
        return "";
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
