/*
 * Accumulates one text line per warning or info message in insertion order; the copy constructor
 * copies the list, so later adds to either log do not affect the other.
 */
package org.cynovik.sgf.parser;

import java.util.ArrayList;
import java.util.List;

/**
 * SGFの解釈中に出た警告と情報を行番号付きで記録します。
 * <p>Collectionに保持され、読み込み結果の確認に使われます。
 */
public class SgfLog {

	private final List<String> entries_;

	public SgfLog() {
		entries_ = new ArrayList<String>();
	}

	/**
	 * コピーコンストラクタです。
	 */
	public SgfLog(SgfLog log) {
		entries_ = new ArrayList<String>(log.entries_);
	}

	public void warn(int lineNumber, String explain, String target) {
		add("WARN", lineNumber, explain, target);
	}

	public void info(int lineNumber, String explain, String target) {
		add("INFO", lineNumber, explain, target);
	}

	private void add(String level, int lineNumber, String explain, String target) {
		// Entry format: e.g. warn(3, "bad", "XX") stores "WARN 3: bad XX".
		entries_.add(level + " " + lineNumber + ": " + explain + " " + target);
	}
}
