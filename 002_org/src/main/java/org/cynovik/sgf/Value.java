/*
 * Holds one immutable property value: the string between the brackets and the UTR text recorded
 * before its opening bracket. toString rebuilds them as UTR followed by [value]. equals and
 * hashCode use both parts, while equalsIgnoreUTR compares only the string.
 */
package org.cynovik.sgf;

import org.cynovik.lang.ArgumentChecker;

/**
 * SgfProperty value. immutable.@see Property
 */
public final class Value {

    private final String string_;

    private final String openUtr_;

    // Lazy initialization and memoize
    private int hashCode_;

    /**
     * UTR、値ともに空文字列の値を作成します。
     */
    public Value() {
        this("", "");
    }

    /**
     * 値を作成します。UTRは空文字列です。
     * 
     * @param value
     *            値
     */
    public Value(final CharSequence value) {
        this(value, "");
    }

    /**
     * 
     * @param value
     *            値
     * @param openUtr
     *            UTR of the value. @see #getOpenUtr()
     */
    public Value(final CharSequence value, final CharSequence openUtr) {
        // openUtr has no null check but is converted with toString at once, so callers must pass a
        // non-null UTR.
        ArgumentChecker.throwIfNull(value);
        string_ = value.toString();
        openUtr_ = openUtr.toString();
        hashCode_ = 0;
    }

    /**
     * コピーコンストラクタです。
     * 
     * @param src
     *            コピー元の値
     */
    public Value(final Value src) {
        ArgumentChecker.throwIfNull(src);
        string_ = src.string_;
        openUtr_ = src.openUtr_;
        // Copying the cached hash is valid because both fields are copied unchanged.
        hashCode_ = src.hashCode_;
    }

    /**
     * 値を取得します。
     * 
     * @return 値
     */
    public String getString() {
        return string_;
    }

    /**
     * 開き括弧直前のUTR情報を返します。
     * 
     * @return UTR
     */
    public String getOpenUtr() {
        return openUtr_;
    }

    /**
     * 値が空文字列か否かを表します。
     * 
     * @return 値が空文字列ならtrue
     */
    public boolean isEmpty() {
        return (string_.length() == 0);
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();
        ret.append(openUtr_);
        // The string is placed between brackets as stored, with no escaping applied.
        ret.append('[').append(string_).append(']');
        return ret.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj)
            return true;
        // Requires the exact Value class.
        if ((obj == null) || !obj.getClass().equals(Value.class))
            return false;

        final Value target = (Value) obj;
        return (string_.equals(target.string_)) && (openUtr_.equals(target.openUtr_));
    }

    /**
     * 開き括弧前のUTRを無視して、値部分が等しいかを取得します。
     * 
     * @param value
     *            判定したい値
     * @return 値部分が等しい場合にtrue
     */
    public boolean equalsIgnoreUTR(final Value value) {
        if (this == value)
            return true;
        if (value == null)
            return false;
        return string_.equals(value.string_);
    }

    @Override
    public int hashCode() {
        // Zero marks "not yet computed", so a hash that really is zero is recomputed each call.
        // For example, two empty strings give 7 * 0 + 11 * 0 = 0.
        if (hashCode_ == 0) {
            hashCode_ = 7 * string_.hashCode() + 11 * openUtr_.hashCode();
        }
        return hashCode_;
    }
}
