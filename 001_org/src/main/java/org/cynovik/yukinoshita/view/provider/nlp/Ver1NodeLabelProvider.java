/*
 * Builds a one-line node label by asking each part below, in a fixed order, for its text and
 * joining the non-empty results with single spaces. The parts cover the root, game-info and setup
 * node kinds, then the node name and the position and move annotations.
 */
package org.cynovik.yukinoshita.view.provider.nlp;

import org.cynovik.ml.Message;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeView;

/**
 ** ノードの種類とノードの注釈を並べたラベル。
 **/
public class Ver1NodeLabelProvider implements NodeViewLabelProvider {
    private static final Message LB_DISPLAY_NAME = new Message(
        Ver1NodeLabelProvider.class, "lbDisplayName");

    /** 並べる部分。空のものは飛ばす。 */
    private static final NodeViewLabel[] labels_s_ = {
        new PropertyTypeLabel(PropertyType.ROOT, true),
        new PropertyTypeLabel(PropertyType.GAME_INFO, true),
        new PropertyTypeLabel(PropertyType.SETUP, true),
        new BasicLabel(SgfId.NODENAME),
        new BasicLabel(SgfId.GOOD_FOR_BLACK),
        new BasicLabel(SgfId.GOOD_FOR_WHITE),
        new BasicLabel(SgfId.EVEN_POSITION),
        new BasicLabel(SgfId.UNCLEAR_POS),
        new BasicLabel(SgfId.HOTSPOT),
        new BasicLabel(SgfId.TESUJI),
        new BasicLabel(SgfId.BAD_MOVE),
        new BasicLabel(SgfId.DOUBTFUL),
        new BasicLabel(SgfId.INTERESTING),
    };

    @Override
    public String getLabel(NodeView node) {
        ArgumentChecker.throwIfNull(node);

        StringBuilder sb = new StringBuilder();
        for (NodeViewLabel label : labels_s_) {
            // The game type comes from the node's root view and is looked up again for each part.
            String s = label.getLabel(node.getRootView().getGameType(), node);
            if (s.length() != 0) {
                // A separator is added only once the builder already holds text, so there is no
                // leading space; e.g. parts "A", "", "B" give "A B".
                sb.append(sb.length() == 0 ? "" : " ").append(s);
            }
        }
        return sb.toString();
    }

    @Override
    public String displayName() {
        return LB_DISPLAY_NAME.get();
    }
}
