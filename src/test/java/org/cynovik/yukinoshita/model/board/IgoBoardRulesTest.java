/*
 * Checks that a node's board and its captured stones follow the node index of an RgtProxy game
 * built from SGF text. A capture made by a move is present at that node, gone when stepping back
 * to the root, and present again when stepping forward. Two helpers parse a single game and read
 * points on a 5x5 board.
 */
package org.cynovik.yukinoshita.model.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.cynovik.sgf.parser.SgfParser;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.junit.jupiter.api.Test;

/**
 * The board rules as a game steps through its nodes.
 */
class IgoBoardRulesTest {

    /**
     * Parses the text and wraps the first game tree it holds.
     */
    static RgtProxy game(final String sgf) throws Exception {
        return new RgtProxy(new SgfParser().parse(sgf).get(0), false);
    }

    static SgfPoint pt(final String s) {
        // Points are read against a 5x5 size, which matches the SZ[5] of the games here.
        return SgfPoint.parseMoveQuietly(SgfSize.create(5, 5), s);
    }

    @Test
    void twoStoneCaptureIsUndoneWhenSteppingBack() throws Exception {
        // Black holds ca and ab, so white aa and ba share a single liberty, bb, and B[bb] takes
        // both stones; the game opens at its last node, W[ee], which is move 2.
        final RgtProxy game = game("(;SZ[5]AW[aa][ba]AB[ca][ab];B[bb];W[ee])");
        NodeView node = game.getCurrentNodeView();
        assertEquals(2, node.getMove().getNumber().intValue());
        assertEquals(2, node.getCaptured(SgfColor.WHITE).size());
        assertNull(node.getIgoBoard().getStone(pt("aa")));
        assertNull(node.getIgoBoard().getStone(pt("ba")));

        // Index 0 is the root, with the setup stones only.
        game.setNodeIndex(0);
        node = game.getCurrentNodeView();
        assertEquals(SgfColor.WHITE, node.getIgoBoard().getStone(pt("aa")).getColor());
        assertEquals(0, node.getCaptured(SgfColor.WHITE).size());
        // At the root, black ab has white aa above it and the empty points bb and ac beside it, so
        // it has 2 liberties.
        assertEquals(2, node.getIgoBoard().lifePoint(pt("ab")));

        game.setNodeIndex(1);
        assertEquals(2, game.getCurrentNodeView().getCaptured(SgfColor.WHITE).size());
    }
}
