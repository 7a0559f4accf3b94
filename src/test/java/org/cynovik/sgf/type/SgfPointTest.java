/*
 * Tests SgfPoint and SgfSize: edits of a point list through a CommandDriver keep the list
 * compressed, and moves, passes, sizes and indexes convert back and forth.
 */
package org.cynovik.sgf.type;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.cynovik.cmd.CommandDriver;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.cmd.EditProperty;
import org.cynovik.sgf.util.SgfPointType;
import org.junit.jupiter.api.Test;

class SgfPointTest {

    @Test
    void editingPointListKeepsItCompressed() {
        final Node node = new Node(new Property("AB", "aa:cb"));
        final Property added = new Property(SgfId.ADD_BLACK, "ac");
        added.addValue(new org.cynovik.sgf.Value("bc:cc"));
        final CommandDriver driver = new CommandDriver();
        // Adding ac and bc:cc to aa:cb fills the whole three by three square, so the stored list
        // collapses into the single range aa:cc.
        driver.execute(new EditProperty(node, added, EditProperty.ADD_OR_REPLACE));
        assertArrayEquals(new String[] { "aa:cc" }, node.getProperty(SgfId.ADD_BLACK).getStrings());

        driver.execute(new EditProperty(node, new Property(SgfId.ADD_BLACK, "bb"), EditProperty.DELETE));
        // Deleting bb from the nine points of aa:cc leaves 8, counted by expanding the stored
        // strings on the default size.
        assertEquals(8, SgfPoint.parse(SgfSize.DEFAULT, node.getProperty(SgfId.ADD_BLACK).getStrings()).length);
    }

    @Test
    void passAndIndexRoundTrip() throws TypeParseException {
        final SgfSize nineteen = SgfSize.DEFAULT;
        assertEquals(SgfPointType.PASS, SgfPoint.parseMove(nineteen, "").condition());
        // On the default size both the empty value and tt parse as a pass, and a pass is written
        // back as the empty string.
        assertEquals(SgfPointType.PASS, SgfPoint.parseMove(nineteen, "tt").condition());
        assertEquals("", SgfId.BLACK.makeProperty(SgfPoint.createPass(nineteen)).getString());
        final SgfSize big = SgfSize.create(21, 21);
        // On 21 by 21, tt is an ordinary point with x 20, not a pass.
        assertEquals(20, SgfPoint.parseMove(big, "tt").x());
        // zz does not parse as a move on the default size and raises TypeParseException.
        assertThrows(TypeParseException.class, () -> SgfPoint.parseMove(nineteen, "zz"));

        final SgfSize size = SgfSize.create(52, 13);
        // primaryKey and create(int) round-trip even a board that is not square, 52 by 13.
        assertEquals(size, SgfSize.create(size.primaryKey()));
        // The far corner 52,13, a pass and a point written with a capital letter must each come
        // back equal from their index.
        for (final SgfPoint point : new SgfPoint[] { SgfPoint.create(size, 52, 13), SgfPoint.createPass(size),
                SgfPoint.parseMoveQuietly(size, "Za") }) {
            assertEquals(point, SgfPoint.create(size, point.index()));
        }
    }
}
