/*
 * Holds the AP value as a name and a version joined by the SGF compose separator. create builds it
 * from both parts, parse splits a stored value at the first separator, and getString joins them
 * back; equality, hashing, ordering and toString all work on that joined string.
 */
package org.cynovik.sgf.type;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Sgfs;

/**
 * 作成したアプリケーション (AP の値 "名前:バージョン") です。
 */
public final class SgfApplication implements TypedString<SgfApplication> {

    /**
     * @param name
     *            アプリケーション名
     * @param version
     *            バージョン
     * @return アプリケーション
     */
    public static SgfApplication create(final String name, final String version) {
        ArgumentChecker.throwIfNull(name, version);
        return new SgfApplication(name, version);
    }

    /**
     * APの値を解析します。":" がなければ全体を名前とし、バージョンは空文字列です。
     * 
     * @param value
     *            値
     * @return アプリケーション
     */
    public static SgfApplication parse(final String value) {
        ArgumentChecker.throwIfNull(value);
        // Splits at the first separator, so any later ones stay in the version; e.g. with ":" the
        // value "App:1:2" gives name "App" and version "1:2".
        final int separator = value.indexOf(Sgfs.COMPOSE_SEPARATOR);
        if (separator < 0) {
            // With no separator the whole value is the name and the version is empty, so getString
            // afterwards ends with the separator, e.g. "App" becomes "App:".
            return new SgfApplication(value, "");
        }
        return new SgfApplication(value.substring(0, separator), value.substring(separator + 1));
    }

    private final String name_;

    private final String version_;

    private SgfApplication(final String name, final String version) {
        name_ = name;
        version_ = version;
    }

    /**
     * @return アプリケーション名
     */
    public String getName() {
        return name_;
    }

    /**
     * @return バージョン
     */
    public String getVersion() {
        return version_;
    }

    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return SgfId.APPLICATION.equals(sgfId);
    }

    public String getString() {
        return name_ + Sgfs.COMPOSE_SEPARATOR + version_;
    }

    public int compareTo(final SgfApplication rhs) {
        return getString().compareTo(rhs.getString());
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj instanceof SgfApplication) && getString().equals(((SgfApplication) obj).getString());
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
