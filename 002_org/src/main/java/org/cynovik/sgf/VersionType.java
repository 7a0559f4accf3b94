/*
 * Interns version strings: get returns one shared instance per distinct string, created on first
 * request and kept in a static map for the life of the class.
 */
package org.cynovik.sgf;

import java.util.HashMap;
import java.util.Map;

import org.cynovik.lang.ArgumentChecker;

/**
 * SGFのプロパティが定義されたバージョン ("FF4"など) です。空文字列は不明を意味します。
 */
public final class VersionType {

    /** 生成済みのインスタンス (Key: バージョン文字列) */
    private static final Map<String, VersionType> versions_s_ = new HashMap<String, VersionType>();

    private final String version_;

    /**
     * バージョンを取得します。
     * 
     * @param version
     *            バージョン文字列 (""は不明)
     * @return バージョン (nullは返しません)
     */
    public static synchronized VersionType get(final String version) {
        ArgumentChecker.throwIfNull(version);
        // Lookup and insert both run under the class lock, so two threads asking for the same new
        // string receive the same object.
        VersionType result = versions_s_.get(version);
        if (result == null) {
            result = new VersionType(version);
            versions_s_.put(version, result);
        }
        return result;
    }

    private VersionType(final String version) {
        version_ = version;
    }

    @Override
    public boolean equals(final Object obj) {
        return (obj instanceof VersionType) && version_.equals(((VersionType) obj).version_);
    }

    @Override
    public int hashCode() {
        return version_.hashCode();
    }

    @Override
    public String toString() {
        return version_;
    }
}
