/*
 * Row for one board position, keyed by master id and described by game type, board width and
 * height, and a fingerprint array. The tree constructor derives every field except the id, which
 * stays 0 for the caller to set. The no-argument constructor and the setters serve rows filled
 * field by field.
 */
package org.cynovik.yukinoshita.model.db;

import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.util.Fingerprints;

/**
 * MASTERテーブルの一行。一つの盤面。
 */
public class Master {
    private int masterId_;
    private int gameType_;
    private int width_;
    private int height_;
    private byte[] fingerprint_;

    public Master() {
    }

    /**
     * 木からゲームの種類、盤の大きさ、指紋を設定する。IDは0。
     */
    public Master(final RootGameTree tree) {
        gameType_ = tree.getGameType().getIntValue();
        width_ = tree.getSize().width();
        height_ = tree.getSize().height();
        // The fingerprint is computed once here, so later changes to the tree do not update it.
        fingerprint_ = Fingerprints.calcFingerprintArray(tree);
    }

    public int getMasterId() {
        return masterId_;
    }

    public void setMasterId(final int masterId) {
        masterId_ = masterId;
    }

    public int getGameType() {
        return gameType_;
    }

    public void setGameType(final int gameType) {
        gameType_ = gameType;
    }

    public int getWidth() {
        return width_;
    }

    public void setWidth(final int width) {
        width_ = width;
    }

    public int getHeight() {
        return height_;
    }

    public void setHeight(final int height) {
        height_ = height;
    }

    /**
     * @see Fingerprints
     */
    public byte[] getFingerprint() {
        return fingerprint_;
    }

    public void setFingerprint(final byte[] fingerprint) {
        fingerprint_ = fingerprint;
    }
}
