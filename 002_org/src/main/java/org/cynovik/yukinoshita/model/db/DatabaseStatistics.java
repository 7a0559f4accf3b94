/*
 * Mutable holder of the database's row counts for files, games, problems and scores, filled
 * through setters.
 */
package org.cynovik.yukinoshita.model.db;

/**
 * データベースに登録されている件数。
 */
public class DatabaseStatistics {
    /**
     * Each count starts at 0 from the no-argument constructor and is replaced as a whole by its
     * setter.
     */
    private int fileCount_;
    private int gameCount_;
    private int problemCount_;
    private int scoreCount_;

    public DatabaseStatistics() {
    }

    public int getFileCount() {
        return fileCount_;
    }

    public void setFileCount(final int fileCount) {
        fileCount_ = fileCount;
    }

    public int getGameCount() {
        return gameCount_;
    }

    public void setGameCount(final int gameCount) {
        gameCount_ = gameCount;
    }

    public int getProblemCount() {
        return problemCount_;
    }

    public void setProblemCount(final int problemCount) {
        problemCount_ = problemCount;
    }

    public void setScoreCount(final int scoreCount) {
        scoreCount_ = scoreCount;
    }
}
