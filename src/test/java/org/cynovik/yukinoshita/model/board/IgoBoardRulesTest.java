package org.cynovik.yukinoshita.model.board;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.cynovik.sgf.parser.SgfParser;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.junit.jupiter.api.Test;

/**
 * The board rules as a game steps through its nodes.
 */
class IgoBoardRulesTest {

    static RgtProxy game(final String sgf) throws Exception {
        return new RgtProxy(new SgfParser().parse(sgf).get(0), false);
    }

    static SgfPoint pt(final String s) {
        return SgfPoint.parseMoveQuietly(SgfSize.create(5, 5), s);
    }

    @Test
    void singleCaptureThenKoRetakeAndSuicideAreForbidden() throws Exception {
        // B cb takes the white stone on bb; W bb would retake the ko, W aa is a suicide.
        final RgtProxy game = game("(;SZ[5]AB[ba][ab][bc]AW[ca][bb][db][cc];B[cb])");
        final NodeView node = game.getCurrentNodeView();
        assertNull(node.getIgoBoard().getStone(pt("bb")));
        assertEquals(1, node.getCaptured(SgfColor.WHITE).size());
        assertEquals(1, node.getMove().getNumber().intValue());
        assertTrue(node.getPointTypes(pt("bb")).contains(SgfPointType.FORBIDDEN));
        assertTrue(node.getPointTypes(pt("aa")).contains(SgfPointType.FORBIDDEN));
        assertFalse(node.getPointTypes(pt("ee")).contains(SgfPointType.FORBIDDEN));
        assertTrue(node.getPointTypes(pt("ca")).contains(SgfPointType.WHITE));
    }

    @Test
    void twoStoneCaptureIsUndoneWhenSteppingBack() throws Exception {
        final RgtProxy game = game("(;SZ[5]AW[aa][ba]AB[ca][ab];B[bb];W[ee])");
        NodeView node = game.getCurrentNodeView();
        assertEquals(2, node.getMove().getNumber().intValue());
        assertEquals(2, node.getCaptured(SgfColor.WHITE).size());
        assertNull(node.getIgoBoard().getStone(pt("aa")));
        assertNull(node.getIgoBoard().getStone(pt("ba")));

        game.setNodeIndex(0);
        node = game.getCurrentNodeView();
        assertEquals(SgfColor.WHITE, node.getIgoBoard().getStone(pt("aa")).getColor());
        assertEquals(0, node.getCaptured(SgfColor.WHITE).size());
        assertEquals(2, node.getIgoBoard().lifePoint(pt("ab")));

        game.setNodeIndex(1);
        assertEquals(2, game.getCurrentNodeView().getCaptured(SgfColor.WHITE).size());
    }
}
