/*
 * Measures elapsed time in nanoseconds using System.nanoTime. start moves both the start mark and
 * the lap mark to now. lap measures from the last lap or start. stop measures from the last start
 * or stop, then moves only the start mark. The Second variants divide by 1e9 and format with at
 * least six fraction digits in the default locale: 1,500,000,000 ns gives "1.500000".
 */
package org.cynovik.util;

import java.text.NumberFormat;

/**
 * プロファイリング用のストップウォッチクラスです。
 */
public class StopWatch {

    /** 内部変数。初期値0は不適切。 */
    private long start_ = 0; /** 内部変数。初期値0は不適切。 */
    private long lap_ = 0; /** 内部変数。初期値0は不適切。 */
    private long stop_ = 0; /** 内部変数。 */
    private final NumberFormat format_;

    /**
     * コンストラクタです。
     */
    public StopWatch() {
        format_ = NumberFormat.getNumberInstance();
        format_.setMinimumFractionDigits(6);
    }

    /**
     * タイマーを初期化し、経過時間(ナノ秒精度)を返します。
     * 
     * @return 経過時間(ナノ秒精度)
     */
    public long start() {
        stop_ = System.nanoTime();

        long time = stop_ - start_;
        start_ = stop_;
        // Resetting the lap mark makes the next lap count from this start.
        lap_ = start_;

        return time;
    }

    /**
     * ラップタイムを測定します。（ナノ秒精度）
     * 
     * @return 経過時間(ナノ秒精度)
     */
    public long lap() {
        long nextLap = System.nanoTime();
        long ret = nextLap - lap_;
        lap_ = nextLap;

        return ret;
    }

    /**
     * ラップタイムを測定します。（秒表示）
     * 
     * @return ラップタイム
     */
    public String lapSecond() {
        return format_.format(lap() / 1000000000D);
    }

    /**
     * タイマーを停止し、経過時間(ナノ秒精度)を返します。
     * 
     * @return 経過時間(ナノ秒精度)
     */
    public long stop() {
        stop_ = System.nanoTime();

        long time = stop_ - start_;
        // stop leaves lap_ alone, so a later lap still counts from the previous lap mark.
        start_ = stop_;

        return time;
    }

    /**
     * ストップタイムを測定します。（秒表示）
     * 
     * @return ストップタイム
     */
    public String stopSecond() {
        return format_.format(stop() / 1000000000D);
    }
}
