/*
 * Pairs one game, identified by file id and position in that file, with one term given both as a
 * numeric id and as text. Every field is 0 or null until it is set.
 */
package org.cynovik.yukinoshita.model.db;

/**
 * 一つの対局と、その対局が持つ用語の組。
 */
public class GameTerm {
    private int fileId_;
    private int fileOrder_;
    private int termId_;
    private String term_;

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

    public int getTermId() {
        return termId_;
    }

    public void setTermId(final int termId) {
        termId_ = termId;
    }

    public String getTerm() {
        return term_;
    }

    public void setTerm(final String term) {
        term_ = term;
    }
}
