/*
 * Checks Result.parse on result strings: wins by R, Time or a score, 0 and Draw as a draw, Void, ?
 * as unknown, and any other text as OTHER with the text kept.
 */
package org.cynovik.sgf.type;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.cynovik.sgf.type.Result.Archetype;
import org.junit.jupiter.api.Test;

class ResultTest {

    @Test
    void parsesResultGrammar() {
        assertEquals(Archetype.BLACK_WIN_BY_RESIGN, Result.parse("B+R").getArchetype());
        assertEquals(Archetype.WHITE_WIN_BY_TIME, Result.parse("W+Time").getArchetype());
        final Result white = Result.parse("W+3.5");
        assertEquals(Archetype.WHITE_WIN, white.getArchetype());
        // The number after W+ is the score, 3.5, while the archetype stays WHITE_WIN.
        assertEquals(3.5, white.getScore());
        assertEquals(Archetype.DRAW, Result.parse("0").getArchetype());
        assertEquals(Archetype.DRAW, Result.parse("Draw").getArchetype());
        assertEquals(Archetype.VOID, Result.parse("Void").getArchetype());
        assertEquals(Archetype.UNKNOWN, Result.parse("?").getArchetype());
        // The text starts like a win but does not fit the grammar, so it falls to OTHER and
        // getValue returns it unchanged.
        final Result other = Result.parse("B+ by 2 points");
        assertEquals(Archetype.OTHER, other.getArchetype());
        assertEquals("B+ by 2 points", other.getValue());
    }
}
