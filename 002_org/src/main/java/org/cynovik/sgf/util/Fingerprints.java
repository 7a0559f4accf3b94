/*
 * Computes and compares packed board fingerprints for a game tree. calcBoard replays the tree into
 * one byte per point: for problems only the first node's setup stones, otherwise every setup and
 * move on the main line, with captures. The public methods pack that board, or a point set, into
 * 2-bit cells through setValue, once for each symmetry the board allows. similarity then counts
 * the masked cells where two fingerprints differ.
 */
package org.cynovik.sgf.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;

/**
 * 盤面の指紋 (データベースのMASTER.FINGERPRINTに格納する形式) を扱う。
 * <p>
 * 一点を2ビットで表す: 0 空点、1 黒、2 白、3 (マスクで) 比較する点。
 * 点の番号は{@link SgfPoint#index()} (= (y-1)*幅+(x-1)) で、番号iの点はi/4バイト目の
 * 下位から(i%4)*2ビット目に入る。長さは(幅*高さ+3)/4バイト。
 * <p>
 * 盤面は、問題では最初のノードの配置、それ以外では本譜 (各分岐の最初の子) を最後まで進めた局面
 * (取られた石は除く)。
 * <p>
 * 対称形は{@link org.cynovik.sgf.util.filter.BasicFilter#mirrorRotate}のIDの順
 * (そのまま、90度、180度、270度回転、左右反転、反転してから90度、180度、270度回転)。
 * 正方形でない盤では90度と270度の回転を含むものを除いた4通り。
 */
public final class Fingerprints {
    private static final int ALL_SYMMETRIES = 8;

    private Fingerprints() {
    }

    /**
     * @return 盤面の指紋
     */
    public static byte[] calcFingerprintArray(final RootGameTree tree) {
        final SgfSize size = tree.getSize();
        final byte[] board = calcBoard(tree);
        final byte[] result = create(size);
        // The board index equals the fingerprint index, so this is the identity orientation, the
        // same array as the first entry of calcAllFingerprint.
        for (int i = 0; i < board.length; ++i) {
            setValue(result, i, board[i]);
        }
        return result;
    }

    /**
     * @return 盤面の指紋を対称形ごとに並べたもの
     */
    public static byte[][] calcAllFingerprint(final RootGameTree tree) {
        final SgfSize size = tree.getSize();
        final byte[] board = calcBoard(tree);
        final List<byte[]> result = new ArrayList<byte[]>(ALL_SYMMETRIES);
        for (int id = 0; id < ALL_SYMMETRIES; ++id) {
            // Skipped ids leave no gap, so a 19x13 board yields four arrays, for ids 0, 2, 4 and
            // 6.
            if (!hasSymmetry(size, id)) {
                continue;
            }
            final byte[] fingerprint = create(size);
            for (int i = 0; i < board.length; ++i) {
                // The value of point i is written at its transformed position, so each array shows
                // the whole board as seen under that symmetry.
                setValue(fingerprint, transform(size, i, id), board[i]);
            }
            result.add(fingerprint);
        }
        return result.toArray(new byte[result.size()][]);
    }

    /**
     * 点の集合の指紋を{@link #calcAllFingerprint(RootGameTree)}と同じ順と数で作る。
     * @param valueOfPoints 集合に含まれる点の値
     * @param valueOfOthers それ以外の点の値
     */
    public static byte[][] calcAllFingerprint(final SgfSize size, final Set<SgfPoint> points,
                                              final byte valueOfPoints, final byte valueOfOthers) {
        final List<byte[]> result = new ArrayList<byte[]>(ALL_SYMMETRIES);
        for (int id = 0; id < ALL_SYMMETRIES; ++id) {
            if (!hasSymmetry(size, id)) {
                continue;
            }
            final byte[] fingerprint = create(size);
            // A new array is all zeros, which matches valueOfOthers only when it is 0, so every
            // cell is set explicitly first.
            for (int i = 0; i < size.width() * size.height(); ++i) {
                setValue(fingerprint, i, valueOfOthers);
            }
            for (final SgfPoint point : points) {
                if (point.condition() != SgfPointType.PASS) {
                    setValue(fingerprint, transform(size, point.index(), id), valueOfPoints);
                }
            }
            result.add(fingerprint);
        }
        return result.toArray(new byte[result.size()][]);
    }

    /**
     * @param x 1から
     * @param y 1から
     * @return 点の値 (0-3)
     */
    public static int getValue(final byte[] fingerprint, final SgfSize size, final int x, final int y) {
        // This is the same row-major index as SgfPoint.index(), so both getValue overloads read
        // the same cell for the same point.
        return getValue(fingerprint, (y - 1) * size.width() + (x - 1));
    }

    /**
     * @return 点の値 (0-3)
     */
    public static int getValue(final byte[] fingerprint, final SgfPoint point) {
        return getValue(fingerprint, point.index());
    }

    /**
     * @param x 1から
     * @param y 1から
     * @return 石の色。石がなければnull
     */
    public static SgfColor getColor(final byte[] fingerprint, final SgfSize size, final int x, final int y) {
        switch (getValue(fingerprint, size, x, y)) {
        case 1:
            return SgfColor.BLACK;
        case 2:
            return SgfColor.WHITE;
        default:
            return null;
        }
    }

    /**
     * @param mask 比較する点が3の指紋
     * @return マスクされた点のうち、imageとtargetの値が違う点の数。0は一致
     */
    public static int similarity(final byte[] mask, final byte[] target, final byte[] image) {
        // Only bytes present in all three arrays are compared, so arrays of different lengths are
        // compared over their common prefix.
        final int length = Math.min(mask.length, Math.min(target.length, image.length));
        int count = 0;
        for (int i = 0; i < length; ++i) {
            final int diff = (image[i] ^ target[i]) & mask[i];
            // diff | diff >> 1 folds each pair's high bit into its low bit, and 0x55 keeps one bit
            // per point, also dropping sign-extended bits. Example: image 01 (black), target 10
            // (white) and mask 11 give diff 11, then 01, which counts one point.
            count += Integer.bitCount((diff | (diff >> 1)) & 0x55);
        }
        return count;
    }

    static byte[] create(final SgfSize size) {
        // Four points per byte, rounded up: 19x19 has 361 points and needs (361 + 3) / 4 = 91
        // bytes.
        return new byte[(size.width() * size.height() + 3) / 4];
    }

    static int getValue(final byte[] fingerprint, final int index) {
        // Point i lives in byte i / 4 at bit offset (i % 4) * 2; index 5 is byte 1, bits 2 and 3.
        return (fingerprint[index / 4] >> ((index % 4) * 2)) & 3;
    }

    static void setValue(final byte[] fingerprint, final int index, final int value) {
        final int shift = (index % 4) * 2;
        // The cell's two bits are cleared before the new value is ORed in, so old and new bits
        // never mix, and the value is cut to its low two bits.
        fingerprint[index / 4] = (byte) ((fingerprint[index / 4] & ~(3 << shift)) | ((value & 3) << shift));
    }

    private static boolean hasSymmetry(final SgfSize size, final int id) {
        // Odd ids are exactly those with a 90 or 270 degree turn, which would swap width and
        // height on a non-square board.
        return size.width() == size.height() || id % 2 == 0;
    }

    /**
     * 点の番号を対称形idで移す。反転 (id 4-7) を先に、それから時計回りに90度ずつ id%4 回回す。
     */
    private static int transform(final SgfSize size, final int index, final int id) {
        final int w = size.width();
        final int h = size.height();
        int x = index % w + 1;
        int y = index / w + 1;
        if (4 <= id) {
            x = w - x + 1;
        }
        // Each pass turns the point 90 degrees clockwise. On 19x19, index 0 at (1,1) with id 1
        // gives x = 19 - 1 + 1 = 19 and y = 1, which is index 18, the top-right corner. On a
        // non-square board two passes give (w - x + 1, h - y + 1) because the side used alternates
        // between h and w.
        for (int i = 0; i < id % 4; ++i) {
            final int nx = (i % 2 == 0 ? h : w) - y + 1;
            y = x;
            x = nx;
        }
        return (y - 1) * w + (x - 1);
    }

    /**
     * @return 点の番号ごとの値 (0 空点、1 黒、2 白)
     */
    private static byte[] calcBoard(final RootGameTree tree) {
        final SgfSize size = tree.getSize();
        final byte[] board = new byte[size.width() * size.height()];
        if (tree.getGameType() == GameType.PROBLEM) {
            if (!tree.getSequence().isEmpty()) {
                setup(board, size, tree.getSequence().getFirst());
            }
            return board;
        }
        // Only the first child of each tree is followed, so side variations never affect the
        // board.
        for (GameTree t = tree; t != null; t = t.getChildrenSize() == 0 ? null : t.getChild(0)) {
            for (final Node node : t.getSequence()) {
                // Setup properties are applied before the node's moves, and BLACK before WHITE.
                setup(board, size, node);
                move(board, size, node.getProperty(SgfId.BLACK), (byte) 1);
                move(board, size, node.getProperty(SgfId.WHITE), (byte) 2);
            }
        }
        return board;
    }

    private static void setup(final byte[] board, final SgfSize size, final Node node) {
        put(board, size, node.getProperty(SgfId.ADD_EMPTY), (byte) 0);
        put(board, size, node.getProperty(SgfId.ADD_BLACK), (byte) 1);
        put(board, size, node.getProperty(SgfId.ADD_WHITE), (byte) 2);
    }

    private static void put(final byte[] board, final SgfSize size, final Property property, final byte value) {
        if (property == null) {
            return;
        }
        // SgfPoint.parse expands compressed rectangles and skips bad values, so one property can
        // set many points.
        for (final SgfPoint point : SgfPoint.parse(size, property.getStrings())) {
            if (point.condition() != SgfPointType.PASS) {
                board[point.index()] = value;
            }
        }
    }

    /**
     * 石を置き、呼吸点のなくなった相手の石、次に自分の石を取り除く。
     */
    private static void move(final byte[] board, final SgfSize size, final Property property, final byte color) {
        if (property == null) {
            return;
        }
        final SgfPoint point = SgfPoint.parseMoveQuietly(size, property.getString());
        if (point == null || point.condition() == SgfPointType.PASS) {
            return;
        }
        board[point.index()] = color;
        // 3 - color is the opponent (1 gives 2, 2 gives 1). Opponent groups are checked first, so
        // a move that captures removes those stones before its own group is tested and is not
        // treated as suicide.
        for (final SgfPoint neighbor : point.neighbors()) {
            if (board[neighbor.index()] == 3 - color) {
                removeIfDead(board, neighbor);
            }
        }
        // If the new stone's group still has no liberty after the captures, it is removed.
        removeIfDead(board, point);
    }

    private static void removeIfDead(final byte[] board, final SgfPoint start) {
        // Flood-fills the stones of one colour connected to start using an explicit stack.
        // Reaching any empty neighbour means the group has a liberty, and the method returns
        // without changing the board.
        final byte color = board[start.index()];
        final Set<SgfPoint> group = new HashSet<SgfPoint>();
        final List<SgfPoint> stack = new ArrayList<SgfPoint>();
        stack.add(start);
        group.add(start);
        while (!stack.isEmpty()) {
            for (final SgfPoint neighbor : stack.remove(stack.size() - 1).neighbors()) {
                if (board[neighbor.index()] == 0) {
                    return;
                }
                if (board[neighbor.index()] == color && group.add(neighbor)) {
                    stack.add(neighbor);
                }
            }
        }
        // Only a group with no empty neighbour reaches this point, and all of its stones are
        // cleared.
        for (final SgfPoint point : group) {
            board[point.index()] = 0;
        }
    }
}
