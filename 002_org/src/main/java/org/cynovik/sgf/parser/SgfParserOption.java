/*
 * Switches for lenient parsing and repairs, held by SgfParserCore in an EnumSet. Each constant's
 * toString returns a display name looked up once through a Message keyed by the enum class and the
 * constant name.
 */
package org.cynovik.sgf.parser;

import org.cynovik.ml.Message;

/**
 * パーサの機能を設定するオプションです。
 */
public enum SgfParserOption {

	/**
	 * ゲームツリーの開始文字が無いSGFを受け付けます。
	 */
	PERMIT_NO_START_MARK_IN_RGT,

	/**
	 * 一つのノード内に同じIDのプロパティが二つ以上あった場合に
	 * 値を統合します。
	 */
	MARGE_LIST_PROPERTIES,

	/**
	 * 一つのノード内に同じIDのテキストプロパティが二つある場合に
	 * 値を統合します。
	 */
	MARGE_TEXT_PROPERTIES,

	/**
	 * ラベルの後ろの':'を除いて値が空(つまり末尾が':')のときに
	 * 値にアルファベットを補完します。
	 * a, b, ... の順に認識されたラベル毎に割り振ります。
	 */
	CORRECT_EMPTY_LABEL,

	/**
	 * ラベルの':'が空白になっている場合に訂正します。
	 */
	CORRECT_INVALID_LABEL,

	/**
	 * 秒読みの手数と時間からOTプロパティを追加します。
	 */
	APPEND_WING_TIME_TO_OT,

	/**
	 * 数値プロパティの全角数字を半角数字に変換します。
	 */
	CORRECT_RIGHT_DIGIT;

	private final String displayName_;

	SgfParserOption() {
		displayName_ = new Message(getClass(), name()).get();
	}

	@Override
	public String toString() {
		return displayName_;
	}
}
