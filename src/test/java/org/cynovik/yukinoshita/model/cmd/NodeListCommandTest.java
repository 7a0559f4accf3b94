/*
 * Runs edit commands on the move line through RgtProxy.executeCommand, then undo, then redo. After
 * each step it checks the moves that the NodeList shows, the current index, the selected variation
 * of a node and the number of child trees of the parsed root tree. tree_ keeps the RootGameTree
 * that the proxy wraps, so the tests can look at the tree's structure directly.
 */
package org.cynovik.yukinoshita.model.cmd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.parser.SgfParser;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.junit.jupiter.api.Test;

/**
 * Edits of the line of moves, each undone and redone; the line must always follow the tree.
 */
class NodeListCommandTest {

    /**
     * Set by each call of game(); it is the tree that the latest proxy edits.
     */
    private RootGameTree tree_;

    private RgtProxy game(final String sgf) throws Exception {
        tree_ = new SgfParser().parse(sgf).get(0);
        return new RgtProxy(tree_, false);
    }

    /** The moves of the line, e.g. "aa bb". */
    private static String line(final RgtProxy game) {
        final NodeList list = game.getNodeList();
        final StringBuilder sb = new StringBuilder();
        // Index 0 is the root and has no move, so the line starts at 1; for root, B[aa], W[bb] the
        // result is "aa bb".
        for (int i = 1; i < list.size(); i++) {
            sb.append(i == 1 ? "" : " ").append(list.getNodeView(i).getMove().getPoint().getString());
        }
        return sb.toString();
    }

    @Test
    void addVariationInsideTheLine() throws Exception {
        final RgtProxy game = game("(;SZ[5];B[aa];W[bb];B[cc])");
        // Index 1 is B[aa]; the white move at dd becomes a variation after it, so bb and cc leave
        // the line and the new move becomes the current node, index 2.
        game.setNodeIndex(1);
        game.executeCommand(new AddVariation(SgfColor.WHITE, SgfPoint.parseMoveQuietly(SgfSize.create(5, 5), "dd")));
        assertEquals("aa dd", line(game));
        assertEquals(2, game.getCurrentNodeIndex());
        // Node aa now has two variations: 0 is the old bb branch and 1 is the new dd branch, which
        // is the one chosen.
        assertEquals(1, game.getNodeList().getNodeView(1).getSelectedVariationIndex());
        // Branching after aa splits the root sequence into two child trees.
        assertEquals(2, tree_.getChildrenSize());
        assertEquals(SgfColor.WHITE, game.getCurrentNodeView().getIgoBoard().getStone(game.getCurrentNodeView().getMove().getPoint()).getColor());
        assertNull(game.getCurrentNodeView().getIgoBoard().getStone(SgfPoint.parseMoveQuietly(SgfSize.create(5, 5), "bb")));

        game.undo();
        assertEquals("aa bb cc", line(game));
        // Undo restores the single sequence with no child trees, and node aa reports -1, as a node
        // without variations does.
        assertEquals(0, tree_.getChildrenSize());
        assertEquals(-1, game.getNodeList().getNodeView(1).getSelectedVariationIndex());
        game.redo();
        assertEquals("aa dd", line(game));
    }

    @Test
    void removeLastNodeOfABranchFollowsTheOtherBranch() throws Exception {
        // The game opens at its last node, W[bb] of the first branch, so RemoveLastNode takes that
        // node and empties its branch.
        final RgtProxy game = game("(;SZ[5];B[aa](;W[bb])(;W[cc];B[dd]))");
        game.executeCommand(new RemoveLastNode());
        // The emptied branch goes, and the one left is merged into the main sequence.
        assertEquals("aa cc dd", line(game));
        // The current node moves back to aa, index 1.
        assertEquals(1, game.getCurrentNodeIndex());
        assertEquals(0, tree_.getChildrenSize());

        game.undo();
        assertEquals("aa bb", line(game));
        // Undo restores both branches with W[bb] current again, at index 2.
        assertEquals(2, game.getCurrentNodeIndex());
        assertEquals(2, tree_.getChildrenSize());
        game.redo();
        assertEquals("aa cc dd", line(game));
    }

    @Test
    void removeCurrentNodeThatHoldsABranch() throws Exception {
        final RgtProxy game = game("(;SZ[5];B[aa](;W[ee])(;W[bb](;B[cc])(;B[dd])))");
        // Node 1 is aa, whose variations are ee and bb.
        game.setNodeIndex(1);
        // SelectVariation acts on the current node aa and picks bb, whose first branch cc then
        // follows, so the line is aa bb cc.
        game.executeCommand(new SelectVariation(1));
        game.setNodeIndex(2);
        // Node 2 is bb; removing it hands its branches cc and dd to aa.
        game.executeCommand(new RemoveCurrentNode());
        // bb's branches are now variations of aa: ee, cc, dd.
        assertEquals("aa cc", line(game));
        // After ee, the old first branch, comes cc at index 1, which stays chosen.
        assertEquals(1, game.getNodeList().getNodeView(1).getSelectedVariationIndex());
        assertEquals(1, game.getCurrentNodeIndex());

        game.undo();
        assertEquals("aa bb cc", line(game));
        assertEquals(1, game.getNodeList().getNodeView(1).getSelectedVariationIndex());
        // Undo puts bb back with its own branches, and bb's first branch, cc, is chosen again.
        assertEquals(0, game.getNodeList().getNodeView(2).getSelectedVariationIndex());
        game.redo();
        assertEquals("aa cc", line(game));
    }

    @Test
    void setStoneOnTheLastMoveAddsASetupNodeAndShowsIt() throws Exception {
        final RgtProxy game = game("(;SZ[5];B[aa])");
        final SgfSize size = SgfSize.create(5, 5);
        // On the last move, a stone set by hand goes into a new setup node after it, and that node
        // becomes current at index 2.
        game.executeCommand(new SetStone(SgfColor.BLACK, SgfPoint.parseMoveQuietly(size, "cc")));
        assertEquals(2, game.getCurrentNodeIndex());
        // The second stone goes into the same setup node.
        game.executeCommand(new SetStone(SgfColor.WHITE, SgfPoint.parseMoveQuietly(size, "dd")));
        // The list holds root, aa and the one setup node, so its size is 3.
        assertEquals(3, game.getNodeList().size());
        assertEquals(SgfColor.BLACK, game.getCurrentNodeView().getIgoBoard().getStone(SgfPoint.parseMoveQuietly(size, "cc")).getColor());

        game.undo();
        game.undo();
        // Two undos remove both stones and the setup node, and the current node returns to aa.
        assertEquals(2, game.getNodeList().size());
        assertEquals(1, game.getCurrentNodeIndex());
    }
}
