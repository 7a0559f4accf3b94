/*
 * Node-view label that shows the text of one fixed SGF property, rendered by a provider shared by
 * all instances, or nothing when the node view lacks that property.
 */
package org.cynovik.yukinoshita.view.provider.nlp;

import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.util.provider.plp.BasicPropertyLabelProvider;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeView;

/**
 ** {@link SgfId} に対応する {@link Property} のラベルを
 ** そのまま表すラベル。
 **/
class BasicLabel implements NodeViewLabel {
    private static final BasicPropertyLabelProvider provider = new BasicPropertyLabelProvider();

    private final SgfId sgfId;

    public BasicLabel(SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);

        this.sgfId = sgfId;
    }

    @Override
    public String getLabel(GameType gt, NodeView nv) {
        ArgumentChecker.throwIfNull(gt, nv);

        Property p = nv.getProperty(sgfId);
        // The game type is passed through because the property is rendered in the context of that
        // type.
        return (p == null) ? "" : provider.getLabel(gt, p);
    }
}
