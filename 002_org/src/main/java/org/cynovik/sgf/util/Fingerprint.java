/*
 * Mutable fingerprint of a board, paired with its size and game type. It starts as an all-empty
 * array sized by Fingerprints.create and changes point by point through setStone, or is replaced
 * whole by setBytes.
 */
package org.cynovik.sgf.util;

import java.util.Set;

import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;

/**
 * 書き換えのできる指紋。形式は{@link Fingerprints}と同じ。
 */
public class Fingerprint {
    private final SgfSize size_;
    private final GameType gameType_;
    private byte[] bytes_;

    public Fingerprint(final SgfSize size, final GameType gameType) {
        size_ = size;
        gameType_ = gameType;
        bytes_ = Fingerprints.create(size);
    }

    public SgfSize getSize() {
        return size_;
    }

    public GameType getGameType() {
        return gameType_;
    }

    /**
     * 配列は複製しない。
     */
    public void setBytes(final byte[] bytes) {
        // The caller's array becomes this object's state, so later changes through either
        // reference are seen by both.
        bytes_ = bytes;
    }

    public byte[] getBytes() {
        return bytes_;
    }

    /**
     * @param value 1 黒、2 白、3 マスク
     */
    public void setStone(final Set<SgfPoint> points, final byte value) {
        for (final SgfPoint point : points) {
            Fingerprints.setValue(bytes_, point.index(), value);
        }
    }
}
