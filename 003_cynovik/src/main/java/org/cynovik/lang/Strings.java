/*
 * Static string utilities: a null-aware comparison that treats CR, LF and CRLF alike, an ASCII
 * uppercase test, fullwidth-digit conversion, the size of the differing middle of two strings, and
 * second counts rendered as m:ss or h:mm:ss. composeDuration builds on formatDuration by adding
 * the hour field and padding the minutes.
 */
package org.cynovik.lang;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

/**
 * <code>String</code>クラスの拡張と、そのほかの文字列関連操作をつかさどるクラスです。
 * 
 * @see java.lang.String
 * 
 */
public class Strings {

	/**
	 * コンストラクタをprotectedとして、<b>インスタンスの生成を禁止</b>しています。
	 */
	protected Strings() {
	}

	/** 空文字("") */
	public static final String EMPTY = "";

	/** 空の文字列配列 */
	public static final String[] EMPTY_ARRAY = new String[0];

	/** nullであることを表す文字列 */
	public static final String NULL_MARK = "<<null>>";

	/** line.separartorの値 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * <code>string1</code>と<code>string2</code>の改行文字のタイプを無視して、文字列が等しいかどうかを判定します。
	 * その他の文字については<code>String#equlas(Object)</code>と同じように機能します。
	 * 
	 * @param string1
	 *            検査文字列
	 * @param string2
	 *            比較先文字列
	 * @see String#equals(Object)
	 */
	public static boolean equalsIgnoreEolType(String string1, String string2) {
		// Two nulls are equal; a single null never equals a string.
		if (string1 == null) {
			if (string2 == null)
				return true;
			else
				return false;
		} else if (string2 == null) {
			return false;
		}

		CharacterIterator iterator1 = new StringCharacterIterator(string1);
		CharacterIterator iterator2 = new StringCharacterIterator(string2);

		// 終点までの文字列を取得
		for (char char1 = iterator1.first(), char2 = iterator2.first();; char1 = iterator1.next(), char2 = iterator2
				.next()) {

			// A CR followed by LF is consumed as one LF. A lone CR is stepped back so the CR
			// itself is compared, and the next character is kept for the following round.
			if (char1 == '\r') {
				if ((char1 = iterator1.next()) != '\n')
					char1 = iterator1.previous();
			}
			if (char2 == '\r') {
				if ((char2 = iterator2.next()) != '\n')
					char2 = iterator2.previous();
			}

			// Any line-break character on both sides counts as a match, so "a\r\nb", "a\nb" and
			// "a\rb" are all equal.
			if (((char1 == '\r') || (char1 == '\n')) && ((char2 == '\r') || (char2 == '\n'))) {
				// 改行
			} else if (char1 == char2) {
				// Both iterators reach DONE together only when every earlier character matched,
				// and this is the only path that returns true.
				if (char1 == CharacterIterator.DONE)
					return true;
			} else {
				return false;
			}
		} // for
	}

	/**
	 * 文字がAからZまでのアルファベット文字かどうかを判定します。
	 * 
	 * @param target
	 * @return <code>true</code> AからZの場合
	 */
	public static boolean isUppercaseRomanAlphabet(char target) {
		if ('A' <= target && target <= 'Z')
			return true;
		return false;
	}

	/**
	 * 入力された秒数を「分:秒」形式の文字列に変換します。
	 * 秒が１桁の数字の場合は頭に'0'が追加されます。<br>
	 * 
	 * <pre>
	 *      String duration = formatDuration(216);
	 *      // 「3:36」を返します
	 *   </pre>
	 */
	public static String formatDuration(int second) {
		// 216 gives min 3 and second 36, so "3:36"; 65 gives "1:05". Minutes are never padded, so
		// 600 gives "10:00".
		int min = second / 60;
		second %= 60;
		StringBuilder sb = new StringBuilder();
		sb.append(min).append(':');
		if (second < 10)
			sb.append('0');
		sb.append(second);

		return sb.toString();
	}

	/**
	 * 文字列が<code>null</code>または空文字かどうかを判定します。
	 */
	public static boolean isEmpty(String target) {
		return target == null || target.length() == 0;
	}

	/**
	 * 全角数字('０'～'９')を半角数字に置き換えた文字列を返します。
	 */
	public static String replaceFullwidthDigit(String target) {
		final StringBuilder sb = new StringBuilder(target);
		for (int i = 0; i < sb.length(); i++) {
			final char c = sb.charAt(i);
			// Fullwidth digits are contiguous like ASCII ones, so shifting by the offset maps
			// U+FF13 to '3'. A null target fails in the StringBuilder constructor.
			if ('\uFF10' <= c && c <= '\uFF19')
				sb.setCharAt(i, (char) (c - '\uFF10' + '0'));
		}
		return sb.toString();
	}

	/**
	 * 二つの文字列の異なる部分の長さを返します。
	 * 先頭と末尾の共通部分を除いた残りのうち、長い方の文字数です。
	 * 
	 * <pre>
	 *      calcDiffSize(&quot;abcd&quot;, &quot;abXYZd&quot;); // 3
	 *   </pre>
	 */
	public static int calcDiffSize(String string1, String string2) {
		final int length1 = string1.length();
		final int length2 = string2.length();
		int head = 0;
		while (head < length1 && head < length2 && string1.charAt(head) == string2.charAt(head))
			head++;
		int tail = 0;
		// The tail scan stops at length minus head so it never counts the common prefix again:
		// "aa" vs "aaa" gives head 2, tail 0, result 1.
		while (tail < length1 - head && tail < length2 - head
				&& string1.charAt(length1 - 1 - tail) == string2.charAt(length2 - 1 - tail))
			tail++;
		// For "abcd" vs "abXYZd": head 2, tail 1, so 6 - 2 - 1 = 3.
		return Math.max(length1, length2) - head - tail;
	}

	/**
	 * 入力された秒数を「時:分:秒」形式の文字列に変換します。
	 * 1時間未満の場合は{@link #formatDuration(int)}と同じ「分:秒」形式です。
	 * 
	 * <pre>
	 *      composeDuration(216);  // 「3:36」
	 *      composeDuration(3725); // 「1:02:05」
	 *   </pre>
	 */
	public static String composeDuration(int second) {
		if (second < 3600)
			return formatDuration(second);
		final String minSec = formatDuration(second % 3600);
		// 3725 leaves 125 seconds, formatted as "2:05". That is shorter than five characters, so
		// it gets a leading zero, giving "1:02:05".
		return (second / 3600) + ((minSec.length() < 5) ? ":0" : ":") + minSec;
	}

	/**
	 * <code>null</code>を<code>NULL_MARK</code>に変換して返します。
	 */
	public static String nullToNullMark(String target) {
		return (target != null) ? target : NULL_MARK;
	}

}
