package org.cynovik.sgf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.cynovik.sgf.type.SgfColor;
import org.junit.jupiter.api.Test;

class RootGameTreeTest {

    @Test
    void propertyRulesComeFromTheTypeBundle() {
        assertEquals(CardinalityType.LIST, SgfId.ADD_BLACK.cardinalityType());
        assertEquals(Set.of(SgfId.DIM_POINTS, SgfId.VIEW), PropertyType.INHERIT.getSgfTypeSet());
        assertThrows(IllegalArgumentException.class, () -> SgfId.BLACK.makeProperty(SgfColor.WHITE));
        assertEquals("W", SgfId.PLAYER_TO_PLAY.makeProperty(SgfColor.WHITE).getString());
    }
}
