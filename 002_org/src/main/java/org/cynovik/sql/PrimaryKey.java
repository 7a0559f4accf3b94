/*
 * One column of a primary key together with its position, used as a set element by
 * Checker.hasPrimeryKey.
 */
package org.cynovik.sql;

/**
 * 主キーを構成するカラムの一つ。{@link java.sql.DatabaseMetaData#getPrimaryKeys}の一行に当たる。
 */
public final class PrimaryKey {
    public static final PrimaryKey[] EMPTY_ARRAY = new PrimaryKey[0];

    private final String columnName_;
    private final short keySeq_;

    /**
     * @param columnName カラム名 (大文字)
     * @param keySeq キーの中の順番 (1から)
     */
    public PrimaryKey(final String columnName, final short keySeq) {
        columnName_ = columnName;
        keySeq_ = keySeq;
    }

    public String getColumnName() {
        return columnName_;
    }

    public short getKeySeq() {
        return keySeq_;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof PrimaryKey)) {
            return false;
        }
        final PrimaryKey rhs = (PrimaryKey) obj;
        // Both the name and the sequence must match, and the name compares case-sensitively, so a
        // definition must use the same case as the metadata rows.
        return columnName_.equals(rhs.columnName_) && keySeq_ == rhs.keySeq_;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals; e.g. keySeq 2 adds 2 to 31 times the name's
        // hash.
        return columnName_.hashCode() * 31 + keySeq_;
    }

    @Override
    public String toString() {
        return columnName_ + "(" + keySeq_ + ")";
    }
}
