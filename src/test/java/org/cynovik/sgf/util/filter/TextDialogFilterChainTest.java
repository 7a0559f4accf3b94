package org.cynovik.sgf.util.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.EnumSet;

import org.cynovik.sgf.Collection;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.parser.SgfFormatter;
import org.cynovik.sgf.parser.SgfParser;
import org.junit.jupiter.api.Test;

class TextDialogFilterChainTest {

    @Test
    void chainKeepsChosenIdsAndLineWidth() throws Exception {
        final String sgf = "(;GM[1]SZ[19]GN[x]\n C[a long comment that does not fit in one line]\n;B[pd];W[dp]\n;B[pp])";
        final Collection source = new SgfParser().parse(sgf);
        final SgfFormatter formatter = new SgfFormatter();
        final String before = formatter.formatAsString(source);

        // built as SgfTextDialog.updateText builds it
        final RemoveUtrFilter utr = new RemoveUtrFilter(new RemoveSoftLineBreakFilter(
                new SgfIdFilter(SgfId.GAME_MODE, SgfId.SIZE, SgfId.COMMENT, SgfId.BLACK, SgfId.WHITE)));
        utr.setOption(RemoveUtrFilter.Option.REMOVE_ALL);
        final InsertLineSeparatorFilter lines = new InsertLineSeparatorFilter(utr, 20);
        lines.setOption(EnumSet.of(InsertLineSeparatorFilter.Option.USE_SLB_FOR_TEXT));
        final Collection filtered = lines.filter(source);

        final String text = formatter.formatAsString(filtered);
        assertFalse(text.contains("GN["), text);
        for (String line : text.split("\r?\n")) {
            assertTrue(line.length() <= 20, text);
        }
        assertEquals(before, formatter.formatAsString(source));
        final Collection reread = new SgfParser().parse(text);
        assertEquals("a long comment that does not fit in one line",
                reread.get(0).getRootNode().getProperty(SgfId.COMMENT).getString());
    }
}
