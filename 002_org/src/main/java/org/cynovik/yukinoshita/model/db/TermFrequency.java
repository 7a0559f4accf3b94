/*
 * A Term that also carries an int frequency, which stays 0 until setFrequency is called.
 */
package org.cynovik.yukinoshita.model.db;

/**
 * 用語とその頻度を保持するクラス
 */
public class TermFrequency extends Term {
    private int frequency_;

    /**
     * 頻度。
     * @see #setFrequency(int)
     */
    public int getFrequency() {
        return frequency_;
    }

    public void setFrequency(final int frequency) {
        frequency_ = frequency;
    }
}
