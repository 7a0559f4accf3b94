/*
 * Exercises the SGF model in three ways: property rules tied to SgfId and PropertyType, removing
 * one of two equal variations from a parsed root, and the label a provider builds from player
 * properties.
 */
package org.cynovik.sgf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Set;

import org.cynovik.sgf.parser.SgfParser;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.yukinoshita.view.provider.rgtlp.DefaultRgtLabelProvider;
import org.junit.jupiter.api.Test;

class RootGameTreeTest {

    @Test
    void propertyRulesComeFromTheTypeBundle() {
        assertEquals(CardinalityType.LIST, SgfId.ADD_BLACK.cardinalityType());
        assertEquals(Set.of(SgfId.DIM_POINTS, SgfId.VIEW), PropertyType.INHERIT.getSgfTypeSet());
        // BLACK rejects a colour value while PLAYER_TO_PLAY accepts it and writes it as W, so the
        // value type of each id is checked when the property is made.
        assertThrows(IllegalArgumentException.class, () -> SgfId.BLACK.makeProperty(SgfColor.WHITE));
        assertEquals("W", SgfId.PLAYER_TO_PLAY.makeProperty(SgfColor.WHITE).getString());
    }

    @Test
    void theVariationRemovedIsTheOneGivenAmongEqualOnes() throws Exception {
        final RootGameTree root = new SgfParser().parse("(;B[aa](;W[bb])(;W[bb]))").get(0);
        final GameTree first = root.getChild(0);
        // Both children hold W[bb] and are equal in content, so assertSame on the survivor shows
        // that the object passed in was removed, not merely an equal one.
        root.removeGameTree(root.getChild(1));
        assertEquals(1, root.getChildrenSize());
        assertSame(first, root.getChild(0));
    }

    @Test
    void aPlayerWithARankButNoNameIsUnknown() throws Exception {
        // Only the white name and a black rank are given, so the missing black name shows as
        // unknown.
        final RootGameTree root = new SgfParser().parse("(;PW[Shiro]BR[3d])").get(0);
        assertEquals("Shiro vs. unknown", new DefaultRgtLabelProvider().getLabel(root));
    }
}
