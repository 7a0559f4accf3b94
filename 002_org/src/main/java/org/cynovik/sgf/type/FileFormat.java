/*
 * Enumerates the SGF file-format versions 1, 3 and 4, each tied to its FF value string.
 * parseQuietly maps a value to a constant, and displayName and toString both give a localized name
 * whose message key is that value string.
 */
package org.cynovik.sgf.type;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.NameDisplayable;
import org.cynovik.ml.Message;
import org.cynovik.sgf.SgfId;

/**
 * ファイル形式 (FF) です。
 */
public enum FileFormat implements TypedString<FileFormat>, NameDisplayable {
    /** FF[1] (FFがない場合) */
    FF1("1"),
    /** FF[3] */
    FF3("3"),
    /** FF[4] */
    FF4("4");

    /**
     * FFの値を解析します。
     * 
     * @param value
     *            値
     * @param defaultValue
     *            不明な値の場合の戻り値
     * @return ファイル形式
     */
    public static FileFormat parseQuietly(final String value, final FileFormat defaultValue) {
        ArgumentChecker.throwIfNull(value);
        for (final FileFormat format : values()) {
            // The input is trimmed before an exact comparison, so " 4 " gives FF4 while "2" falls
            // through to defaultValue.
            if (format.string_.equals(value.trim())) {
                return format;
            }
        }
        return defaultValue;
    }

    private final String string_;

    private FileFormat(final String string) {
        string_ = string;
    }

    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        // Only the FF property accepts this type.
        return SgfId.FILE_FORMAT.equals(sgfId);
    }

    public String getString() {
        return string_;
    }

    public String displayName() {
        return new Message(FileFormat.class, string_).get();
    }

    @Override
    public String toString() {
        return displayName();
    }
}
