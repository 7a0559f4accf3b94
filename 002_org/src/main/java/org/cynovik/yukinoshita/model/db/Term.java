/*
 * Holds one non-move item of a game record: an id, the SGF property id it came from, the game type
 * and the term text, with plain accessors and a copy constructor; TermFrequency adds a count on
 * top.
 */
package org.cynovik.yukinoshita.model.db;

/**
 * 指し手以外の情報。
 */
public class Term {
    private int termId_;
    private String sgfId_;
    private int gameType_;
    private String term_;

    public Term() {
    }

    /**
     * Copies all four fields; a null argument leaves the defaults, 0 for the ints and null for the
     * strings, instead of failing.
     */
    public Term(final Term term) {
        if(term != null) {
            termId_ = term.termId_;
            sgfId_ = term.sgfId_;
            gameType_ = term.gameType_;
            term_ = term.term_;
        }
    }

    /**
     * @see #setSgfId(String)
     */
    public String getSgfId() {
        return sgfId_;
    }

    /**
     * sgfのプロパティID。
     * @param sgfId
     */
    public void setSgfId(final String sgfId) {
        sgfId_ = sgfId;
    }

    /**
     * @see #setGameType(int)
     */
    public int getGameType() {
        return gameType_;
    }

    /**
     * 対戦ゲームの種類。
     * @param gameType
     */
    public void setGameType(final int gameType) {
        gameType_ = gameType;
    }

    /**
     * @see #setTerm(String)
     */
    public String getTerm() {
        return term_;
    }

    /**
     * term(用語)
     * <p>
     * 設定される値は文字列の正規化処理は行わない。
     * @param term
     */
    public void setTerm(final String term) {
        term_ = term;
    }

    /**
     * @see #setTermId(int)
     */
    public int getTermId() {
        return termId_;
    }

    /**
     * 用語ID。
     * @param termId
     */
    public void setTermId(final int termId) {
        termId_ = termId;
    }
}
