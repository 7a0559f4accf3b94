/*
 * Single point of access to the game-record database, with one shared instance. startup builds an
 * HsqlDatabase, sets it up and updates it, then keeps it only when it passes its self-check, and
 * publishes the result as ENABLE_DB. Every other method tests database_: without a database,
 * queries return an empty list, null or fresh statistics, and updates do nothing. Any
 * DatabaseException is logged at WARN and turned into the same fallback result. Queries return
 * data only after a successful startup; close returns the manager to the disabled state.
 */
package org.cynovik.yukinoshita;

import java.io.Closeable;
import java.util.Collections;
import java.util.List;

import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.ProblemProperties;
import org.cynovik.yukinoshita.context.ContextValue;
import org.cynovik.yukinoshita.model.ProblemStatus;
import org.cynovik.yukinoshita.model.db.Database;
import org.cynovik.yukinoshita.model.db.DatabaseException;
import org.cynovik.yukinoshita.model.db.DatabaseStatistics;
import org.cynovik.yukinoshita.model.db.GameIndex;
import org.cynovik.yukinoshita.model.db.GameTerm;
import org.cynovik.yukinoshita.model.db.Master;
import org.cynovik.yukinoshita.model.db.SearchFileCondition;
import org.cynovik.yukinoshita.model.db.SearchedFile;
import org.cynovik.yukinoshita.model.db.Term;
import org.cynovik.yukinoshita.model.db.TermFrequency;
import org.cynovik.yukinoshita.model.db.hsql.HsqlDatabase;

/**
 * アプリケーションから棋譜のデータベースを使う窓口。
 * データベースを使えない場合、問い合わせは空の結果を返し、更新は何もしない。
 * 失敗はログに記録し、例外は投げない。
 */
public final class DatabaseManager implements Closeable {
	private static final Log log_s_ = LogFactory.getLog(DatabaseManager.class);

	/**
	 * データベースを使える場合true。{@link #startup()}が設定する。
	 */
	public static final ContextValue<Boolean> ENABLE_DB =
		new ContextValue<Boolean>(DatabaseManager.class, "enableDb", Boolean.FALSE);

	/**
	 * Created eagerly; the private constructor leaves instance() as the only way to reach it.
	 */
	private static final DatabaseManager instance_s_ = new DatabaseManager();

	public static DatabaseManager instance() {
		return instance_s_;
	}

	/**
	 * Null means that no usable database is open; only startup sets it and only close clears it.
	 */
	private Database database_ = null;

	private DatabaseManager() {
	}

	/**
	 * データベースに接続 (なければサーバーを起動) し、必要なら修復や版の更新をする。
	 * 使えるかどうかを{@link #ENABLE_DB}に設定する。
	 */
	public void startup() {
		// Closing first means a repeated startup releases the previous database before replacing
		// it.
		close();
		final Database database = new HsqlDatabase();
		database.setup();
		final Exception exception = database.getExceptionAtSetup();
		// A setup failure is logged and shown to the user in an error dialog with its localized
		// message; nothing is thrown.
		if (exception != null) {
			log_s_.log(LogLevel.WARN, exception, "Failure to set up the database.");
			Yukinoshita.application().openMessageDialog(Application.MessageLevel.ERROR,
					Database.NT_CANT_START_DB.get(), exception.getLocalizedMessage());
		}
		// A check without a connection gives a root without children.
		if (exception == null && database.updateDatabase()
				&& !database.selfCheck().getChildren().isEmpty()) {
			// The database is accepted only if setup, the version update and the self-check all
			// succeed; the short-circuit skips updateDatabase after a setup failure.
			database_ = database;
		} else {
			// A rejected database is closed here, and database_ stays null from the earlier close,
			// so ENABLE_DB becomes false.
			database.close();
		}
		// This runs on every path, so ENABLE_DB always reflects the outcome of the latest startup.
		Yukinoshita.context(null).setAttribute(ENABLE_DB.id(), Boolean.valueOf(database_ != null));
	}

	/**
	 * データベースを閉じる。
	 */
	public void close() {
		if (database_ != null) {
			database_.close();
			database_ = null;
		}
	}

	public List<SearchedFile> search(final SearchFileCondition condition) {
		try {
			// Callers get an empty list both when the database is missing and when the search
			// fails; only the log tells these cases apart.
			return database_ == null ? Collections.<SearchedFile>emptyList() : database_.search(condition);
		} catch (final DatabaseException e) {
			log_s_.log(LogLevel.WARN, e, "Failure to search.");
			return Collections.emptyList();
		}
	}

	/**
	 * @return 対局の用語
	 */
	public List<Term> select(final GameIndex gameIndex) {
		try {
			return database_ == null ? Collections.<Term>emptyList() : database_.search(gameIndex);
		} catch (final DatabaseException e) {
			log_s_.log(LogLevel.WARN, e, "Failure to select terms.");
			return Collections.emptyList();
		}
	}

	public List<GameTerm> selectGameTerm(final GameType gameType, final SgfId sgfId) {
		try {
			return database_ == null ? Collections.<GameTerm>emptyList()
				: database_.selectGameTerm(gameType, sgfId);
		} catch (final DatabaseException e) {
			log_s_.log(LogLevel.WARN, e, "Failure to select game terms.");
			return Collections.emptyList();
		}
	}

	public List<TermFrequency> searchTermFrequency(final SgfId sgfId, final GameType gameType) {
		try {
			return database_ == null ? Collections.<TermFrequency>emptyList()
				: database_.searchTermFrequency(sgfId, gameType);
		} catch (final DatabaseException e) {
			log_s_.log(LogLevel.WARN, e, "Failure to select term frequencies.");
			return Collections.emptyList();
		}
	}

	/**
	 * @return 盤面。なければnull
	 */
	public Master selectMaster(final int masterId) {
		try {
			// Null covers a missing master, a missing database and a failed query alike.
			return database_ == null ? null : database_.selectMaster(masterId);
		} catch (final DatabaseException e) {
			log_s_.log(LogLevel.WARN, e, "Failure to select master.");
			return null;
		}
	}

	public DatabaseStatistics selectStatistics() {
		try {
			// A fresh DatabaseStatistics is returned, never null.
			return database_ == null ? new DatabaseStatistics() : database_.selectStatistics();
		} catch (final DatabaseException e) {
			log_s_.log(LogLevel.WARN, e, "Failure to select statistics.");
			return new DatabaseStatistics();
		}
	}

	/**
	 * コレクションのファイルとゲームを登録する。
	 * @see Database#FORCE_DB_UPDATE
	 */
	public void refreshFileIndex(final List<Collection> collections) {
		try {
			// With no database, the registration is skipped without any notice.
			if (database_ != null) {
				database_.refreshFileIndex(collections);
			}
		} catch (final DatabaseException e) {
			log_s_.log(LogLevel.WARN, e, "Failure to register files.");
		}
	}

	/**
	 * 問題を解いた記録を登録する。
	 * @param elapsed かかった時間 (秒)
	 */
	public void insertScore(final RootGameTree tree, final ProblemStatus status,
			final ProblemProperties properties, final int elapsed) {
		try {
			if (database_ != null) {
				database_.insertScore(tree, status, properties, elapsed);
			}
		} catch (final DatabaseException e) {
			log_s_.log(LogLevel.WARN, e, "Failure to insert a score.");
		}
	}

	/**
	 * 登録されているファイルをすべて削除する。
	 */
	public void deleteAllFileIndices() {
		try {
			if (database_ != null) {
				database_.deleteAllFileIndices();
			}
		} catch (final DatabaseException e) {
			log_s_.log(LogLevel.WARN, e, "Failure to delete files.");
		}
	}

	/**
	 * もう存在しないファイルを削除する。
	 */
	public void deleteNotFoundFileIndex() {
		try {
			if (database_ != null) {
				database_.deleteNotFoundFileIndex();
			}
		} catch (final DatabaseException e) {
			log_s_.log(LogLevel.WARN, e, "Failure to delete files.");
		}
	}
}
