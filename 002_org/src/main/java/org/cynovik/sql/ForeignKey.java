/*
 * One column pair of a foreign key. Checker.hasForeignKey puts these in a HashSet and compares
 * them with the rows built from getImportedKeys.
 */
package org.cynovik.sql;

/**
 * 外部キーを構成するカラムの組の一つ。{@link java.sql.DatabaseMetaData#getImportedKeys}の一行に当たる。
 */
public final class ForeignKey {
    public static final ForeignKey[] EMPTY_ARRAY = new ForeignKey[0];

    private final String pkTable_;
    private final String pkColumn_;
    private final String fkTable_;
    private final String fkColumn_;
    private final short keySeq_;

    /**
     * @param pkTable 参照されるテーブル
     * @param pkColumn 参照されるカラム
     * @param fkTable 参照するテーブル
     * @param fkColumn 参照するカラム
     * @param keySeq キーの中の順番 (1から)
     */
    public ForeignKey(final String pkTable, final String pkColumn,
                      final String fkTable, final String fkColumn, final short keySeq) {
        pkTable_ = pkTable;
        pkColumn_ = pkColumn;
        fkTable_ = fkTable;
        fkColumn_ = fkColumn;
        keySeq_ = keySeq;
    }

    @Override
    public boolean equals(final Object obj) {
        if (!(obj instanceof ForeignKey)) {
            return false;
        }
        // Equality and hashing both go through the toString text, so two keys are equal exactly
        // when all five fields print the same, with names compared case-sensitively; e.g. fkTable
        // F, fkColumn X, pkTable P, pkColumn Y, keySeq 1 prints F.X->P.Y(1).
        return toString().equals(obj.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return fkTable_ + "." + fkColumn_ + "->" + pkTable_ + "." + pkColumn_ + "(" + keySeq_ + ")";
    }
}
