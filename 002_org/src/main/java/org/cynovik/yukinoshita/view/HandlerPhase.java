package org.cynovik.yukinoshita.view;

import org.cynovik.lang.NameDisplayable;

/**
 * 盤面の入力モードと、問題を解く段階を表します。
 * 
 * <p>
 * 定数はこのインターフェースにあります。別の実装が定数を加えることもあります。
 * </p>
 */
public interface HandlerPhase extends NameDisplayable {

    /** 選択 */
    HandlerPhase SELECT = new HandlerPhaseImpl("select");
    /** 着手 */
    HandlerPhase MOVE = new HandlerPhaseImpl("move");
    /** 変化 */
    HandlerPhase VARIATION = new HandlerPhaseImpl("variation");
    /** 置石 */
    HandlerPhase SETUP = new HandlerPhaseImpl("setup");
    /** 記号 */
    HandlerPhase MARKUP = new HandlerPhaseImpl("markup");
    /** 線 */
    HandlerPhase LINE = new HandlerPhaseImpl("line");
    /** 計算 */
    HandlerPhase COUNT = new HandlerPhaseImpl("count");
    /** 解答中 */
    HandlerPhase SOLVE = new HandlerPhaseImpl("solve");
    /** 解答終了 */
    HandlerPhase SOLVE_END = new HandlerPhaseImpl("solveEnd");
    /** 正解表示 */
    HandlerPhase ANSWER = new HandlerPhaseImpl("answer");
    /** 次の問題へ */
    HandlerPhase NEXT_PROBLEM = new HandlerPhaseImpl("nextProblem");

    /**
     * @return 表示名
     */
    String displayName();
}
