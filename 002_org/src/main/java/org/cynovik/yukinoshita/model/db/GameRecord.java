/*
 * Row for one game in the head-to-head record of two players: its storage location (file id and
 * position in the file), date, board width and height, fingerprint, game type, player names and
 * result. Each value starts at the Java default and is filled through a setter. Nothing here
 * derives or checks a value.
 */
package org.cynovik.yukinoshita.model.db;

/**
 * 二人の対局者の対戦成績の一局。
 */
public class GameRecord {
    private int fileId_;
    private int fileOrder_;
    private String date_;
    private int width_;
    private int height_;
    private byte[] fingerprint_;
    private int gameType_;
    private String playerBlack_;
    private String playerWhite_;
    private String result_;

    public GameRecord() {
    }

    public int getFileId() {
        return fileId_;
    }

    public void setFileId(final int fileId) {
        fileId_ = fileId;
    }

    public int getFileOrder() {
        return fileOrder_;
    }

    public void setFileOrder(final int fileOrder) {
        fileOrder_ = fileOrder;
    }

    public String getDate() {
        return date_;
    }

    public void setDate(final String date) {
        date_ = date;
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

    public byte[] getFingerprint() {
        return fingerprint_;
    }

    /**
     * The array reference is kept as passed and is not copied, so later changes to the caller's
     * array are visible through getFingerprint.
     */
    public void setFingerprint(final byte[] fingerprint) {
        fingerprint_ = fingerprint;
    }

    public int getGameType() {
        return gameType_;
    }

    public void setGameType(final int gameType) {
        gameType_ = gameType;
    }

    public void setPlayerBlack(final String playerBlack) {
        playerBlack_ = playerBlack;
    }

    public void setPlayerWhite(final String playerWhite) {
        playerWhite_ = playerWhite;
    }

    public String getResult() {
        return result_;
    }

    public void setResult(final String result) {
        result_ = result;
    }
}
