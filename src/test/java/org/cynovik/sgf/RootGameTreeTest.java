package org.cynovik.sgf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfApplication;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfSize;
import org.junit.jupiter.api.Test;

class RootGameTreeTest {

    @Test
    void propertyRulesComeFromTheTypeBundle() {
        assertEquals(CardinalityType.LIST, SgfId.ADD_BLACK.cardinalityType());
        assertEquals(Set.of(SgfId.DIM_POINTS, SgfId.VIEW), PropertyType.INHERIT.getSgfTypeSet());
        assertThrows(IllegalArgumentException.class, () -> SgfId.BLACK.makeProperty(SgfColor.WHITE));
        assertEquals("W", SgfId.PLAYER_TO_PLAY.makeProperty(SgfColor.WHITE).getString());
    }

    @Test
    void typedRootProperties() {
        final RootGameTree tree = new RootGameTree();
        assertEquals(SgfSize.DEFAULT, tree.getSize());
        assertNull(tree.getApplication());
        tree.setApplication(SgfApplication.create("App", "1.0"));
        tree.getRootNode().addProperty(new Property("SZ", "9"));
        tree.getRootNode().addProperty(SgfId.GAME_TYPE.makeProperty(GameType.DRILL));

        final RootGameTree copy = new RootGameTree(tree);
        assertEquals("App:1.0", copy.getRootNode().getProperty(SgfId.APPLICATION).getString());
        assertEquals(SgfSize.create(9, 9), copy.getSize());
        assertEquals(GameType.DRILL, copy.getGameType());
    }
}
