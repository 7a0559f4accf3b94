/*
 * Applies one of the rotation and mirror choices to a root game tree in place. It passes the
 * choice's ordinal as the ID to BasicFilter.mirrorRotate.
 */
package org.cynovik.sgf.util.filter;

import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.util.FilterException;

/**
 * {@link RotationMirrorFilter}で木を変換する。
 */
public final class RotationMirrorFilters {
    private RotationMirrorFilters() {
    }

    /**
     * 木の座標をその場で変換する。正方形でない盤は90度と270度の回転では変えない。
     * @throws IllegalStateException 変換できない値がある場合
     */
    public static void doFilter(final RootGameTree tree, final RotationMirrorFilter filter) {
        final SgfSize size = tree.getSize();
        // Odd ordinals are 1, 3, 5 and 7, the quarter and three-quarter turns with or without
        // mirroring. So a 19x13 board is left unchanged for MIRROR_ROTATE90 but still mirrored for
        // MIRROR.
        if (size.width() != size.height() && filter.ordinal() % 2 == 1) {
            return;
        }
        try {
            BasicFilter.mirrorRotate(tree, filter.ordinal());
        } catch (final FilterException e) {
            throw new IllegalStateException(e);
        }
    }
}
