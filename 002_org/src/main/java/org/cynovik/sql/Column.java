/*
 * One expected column definition (name, type name, size and a nullability string) that
 * Checker.hasColumn compares with a metadata row.
 */
package org.cynovik.sql;

/**
 * カラムの定義。{@link java.sql.DatabaseMetaData#getColumns}の一行と比較できる。
 */
public class Column {
    private final String name_;
    private final String typeName_;
    private final int size_;
    private final String nullable_;

    /**
     * @param name カラム名 (大文字)
     * @param typeName 型名
     * @param size 長さ。0は指定なし
     * @param nullable "NULL"か"NOT NULL"
     */
    public Column(final String name, final String typeName, final int size, final String nullable) {
        name_ = name;
        typeName_ = typeName;
        size_ = size;
        nullable_ = nullable;
    }

    public String getName() {
        return name_;
    }

    public String getTypeName() {
        return typeName_;
    }

    public int getSize() {
        return size_;
    }

    public String getNullable() {
        return nullable_;
    }

    /**
     * @return NULLを許す場合true
     */
    public boolean isNullable() {
        // Any value other than NOT NULL, ignoring case and surrounding spaces, counts as nullable,
        // so NULL or an empty string gives true; a null nullable_ throws NullPointerException at
        // trim.
        return !"NOT NULL".equalsIgnoreCase(nullable_.trim());
    }
}
