/*
 * Tests Fingerprints: calcAllFingerprint returns one variant per RotationMirrorFilter in ordinal
 * order, masks built from a size and a point set follow the same order, and calcFingerprintArray
 * keeps a game's final position but the setup of a GT[3] tree. Expected variants are made by
 * running RotationMirrorFilters on a copy of the tree.
 */
package org.cynovik.sgf.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.parser.SgfParser;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.filter.RotationMirrorFilter;
import org.cynovik.sgf.util.filter.RotationMirrorFilters;
import org.junit.jupiter.api.Test;

class FingerprintsTest {

    private static RootGameTree parse(final String sgf) throws Exception {
        return new SgfParser().parse(sgf).get(0);
    }

    @Test
    void variantsFollowTheRotationMirrorOrderAndMasksTheSameOrder() throws Exception {
        final RootGameTree tree = parse("(;SZ[9]AB[ca];W[hb])");
        final byte[][] all = Fingerprints.calcAllFingerprint(tree);
        // Entry i must equal the fingerprint of a copy transformed by the filter whose ordinal is
        // i.
        assertEquals(RotationMirrorFilter.values().length, all.length);
        for (final RotationMirrorFilter filter : RotationMirrorFilter.values()) {
            // Each filter gets a fresh copy, so the transforms do not build on one another in
            // tree.
            final RootGameTree copy = new RootGameTree(tree);
            RotationMirrorFilters.doFilter(copy, filter);
            assertArrayEquals(Fingerprints.calcFingerprintArray(copy), all[filter.ordinal()], filter.name());
        }
        // A board that is not square has the half turns and the mirrors only.
        final RootGameTree wide = parse("(;SZ[3:2]AB[ca])");
        final byte[][] half = Fingerprints.calcAllFingerprint(wide);
        for (final RotationMirrorFilter filter : new RotationMirrorFilter[] { RotationMirrorFilter.ROTATE180,
                RotationMirrorFilter.MIRROR_ROTATE180 }) {
            final RootGameTree copy = new RootGameTree(wide);
            RotationMirrorFilters.doFilter(copy, filter);
            // For the 3 by 2 board the slot of a filter is its ordinal divided by 2.
            assertArrayEquals(Fingerprints.calcFingerprintArray(copy), half[filter.ordinal() / 2], filter.name());
        }
        // Ignoring the black stone leaves only the white one to differ from an empty board, in every variant.
        final SgfSize size = SgfSize.create(9, 9);
        // The mask is built for 9 by 9 and leaves out the one point 3,1.
        final byte[][] masks = Fingerprints.calcAllFingerprint(size,
                Collections.singleton(SgfPoint.create(size, 3, 1)), (byte) 0, (byte) 3);
        for (int i = 0; i < all.length; ++i) {
            // Every variant scores exactly 1 against the mask at the same index.
            assertEquals(1, Fingerprints.similarity(masks[i], all[i], new byte[all[i].length]));
        }
    }

    @Test
    void gamesKeepTheFinalPositionWithCapturesAndProblemsTheSetup() throws Exception {
        // B[ba], W[aa], B[ab]: the last black move captures the white stone in the corner, so 1,1
        // ends empty and 2,1 stays black.
        final byte[] game = Fingerprints.calcFingerprintArray(parse("(;SZ[5];B[ba];W[aa];B[ab])"));
        final SgfSize size = SgfSize.create(5, 5);
        assertNull(Fingerprints.getColor(game, size, 1, 1));
        assertEquals(SgfColor.BLACK, Fingerprints.getColor(game, size, 2, 1));
        // With GT[3] only the setup AW[aa] is kept: 1,1 is white and the move at ba, point 2,1, is
        // left out.
        final byte[] problem = Fingerprints.calcFingerprintArray(parse("(;GT[3]SZ[5]AW[aa];B[ba])"));
        assertEquals(SgfColor.WHITE, Fingerprints.getColor(problem, size, 1, 1));
        assertNull(Fingerprints.getColor(problem, size, 2, 1));
    }
}
