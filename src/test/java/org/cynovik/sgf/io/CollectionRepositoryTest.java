/*
 * Reads SGF through CollectionRepository and SgfParser and writes it with SgfFormatter, checking
 * round trips, charset handling, bad input, surrogate pairs, separate results per retrieve and
 * formatter options. Each test writes its input bytes into a JUnit temporary folder through write.
 */
package org.cynovik.sgf.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

import org.cynovik.sgf.Collection;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.parser.SgfFormatter;
import org.cynovik.sgf.parser.SgfParser;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CollectionRepositoryTest {

    /**
     * Two games: the first has a compressed point list, an escaped bracket in its comment, a
     * second node and then two variations, one ending in the empty move B[]; the second is short,
     * on size 19.
     */
    static final String TWO_GAMES = "(;FF[4]GM[1]SZ[9]AB[aa:bb][cc]C[a \\] b]\n;B[dd](;W[ee])(;W[ff];B[]))\n"
            + "(;FF[4]SZ[19]PB[x];B[pd])\n";

    @TempDir
    Path dir;

    @Test
    void writtenCollectionReadsBackEqual() throws Exception {
        final File src = write("a.sgf", TWO_GAMES.getBytes("UTF-8"));
        final Collection read = CollectionRepository.instance().retrieve(src);
        assertEquals(2, read.size());
        // The backslash before the bracket is dropped on reading, so the comment reads a ] b.
        assertEquals("a ] b", read.get(0).getRootNode().getProperty(SgfId.COMMENT).getString());
        // The two children are the variations (;W[ee]) and (;W[ff];B[]) that follow ;B[dd].
        assertEquals(2, read.get(0).getChildrenSize());

        final File dest = dir.resolve("b.sgf").toFile();
        CollectionRepository.instance().save(read, dest, new SgfFormatter());
        final Collection reread = CollectionRepository.instance().retrieve(dest);
        assertEquals(read.size(), reread.size());
        for (int i = 0; i < read.size(); i++) {
            // Comparing game by game after a save and a fresh retrieve shows that the formatter's
            // output parses back to equal trees.
            assertEquals(read.get(i), reread.get(i));
        }
    }

    @Test
    void charsetPropertyDecidesDecodingAndEncoding() throws Exception {
        final Charset sjis = Charset.forName("Shift_JIS");
        // The bytes are Shift_JIS, and the CA property inside the text lets the parser decode the
        // name; getActualCharset then reports the charset that was used.
        final Collection read = new SgfParser().parse(write("j.sgf", "(;CA[Shift_JIS]PB[本因坊];B[aa])".getBytes(sjis)));
        assertEquals("本因坊", read.get(0).getRootNode().getProperty(SgfId.PLAYER_BLACK).getString());
        assertEquals(sjis, read.get(0).getActualCharset());

        // format returns bytes in the collection's charset, which are decoded again as Shift_JIS
        // to find the name unchanged.
        final String written = sjis.decode(new SgfFormatter().format(read)).toString();
        assertTrue(written.contains("PB[本因坊]"), written);
    }

    @Test
    void badInputGivesEmptyCollectionOrWarning() throws Exception {
        // An empty file, text with no game and a file that does not exist all give an empty
        // collection instead of an exception.
        final Collection empty = CollectionRepository.instance().retrieve(write("e.sgf", new byte[0]));
        assertEquals(0, empty.size());
        assertEquals(0, new SgfParser().parse("no game here").size());
        assertEquals(0, CollectionRepository.instance().retrieve(dir.resolve("missing.sgf").toFile()).size());

        // A game whose closing parentheses are missing is still read as one game.
        final Collection unclosed = new SgfParser().parse("(;GM[1](;B[aa]");
        assertEquals(1, unclosed.size());

        // An empty variation is skipped, and the variations after it stay in their game.
        final Collection emptyVariation = new SgfParser().parse("(;GM[1];B[aa]()(;W[bb]))");
        assertEquals(1, emptyVariation.size());
        assertEquals(1, emptyVariation.get(0).getChildrenSize());
    }

    @Test
    void charactersOfTwoCharsAreReadWhole() throws Exception {
        // The comment holds a character outside the Basic Multilingual Plane, a surrogate pair in
        // Java, and both chars must stay together and in order.
        final Collection read = new SgfParser().parse(write("u.sgf", "(;C[a\uD83D\uDE00b])".getBytes("UTF-8")));
        assertEquals("a\uD83D\uDE00b", read.get(0).getRootNode().getProperty(SgfId.COMMENT).getString());
    }

    @Test
    void eachRetrieveOfAnUnchangedFileGivesItsOwnCollection() throws Exception {
        // The second retrieve's result loses a game, yet a third retrieve of the unchanged file
        // still has two, so no two retrieves share one collection.
        final File src = write("a.sgf", TWO_GAMES.getBytes("UTF-8"));
        CollectionRepository.instance().retrieve(src);
        CollectionRepository.instance().retrieve(src).remove(1);
        assertEquals(2, CollectionRepository.instance().retrieve(src).size());
    }

    @Test
    void formatterOptionsChangeTheText() throws Exception {
        final Collection c = new SgfParser().parse("(;SZ[9]AB[aa:ab] ;B[])\n(;B[cc])");
        final SgfFormatter f = new SgfFormatter();
        // With the default options the text comes back exactly as written, including the space
        // before the second node and the range aa:ab.
        assertEquals("(;SZ[9]AB[aa:ab] ;B[])\n(;B[cc])", f.formatAsString(c));

        final EnumSet<SgfFormatter.Option> options = f.getOptions();
        options.addAll(EnumSet.of(SgfFormatter.Option.REMOVE_UTR_IN_SGF, SgfFormatter.Option.REMOVE_UTR_BETWEEN_SGF,
                SgfFormatter.Option.ADD_NEW_LINE_BEFORE_RGT, SgfFormatter.Option.USE_TT_PASS));
        f.setOptions(options);
        f.setComposeOption(SgfFormatter.ComposeOption.EXPAND);
        final String nl = System.lineSeparator();
        // With these options the space inside the game goes, aa:ab expands to [aa][ab], the empty
        // pass becomes tt and the games are separated by the platform line separator.
        assertEquals("(;SZ[9]AB[aa][ab];B[tt])" + nl + "(;B[cc])", f.formatAsString(c));

        f.setOptions(EnumSet.of(SgfFormatter.Option.ADD_NEW_LINE_BEFORE_NODE));
        // With ADD_NEW_LINE_BEFORE_NODE alone, a line break sits between the opening parenthesis
        // and the first node.
        assertTrue(f.formatAsString(c).startsWith("(" + nl + ";SZ[9]"));
    }

    /**
     * Files live in the per-test temporary folder, so nothing is left behind between tests.
     */
    private File write(String name, byte[] content) throws Exception {
        return Files.write(dir.resolve(name), content).toFile();
    }
}
