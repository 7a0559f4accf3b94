package org.cynovik.sql;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 自身の作成、テーブル間の制約の追加、スキーマの自己チェックができるテーブル。
 */
public interface Table {
    /**
     * @return テーブル名 (大文字)
     */
    String getTable();

    /**
     * テーブルを作成する。
     */
    void create(Connection connection) throws SQLException;

    /**
     * 他のテーブルを参照する制約を追加する。
     */
    void addConstraint(Connection connection) throws SQLException;

    /**
     * スキーマが定義と一致するか調べる。
     */
    CheckerResult selfCheck(Connection connection);
}
