/*
 * Extends the generic column definition with two HSQLDB-only settings, an identity flag and a
 * default clause, both fixed when the column is built. Each of the three public constructors fills
 * in what it omits (false, or an empty clause) and passes everything to one private constructor,
 * so no public constructor makes a column that is both an identity and has a default clause.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import org.cynovik.sql.Column;

/**
 * HSQLDBのカラムの定義。
 */
public class HsqldbColumn extends Column {
    /**
     * A shared zero-length array, handy as an empty result or as a toArray argument.
     */
    public static final HsqldbColumn[] EMPTY_ARRAY = new HsqldbColumn[0];

    private final boolean identity_;
    private final String defaultClause_;

    /**
     * @param size 長さ。0は指定なし
     * @param nullable "NULL"か"NOT NULL"
     */
    public HsqldbColumn(final String name, final String type, final int size, final String nullable) {
        this(name, type, size, nullable, false, "");
    }

    /**
     * @param identity trueなら値を自動で生成する
     */
    public HsqldbColumn(final String name, final String type, final int size, final String nullable,
                        final boolean identity) {
        this(name, type, size, nullable, identity, "");
    }

    /**
     * @param defaultClause 既定値の句。例えば"DEFAULT 1"
     */
    public HsqldbColumn(final String name, final String type, final int size, final String nullable,
                        final String defaultClause) {
        this(name, type, size, nullable, false, defaultClause);
    }

    private HsqldbColumn(final String name, final String type, final int size, final String nullable,
                         final boolean identity, final String defaultClause) {
        super(name, type, size, nullable);
        identity_ = identity;
        defaultClause_ = defaultClause;
    }

    public boolean isIdentity() {
        return identity_;
    }

    public String getDefaultClause() {
        return defaultClause_;
    }
}
