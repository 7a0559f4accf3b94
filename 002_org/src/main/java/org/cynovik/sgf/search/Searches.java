/*
 * Turns a game tree into the flat list of Stone entries that the search index stores.
 * appendTargetProperties walks each tree level's nodes and then descends into the first child
 * only, so only the main line is collected. For each node, appendStone adds its setup stones and
 * then its moves to the shared output list.
 */
package org.cynovik.sgf.search;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.type.TypeParseException;

public class Searches {
    private static final Log log = LogFactory.getLog(Searches.class);

    /**
     * Setup stones pass through a map keyed by point, so each point gives at most one stone.
     * ADD_WHITE is read after ADD_BLACK and replaces it at the same point, and ADD_EMPTY points
     * are then removed.
     */
    static void appendStone(final int rgtId, final SgfSize size, final Node node, final List<Stone> stones) {
        final Map<SgfPoint, Stone> tmpStone = new HashMap<SgfPoint, Stone>();
        for (final SgfId sgfId : new SgfId[] { SgfId.ADD_BLACK, SgfId.ADD_WHITE }) {
            final Property addProp = node.getProperty(sgfId);
            if (addProp != null) {
                for (final SgfPoint sgfPoint : SgfPoint.parseAsSet(size, addProp.getStrings())) {
                    tmpStone.put(sgfPoint, new Stone(sgfId, sgfPoint));
                }
            }
        }
        final Property subProp = node.getProperty(SgfId.ADD_EMPTY);
        if (subProp != null) {
            for (final SgfPoint sgfPoint : SgfPoint.parseAsSet(size, subProp.getStrings())) {
                tmpStone.remove(sgfPoint);
            }
        }
        final List<Stone> sub = new ArrayList<Stone>(tmpStone.values());
        // Sorting by point makes the order of setup stones independent of the hash map's iteration
        // order, so equal setups encode to equal key sequences.
        Collections.sort(sub, new Comparator<Stone>() {
            @Override
            public int compare(final Stone o1, final Stone o2) {
                return o1.sgfPoint_.compareTo(o2.sgfPoint_);
            }
        });
        stones.addAll(sub);

        for (final SgfId sgfId : new SgfId[] { SgfId.BLACK, SgfId.WHITE }) {
            final Property moveProp = node.getProperty(sgfId);
            if (moveProp != null) {
                // A move that fails to parse is logged with the rgtId and skipped, and the node's
                // other stones are still kept.
                try {
                    final SgfPoint sgfPoint = SgfPoint.parseMove(size, moveProp.getString());
                    stones.add(new Stone(sgfId, sgfPoint));
                } catch (final TypeParseException e) {
                    log.log(LogLevel.WARN, "Bad property RGT_ID={0}, property={1}", rgtId, moveProp);
                }
            }
        }
    }

    static void appendTargetProperties(final int rgtId, final SgfSize size, final GameTree tree, final List<Stone> stones) {
        for (final Node node : tree.getSequence()) {
            appendStone(rgtId, size, node, stones);
        }
        // Recursion follows only child 0, so variations are ignored; a tree with no children ends
        // the walk.
        if (0 == tree.getChildrenSize()) {
            return;
        }
        appendTargetProperties(rgtId, size, tree.getChild(0), stones);
    }
}
