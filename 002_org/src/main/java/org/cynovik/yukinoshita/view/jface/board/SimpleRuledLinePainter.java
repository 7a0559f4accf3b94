/*
 * Draws the grid one block at a time: the horizontal and vertical lines through the block centre,
 * cut at the centre on the board edges, plus a filled dot when isStar selects the point. The GC's
 * antialias, line style, width and colour are set on every call, so earlier painters cannot leave
 * their settings behind.
 */
package org.cynovik.yukinoshita.view.jface.board;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.cynovik.jface.ColorResource;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;

/**
 * 黒い細線で罫線を、黒丸で星を描く。
 */
public class SimpleRuledLinePainter implements RuledLinePainter {

    private static final ColorResource COLOR_LINE = new ColorResource(0, 0, 0);

    public SimpleRuledLinePainter() {
        // nop
    }

    @Override
    public void paint(final GC gc, final SgfPoint point, final Rectangle block) {
        ArgumentChecker.throwIfNull(gc, point, block);
        final SgfSize size = point.size();
        final int cx = block.x + block.width / 2;
        final int cy = block.y + block.height / 2;

        gc.setAntialias(SWT.OFF);
        gc.setLineStyle(SWT.LINE_SOLID);
        gc.setLineWidth(1);
        gc.setForeground(COLOR_LINE.get());
        // 盤の端では中心から内側だけに線を引く。隣の升目の線とは升目の境界でつながる。
        final int left = (point.x() == 1) ? cx : block.x;
        final int right = (point.x() == size.width()) ? cx : block.x + block.width - 1;
        final int top = (point.y() == 1) ? cy : block.y;
        final int bottom = (point.y() == size.height()) ? cy : block.y + block.height - 1;
        gc.drawLine(left, cy, right, cy);
        gc.drawLine(cx, top, cx, bottom);

        if (isStar(point, size)) {
            // The radius is a tenth of the block width, but at least 2. A width of 2r + 1 keeps
            // the dot centred on the crossing pixel.
            final int r = Math.max(2, block.width / 10);
            gc.setBackground(COLOR_LINE.get());
            gc.fillOval(cx - r, cy - r, r * 2 + 1, r * 2 + 1);
        }
    }

    /**
     * 星かどうか。隅の星は辺から 4 路 (13 路未満は 3 路)、天元は奇数路の盤だけ、辺の星は
     * 15 路以上の盤だけにある。
     */
    private static boolean isStar(final SgfPoint point, final SgfSize size) {
        final int kx = starKind(point.x(), size.width());
        final int ky = starKind(point.y(), size.height());
        if (kx == 0 || ky == 0) {
            return false;
        }
        // Example on 19x19: star columns are 4 and 16 (kind 1) and 10 (kind 2), so (4,10) is a
        // star because the board is at least 15. On 9x9 the lines are 3, 7 and 5: (3,3) and (5,5)
        // are stars, but (3,5) is not, since the kinds differ and 9 is under 15.
        return (kx == ky) || (Math.min(size.width(), size.height()) >= 15);
    }

    /**
     * @return 0: 星の列ではない、1: 隅寄りの列、2: 中央の列
     */
    private static int starKind(final int c, final int length) {
        // Lines shorter than 7 have no star points.
        if (length < 7) {
            return 0;
        }
        final int edge = (length < 13) ? 3 : 4;
        if (c == edge || c == length - edge + 1) {
            return 1;
        }
        // Only odd lengths have a centre line, found at (length + 1) / 2; on 19 that is 10.
        return ((length % 2 == 1) && (c == (length + 1) / 2)) ? 2 : 0;
    }
}
