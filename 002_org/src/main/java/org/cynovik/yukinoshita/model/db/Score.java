/*
 * Row recording one attempt at a problem: score id, master id, user, result as a status id,
 * problem properties value, time limit in seconds, elapsed time and play time. The tree
 * constructor only stamps the current time; every other field keeps its default until its setter
 * runs.
 */
package org.cynovik.yukinoshita.model.db;

import java.util.Date;

import org.cynovik.sgf.RootGameTree;

/**
 * SCOREテーブルの一行。問題を一回解いた記録。
 */
public class Score {
    private int scoreId_;
    private int masterId_;
    private String user_;
    private int result_;
    private int pp_;
    private int timeLimit_;
    private int elapsed_;
    /**
     * java.util.Date is mutable, and setPlayed and getPlayed pass this reference through without
     * copying it.
     */
    private Date played_;

    public Score() {
    }

    /**
     * 解いた日時を現在とする。
     * @param tree 解いた問題
     */
    public Score(final RootGameTree tree) {
        // Only played_ is set here, to the moment of construction; master id, user and the other
        // fields stay 0 or null.
        played_ = new Date();
    }

    public void setScoreId(final int scoreId) {
        scoreId_ = scoreId;
    }

    public int getMasterId() {
        return masterId_;
    }

    public void setMasterId(final int masterId) {
        masterId_ = masterId;
    }

    public String getUser() {
        return user_;
    }

    public void setUser(final String user) {
        user_ = user;
    }

    /**
     * @return 結果 (ProblemStatusのID)
     */
    public int getResult() {
        return result_;
    }

    public void setResult(final int result) {
        result_ = result;
    }

    /**
     * @return 問題の属性 (ProblemPropertiesの値)
     */
    public int getPp() {
        return pp_;
    }

    public void setPp(final int pp) {
        pp_ = pp;
    }

    /**
     * @return 制限時間 (秒)。なければ0
     */
    public int getTimeLimit() {
        return timeLimit_;
    }

    public void setTimeLimit(final int timeLimit) {
        timeLimit_ = timeLimit;
    }

    /**
     * @return かかった時間
     */
    public int getElapsed() {
        return elapsed_;
    }

    public void setElapsed(final int elapsed) {
        elapsed_ = elapsed;
    }

    public Date getPlayed() {
        return played_;
    }

    public void setPlayed(final Date played) {
        played_ = played;
    }
}
