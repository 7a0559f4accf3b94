package org.cynovik.sgf.util.pc;

import org.cynovik.sgf.RootGameTree;

/**
 * 問題の形式 ({@link ProblemType}) ごとの変換です。どのメソッドも与えられた木をその場で書き換え、
 * その木を返します。
 */
public interface ProblemConverter {

	/**
	 * この形式の問題を、このプログラムで解ける問題にします。
	 */
	RootGameTree tuneForYukinoshita(RootGameTree rootGameTree);

	/**
	 * この形式の設定を取り除きます。
	 */
	RootGameTree removeConfig(RootGameTree rootGameTree);

	/**
	 * この形式の設定を加えます。
	 */
	RootGameTree appendConfig(RootGameTree rootGameTree);
}
