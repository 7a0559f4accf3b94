/*
 * Collects stateless helpers for reading and writing SGF text. These cover the delimiter
 * characters, three ways to unescape property values, escaping for output, and file-separator
 * translation for IF values. Further helpers check and normalize property ids, convert between
 * positions 1 to 52 and SGF letters, and walk up to the root game tree. The readers and
 * escapeForStore share one backslash rule: a backslash before a line break is a soft line break
 * that vanishes on reading, so escapeForStore leaves such backslashes single.
 */
package org.cynovik.sgf;

import java.io.File;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import org.cynovik.lang.ArgumentChecker;

/**
 * SGFに関するユーティリティメソッドを集約したクラスです。
 */
public final class Sgfs {

    // ////////////////////////////////
    //
    // Special characters
    //
    // 特殊文字など
    //
    // ////////////////////////////////

    /**
     * 木構造の始まりを表す文字です。
     */
    public static final char GAME_TREE_START_MARK = '(';

    /**
     * 木構造の終わりを表す文字です。
     */
    public static final char GAME_TREE_END_MARK = ')';

    /**
     * ノードの始まりを表す文字です。
     */
    public static final char NODE_START_MARK = ';';

    /**
     * プロパティ値の始まりを表す文字です。
     */
    public static final char VALUE_START_MARK = '[';

    /**
     * プロパティ値の終わりを表す文字です。
     */
    public static final char VALUE_END_MARK = ']';

    /**
     * エスケープ文字です。
     */
    public static final char ESCAPE_SOFT_LINE_BREAK = '\\';

    /**
     * コンポーズ型の値区切りの文字です。
     */
    public static final char COMPOSE_SEPARATOR = ':';

    // ////////////////////////////////
    //
    // Others
    //
    // ////////////////////////////////

    /** 子を検索します。@see ST_SIBLINGS */
    public static final int ST_CHILDLEN = 0;

    /** 兄弟を検索します。 @see ST_CHILDLEN */
    public static final int ST_SIBLINGS = 1;

    /**
     * IF のセパレータを表すエスケープ文字です。
     */
    public static final char IF_FILE_SEPARATOR_ESCAPE_MARK = '/';

    /**
     * このライブラリが標準とする拡張子です。
     */
    public static final String EXTENSION = "sgf";

    /**
     * エスケープされたSGFの一部からそのエスケープ文字をすべて取り除いたものを取得します。
     * 
     * <code>str</code>がCharacterIterator ではない点に注意してください。
     * 
     * @param str
     * @return エスケープを解除したもの。
     */
    public static CharSequence unespaceForRead(final CharSequence str) {
        // Each backslash is dropped and the character after it is kept literally, even when that
        // character is itself a backslash. For example, a backslash before "]" yields "]". A
        // backslash followed by CR LF or LF CR drops all three characters. A trailing lone
        // backslash is discarded.
        ArgumentChecker.throwIfNull(str);
        char c;
        final StringBuilder ret = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            c = str.charAt(i);
            if (c != ESCAPE_SOFT_LINE_BREAK) {
                ret.append(c);
                continue;
            }

            // check of CrLf
            c = next(str, i);
            if (c == CharacterIterator.DONE)
                break;
            // Consumes the escaped character so the for-loop increment moves past it.
            i++;

            // After a backslash and CR, the next character is consumed as well. If it is LF, the
            // pair is dropped as a soft line break; otherwise the CR is dropped and that character
            // is kept. For example, a backslash, CR and "X" yield "X".
            if ('\r' == c) {
                c = next(str, i);
                if (c == CharacterIterator.DONE)
                    break;
                i++;
                if ('\n' != c) { // Soft line break (\+CrLF)
                    ret.append(c);
                }
            } else if ('\n' == c) {
                // Mirrors the CR branch for the LF CR order of a soft line break.
                c = next(str, i);
                if (c == CharacterIterator.DONE)
                    break;
                i++;
                if ('\r' != c) { // Soft line break (\+CrLF)
                    ret.append(c);
                }
            } else {
                // Any other escaped character, including "]", ":" and a backslash, is appended
                // without the escaping backslash.
                ret.append(c);
            }
        }
        // Returns the builder itself as a CharSequence, so a caller that needs a String must call
        // toString.
        return ret;
    }

    /**
     * Returns the character after idx, or DONE when idx is negative or idx + 1 is past the end.
     */
    private static char next(final CharSequence str, final int idx) {
        return ((0 <= idx) && ((idx + 1) < str.length())) ? str.charAt(idx + 1)
                : CharacterIterator.DONE;
    }

    /**
     * 値のエスケープをすべて解除し、改行以外のホワイトスペースをスペースに置き換えます。
     * 
     * @param str
     *            文字列
     * @return 解除後の値
     */
    public static String unescapeTextForRead(final String str) {
        // Applies the same escape rules as unespaceForRead but walks a CharacterIterator. It also
        // turns unescaped whitespace other than CR and LF into a space, so a tab becomes " " while
        // line breaks survive.
        ArgumentChecker.throwIfNull(str);
        final StringBuilder ret = new StringBuilder(str.length());
        char c = CharacterIterator.DONE;
        char nc = CharacterIterator.DONE;
        // The loop ends only through the DONE checks; the update step advances the same iterator
        // that the escape handling also advances.
        for (CharacterIterator sci = new StringCharacterIterator(str), i = sci; true; i.next()) {
            c = i.current();
            if (c == CharacterIterator.DONE)
                break;

            if (c == ESCAPE_SOFT_LINE_BREAK) {
                nc = i.next();
                if (nc == CharacterIterator.DONE)
                    break;

                if ('\r' == nc) {
                    nc = i.next();
                    if (nc == CharacterIterator.DONE)
                        break;

                    if ('\n' != nc) { // Soft line break (\+CrLF)
                        ret.append(nc);
                    }
                } else if ('\n' == nc) {
                    nc = i.next();
                    if (nc == CharacterIterator.DONE)
                        break;

                    if ('\r' != nc) { // Soft line break (\+CrLf)
                        ret.append(nc);
                    }
                } else {
                    // Escaped characters bypass the whitespace conversion, so a backslash followed
                    // by a tab yields a real tab.
                    ret.append(nc);
                }
            } else if ((c != '\r') && (c != '\n') && Character.isWhitespace(c)) {
                // For example, "a\tb" becomes "a b", while "a\nb" keeps its newline.
                ret.append(' '); // 改行以外のホワイトスペースはスペースに変換する。
            } else {
                ret.append(c);
            }
        }

        return ret.toString();
    }

    /**
     * 値のエスケープをすべて解除し、改行を含むホワイトスペースをスペースに置き換えます。
     * 
     * @param text
     *            文字列
     * @return 解除後の値
     */
    public static String unescapeSimpleTextForRead(String text) {
        // Like unescapeTextForRead, except that all unescaped whitespace, including CR and LF,
        // becomes a space.
        ArgumentChecker.throwIfNull(text);
        StringBuilder ret = new StringBuilder(text.length());
        char c = CharacterIterator.DONE;
        char nc = CharacterIterator.DONE;
        CharacterIterator i = new StringCharacterIterator(text);
        for (c = i.first(); c != CharacterIterator.DONE; c = i.next()) {

            if (c == ESCAPE_SOFT_LINE_BREAK) {
                nc = i.next();
                if (nc == CharacterIterator.DONE)
                    break;

                if ('\r' == nc) {
                    nc = i.next();
                    if (nc == CharacterIterator.DONE)
                        break;

                    if ('\n' != nc) { // Soft line break (\+CrLF)
                        ret.append(nc);
                    }
                } else if ('\n' == nc) {
                    nc = i.next();
                    if (nc == CharacterIterator.DONE)
                        break;

                    if ('\r' != nc) { // Soft line break (\+CrLf)
                        ret.append(nc);
                    }
                } else {
                    ret.append(nc);
                }
            } else if (Character.isWhitespace(c)) {
                // Each line-break character is converted separately, so "a\r\nb" becomes "a  b"
                // with two spaces.
                ret.append(' '); // 値中の改行はスペースに変換する。
            } else {
                ret.append(c);
            }
        }

        return ret.toString();
    }

    /**
     * 
     * @param text
     *            エスケープしたい文字列。
     * @return エスケープ後
     */
    public static String escapeForStore(String text) {
        // Doubles each backslash that is not followed by CR or LF and escapes every "]". All other
        // characters, including ":", are copied as they are. For example, "a]b" becomes "a\]b".
        ArgumentChecker.throwIfNull(text);
        StringBuilder ret = new StringBuilder(text.length());
        // i and sci name the same iterator, so the peek below must be undone before the loop's
        // next() call.
        for (CharacterIterator i = new StringCharacterIterator(text), sci = i; sci.current() != CharacterIterator.DONE; sci
                .next()) {
            char c = i.current();
            switch (c) {
            case ESCAPE_SOFT_LINE_BREAK:
                // Looks at the following character to spot a soft line break; a backslash at the
                // very end sees DONE and is doubled.
                char nc = i.next();
                // ソフト改行以外のバックスラッシュはエスケープする
                if ((nc != '\n') && (nc != '\r')) {
                    ret.append(ESCAPE_SOFT_LINE_BREAK);
                }
                // Steps back onto the backslash so the loop's next() lands on the peeked character
                // and still processes it.
                i.previous();
                ret.append(c);
                break;

            case VALUE_END_MARK:
                ret.append(ESCAPE_SOFT_LINE_BREAK);
                ret.append(c);
                break;

            default:
                ret.append(c);
                break;
            }
        }
        return ret.toString();
    }

    /**
     * 
     * @param value
     *            値をSGFに読み込ませる値
     * @return 値
     * @see #IF_FILE_SEPARATOR_ESCAPE_MARK
     * @see #escapeIfForStore(String)
     * @see File#separatorChar
     * @see File#separator
     */
    public static String unescapeIfForRead(String value) {
        ArgumentChecker.throwIfNull(value);
        // Turns each "/" into the platform separator; on systems whose separator is "/", the value
        // is unchanged.
        return value.replace(IF_FILE_SEPARATOR_ESCAPE_MARK, File.separatorChar);
    }

    /**
     * 
     * @param value
     * @return 値
     */
    public static String escapeIfForStore(String value) {
        ArgumentChecker.throwIfNull(value);
        // The separator is swapped before escaping, because a backslash separator escaped first
        // would be doubled instead of becoming "/".
        value = value.replace(File.separatorChar, IF_FILE_SEPARATOR_ESCAPE_MARK);
        return escapeForStore(value);
    }

    /**
     * 
     * {@link SgfId}に当てはまる文字列かどうかを調べます。
     * 
     * @param id
     *            文字列
     * @return <code>id</code> が1文字または2文字の大文字のみからなるならtrue
     */
    public static boolean isValidId(final String id) {
        // Only ASCII uppercase letters count. For example, "AB" and "B" pass, while "ab", "ABC"
        // and an empty string fail.
        if ((id == null) || (id.length() == 0) || (2 < id.length()))
            return false;
        for (int i = 0; i < id.length(); i++) {
            final char c = id.charAt(i);
            if ((c < 'A') || ('Z' < c))
                return false;
        }
        return true;
    }

    /**
     * <code>id</code> が英字のみからなり、大文字を一つ以上含む場合に
     * <code>true</code> を返します。
     * 
     * @param id
     *            ID
     * @return 条件を満たす場合に<code>true</code>
     */
    public static boolean isValidEntireId(final String id) {
        // Accepts any length of ASCII letters with at least one uppercase letter. For example,
        // "AddBlack" passes, while "add" and "A1" fail.
        if ((id == null) || (id.length() == 0))
            return false;
        boolean hasUpperLetter = false;
        for (int i = 0; i < id.length(); i++) {
            final char c = id.charAt(i);
            if (('A' <= c) && (c <= 'Z')) {
                hasUpperLetter = true;
            } else if ((c < 'a') || ('z' < c)) {
                return false;
            }
        }

        return hasUpperLetter;
    }

    /**
     * 正しい文字のみ残した文字列を取得します。
     * 
     * @param rawId
     *            変換前のID
     * @return SGFのIDとして正しい形式にした文字列
     */
    public static String convertRegularId(final String rawId) {
        ArgumentChecker.throwIfNull(rawId);
        // An empty id is returned unchanged, so the length assertion below is never reached for
        // it.
        if (rawId.length() == 0)
            return rawId;
        final StringBuilder id = new StringBuilder();
        // Keeps only uppercase letters and stops after two. For example, "AddBlack" gives "AB",
        // and "xKMy" gives "KM".
        for (int i = 0; i < rawId.length(); i++) {
            final char c = rawId.charAt(i);
            if (('A' <= c) && (c <= 'Z')) {
                id.append(c);
                if (id.length() == 2)
                    break;
            }
        }

        // A non-empty input without uppercase letters leaves an empty result, which this assertion
        // rejects when assertions are enabled.
        assert (0 < id.length()) && (id.length() <= 2);
        return id.toString();
    }

    /**
     * SGFの文字(a-zA-Z)を1st. 'a' - 26th. 'z', 27th. 'A', 52th. 'Z'に対応する数字を返します。
     * 
     * @param c
     *            文字(a-zA-Z)
     * @return ホームポジションを1とした場合のその文字の位置。
     */
    public static int fromSgf(final char c) {
        // Uppercase letters sort before lowercase, so c <= 'Z' selects the uppercase branch. For
        // example, 'a' gives 1, 'z' gives 26, 'A' gives 27 and 'Z' gives 52.
        if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
            return c <= 'Z' ? c - 'A' + 27 : c - 'a' + 1;
        } else {
            throw new IllegalArgumentException("c is out of range: " + c);
        }
    }

    /**
     * 1 から 52 (1st. 'a' - 26th. 'z', 27th. 'A', 52th. 'Z') の数字をSGF の文字 (a-z, A-Z) に変換します。
     * 
     * @param position
     *            1-52
     * @return 文字(a-zA-Z)
     */
    public static char toSgf(int position) {
        // a-zA-Z
        if (position <= 0 || 52 < position) {
            throw new IllegalArgumentException("position is out of range:" + position);
        } else {
            // Inverse of fromSgf. For example, 26 gives 'z', and 27 gives 'A' + 0, which is 'A'.
            return (char) (position <= 26 ? 'a' + (position - 1) : 'A' + (position - 1 - 26));
        }
    }

    /**
     * 親をたどり、根のゲームツリーを取得します。 <code>node</code> が根である場合、<code>node</code>
     * 自身を返します。
     * 
     * @param node
     *            ゲームツリー
     * @return 根のゲームツリー
     */
    public static GameTree getRoot(final GameTree node) {
        ArgumentChecker.throwIfNull(node);
        GameTree ret = node;
        GameTree tmp;
        // Follows getParent until it returns null; the last tree reached is the root.
        for (; (tmp = ret.getParent()) != null; ret = tmp) {
        }
        return ret;
    }
}
