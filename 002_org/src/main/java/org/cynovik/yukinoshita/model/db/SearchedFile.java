/*
 * Bundles one game's file record, game record and board master record with an optional term list
 * and a similarity score, behind flat getters and setters that forward to whichever owned record
 * holds each value. set copies every field of another instance field by field, and getGameIndex
 * assembles a new GameIndex from the current values for callers that need that record on its own.
 * A setter writes only to its own record, so a value that appears in two records, such as the file
 * id, changes only where that setter writes.
 */
package org.cynovik.yukinoshita.model.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cynovik.lang.ArgumentChecker;

/**
 * 編集や検索などのためにbean以上の機能を持っている、棋譜ファイルに関する情報の集合のクラス。
 * 用途に応じて一部のみ使用することも。
 */
public class SearchedFile {
    private final FileIndex fileIndex_ = new FileIndex();
    private final GameIndex gameIndex_ = new GameIndex();
    private final Master master_ = new Master();
    /**
     * Stays null until setTerm runs or set copies a non-null list, and getTerm passes that null
     * state through unchanged.
     */
    private List<Term> terms_ = null;
    /**
     * Starts at Integer.MIN_VALUE and changes only through setSimilarity or set.
     */
    private int similarity_ = Integer.MIN_VALUE;

    /**
     * Copies obj's gameIndex_ file id and master id too, and these are the only writes to those
     * two gameIndex_ fields; setFileId and setMasterId write to fileIndex_ and master_ instead.
     */
    public void set(final SearchedFile obj) {
        ArgumentChecker.throwIfNull(obj);

        fileIndex_.setFileId(obj.fileIndex_.getFileId());
        fileIndex_.setPath(obj.fileIndex_.getPath());
        fileIndex_.setDigest(obj.fileIndex_.getDigest());

        gameIndex_.setFileId(obj.gameIndex_.getFileId());
        gameIndex_.setFileOrder(obj.gameIndex_.getFileOrder());
        gameIndex_.setDate(obj.gameIndex_.getDate());
        gameIndex_.setGameType(obj.gameIndex_.getGameType());
        gameIndex_.setMasterId(obj.gameIndex_.getMasterId());
        gameIndex_.setMove(obj.gameIndex_.getMove());
        gameIndex_.setProcedure(obj.gameIndex_.getProcedure());

        master_.setMasterId(obj.master_.getMasterId());
        master_.setFingerprint(obj.master_.getFingerprint());
        master_.setGameType(obj.master_.getGameType());
        master_.setHeight(obj.master_.getHeight());
        master_.setWidth(obj.master_.getWidth());

        // A fresh ArrayList means a later setTerm on either object cannot change the other's list,
        // though both still hold the same Term objects.
        if (obj.terms_ == null) {
            terms_ = null;
        } else {
            terms_ = new ArrayList<Term>(obj.terms_);
        }

        similarity_ = obj.similarity_;
    }

    public int getFileId() {
        return fileIndex_.getFileId();
    }

    public String getPath() {
        return fileIndex_.getPath();
    }

    public byte[] getDigest() {
        return fileIndex_.getDigest();
    }

    public void setFileId(final int fileId) {
        fileIndex_.setFileId(fileId);
    }

    public void setPath(final String path) {
        fileIndex_.setPath(path);
    }

    public void setDigest(final byte[] digest) {
        fileIndex_.setDigest(digest);
    }

    /**
     * Returns a new object on each call, so edits to it do not reach this instance. The file id
     * and master id come from fileIndex_ and master_ through getFileId and getMasterId, not from
     * gameIndex_, so they follow the flat setters.
     */
    public GameIndex getGameIndex() {
        final GameIndex gameIndex = new GameIndex();
        gameIndex.setFileId(getFileId());
        gameIndex.setFileOrder(getFileOrder());
        gameIndex.setGameType(getGameType());
        gameIndex.setMasterId(getMasterId());
        gameIndex.setMove(getMove());
        gameIndex.setDate(getDate());
        gameIndex.setProcedure(getProcedure());
        return gameIndex;
    }

    /**
     * @see GameIndex#getGameType()
     */
    public int getGameType() {
        return gameIndex_.getGameType();
    }

    /**
     * @see GameIndex#getFileOrder()
     */
    public int getFileOrder() {
        return gameIndex_.getFileOrder();
    }

    /**
     * @see GameIndex#getDate()
     */
    public String getDate() {
        return gameIndex_.getDate();
    }

    /**
     * @see GameIndex#getMove()
     */
    public int getMove() {
        return gameIndex_.getMove();
    }

    /**
     * @see GameIndex#getProcedure()
     */
    public String getProcedure() {
        return gameIndex_.getProcedure();
    }

    public void setGameType(final int gameType) {
        gameIndex_.setGameType(gameType);
    }

    public void setFileOrder(final int fileOrder) {
        gameIndex_.setFileOrder(fileOrder);
    }

    public void setDate(final String date) {
        gameIndex_.setDate(date);
    }

    public void setMove(final int move) {
        gameIndex_.setMove(move);
    }

    public void setProcedure(final String procedure) {
        gameIndex_.setProcedure(procedure);
    }

    public int getMasterId() {
        return master_.getMasterId();
    }

    public int getWidth() {
        return master_.getWidth();
    }

    public int getHeight() {
        return master_.getHeight();
    }

    /**
     * @see Master#getFingerprint()
     */
    public byte[] getFingerprint() {
        return master_.getFingerprint();
    }

    public void setMasterId(final int masterId) {
        master_.setMasterId(masterId);
    }

    public void setWidth(final int width) {
        master_.setWidth(width);
    }

    public void setHeight(final int height) {
        master_.setHeight(height);
    }

    public void setFingerprint(final byte[] fingerprint) {
        master_.setFingerprint(fingerprint);
    }

    /**
     * Returns a read-only view of the internal list, so it reflects later setTerm calls on this
     * object; null means no terms were ever set.
     */
    public List<Term> getTerm() {
        return terms_ == null ? null : Collections.unmodifiableList(terms_);
    }

    /**
     * Refills the existing list instead of replacing it, so views handed out earlier by getTerm
     * show the new contents. The argument is passed to ArgumentChecker.throwIfNull first.
     */
    public void setTerm(final List<Term> terms) {
        ArgumentChecker.throwIfNull(terms);

        if (terms_ == null) {
            terms_ = new ArrayList<Term>();
        }
        terms_.clear();
        terms_.addAll(terms);
    }

    public int getSimilarity() {
        return similarity_;
    }

    public void setSimilarity(final int similarity) {
        similarity_ = similarity;
    }
}
