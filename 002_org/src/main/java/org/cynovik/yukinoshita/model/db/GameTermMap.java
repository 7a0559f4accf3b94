/*
 * Row linking one term id to one game, where the game is identified by the pair of file id and
 * position in the file.
 */
package org.cynovik.yukinoshita.model.db;

/**
 * GAME_TERM_MAPテーブルの一行。対局と用語の対応。
 */
public class GameTermMap {
    private int termId_;
    private int fileId_;
    private int fileOrder_;

    public int getTermId() {
        return termId_;
    }

    public void setTermId(final int termId) {
        termId_ = termId;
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
}
