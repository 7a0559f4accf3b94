/*
 * Declares table creation, constraint addition and a self-check, each run over a JDBC Connection
 * passed in by the caller.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import java.sql.Connection;
import java.sql.SQLException;

import org.cynovik.sql.CheckerMessage;

/**
 * <p>テーブルに対する各種操作である、作成、制約の追加、妥当性のチェックなどを、矛盾なく行うことのできるインターフェイスである。</p>
 *
 */
interface Table
{
	/**
	 * <p>テーブルの作成を行う。</p>
	 * 
	 * @param connection 接続
	 * @exception SQLException データベースとの通信で障害があった場合にスローされる。
	 */
	void create(final Connection connection) throws SQLException;
	void addConstraint(final Connection connection) throws SQLException;
	/**
	 * Reports problems as CheckerMessage entries rather than throwing SQLException.
	 */
	CheckerMessage[] selfCheck(final Connection connection);
}
