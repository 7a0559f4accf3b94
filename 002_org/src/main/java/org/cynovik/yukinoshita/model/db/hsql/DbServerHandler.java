/*
 * Owns the process's single HSQLDB connection and, when needed, an in-process HSQLDB server. setup
 * opens the connection from a JDBC URL, starting the server and retrying once on error code -80,
 * and maps other SQL errors to a rebuild of the database files after user confirmation, a warning
 * dialog, or an exception kept for getException. create builds all tables and then their
 * constraints on the open connection, and close shuts the database down, compacting it in file
 * mode once enough records were deleted. The connection, server, URL and file name are shared
 * fields that each of these steps reads and replaces.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import java.io.File;
import java.io.FilenameFilter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.io.FilenameUtils;
import org.hsqldb.DatabaseManager;
import org.hsqldb.Server;
import org.hsqldb.ServerConfiguration;
import org.hsqldb.persist.HsqlProperties;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.Message;
import org.cynovik.yukinoshita.Application;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.model.db.Database;
import org.cynovik.yukinoshita.model.db.DatabaseException;

class DbServerHandler {
    private static final Log log_s_ = LogFactory.getLog(DbServerHandler.class);

    private static final DbServerHandler instance_s_ = new DbServerHandler();

    static DbServerHandler instance() {
        return instance_s_;
    }

    private static final Message MSG_DB_ALREADY_USED = new Message(DbServerHandler.class, "msgDbAlreadyUsed");

    private static final String URL_LOCAL_PREFIX = "jdbc:hsqldb:file:";

    private static final String SERVER_FILE_PREFIX = "./db/yukinoshita";

    /**
     * True when the URL uses the file: prefix, so the database runs inside this process without
     * the server; shutdownDb and close branch on it.
     */
    private boolean isStandalone_;

    private Server server_ = null;
    /**
     * Base path of the database files that deleteAllDbFiles removes, taken from the URL in file
     * mode and set to SERVER_FILE_PREFIX otherwise.
     */
    private String dbFileName_;

    private Exception exception_;

    private String connectionUrl_ = null;

    private Connection connection_ = null;

    private DbServerHandler() {
    }

    /**
     * Returns null when no connection could be made; getException then holds the recorded error,
     * and it is null when the user was only warned that the database is in use.
     */
    Connection setup(final String url) {
        try {
            connectionUrl_ = url;

            setupImpl();
        } catch (final SQLException se) {
            handleSqlExceptionInSetup(se, url);
        }

        return connection_;
    }

    private void setupImpl() throws SQLException {
        // Any earlier connection is closed first, so setup and rebuildDb can run setupImpl again
        // on the same instance.
        DbUtils.closeQuietly(connection_);
        connection_ = null;

        isStandalone_ = connectionUrl_.startsWith(URL_LOCAL_PREFIX);
        if(isStandalone_) {
            // For example jdbc:hsqldb:file:./db/games gives ./db/games.
            dbFileName_ = connectionUrl_.substring(URL_LOCAL_PREFIX.length());
        } else {
            dbFileName_ = SERVER_FILE_PREFIX;
        }

        try {
            connection_ = DriverManager.getConnection(connectionUrl_);
            exception_ = null;
        } catch (final SQLException e) {
            if(e.getErrorCode() == -80) {
                // DBへの接続に失敗。サーバー起動を試みる。
                startServer();
                // There is only one retry; if it fails too, the SQLException reaches setup's
                // handler like any other.
                connection_ = DriverManager.getConnection(connectionUrl_);
                exception_ = null;
            } else {
                throw e;
            }
        }
        // The writes commit or roll back as a whole.
        connection_.setAutoCommit(false);
    }

    private void startServer() {
        // A server stopped earlier but still held is restarted with its old properties; shutdownDb
        // nulls server_, so the next call builds a fresh one.
        if (server_ != null) {
            server_.start();
        } else {
            server_ = new Server();
            final HsqlProperties p = new HsqlProperties();

            p.setProperty("server.port", 9001);
            // Keeps an HSQLDB server shutdown from calling System.exit on the whole application.
            p.setProperty("server.no_system_exit", true);
            // shutdown=true makes HSQLDB close the database when its last connection closes.
            p.setProperty("server.database.0", "file:" + SERVER_FILE_PREFIX + ";shutdown=true");
            p.setProperty("server.dbname.0", "yukinoshita");
            // Points deleteAllDbFiles at the files this server keeps.
            dbFileName_ = SERVER_FILE_PREFIX;

            ServerConfiguration.translateDefaultDatabaseProperty(p);
            ServerConfiguration.translateDefaultNoSystemExitProperty(p);

            server_.setProperties(p);
            server_.start();
        }
    }

    /**
     * The checks run in this order and the first match wins; every branch except the two rebuild
     * branches leaves connection_ null, and rebuildDb sets it again through setupImpl when the
     * user agrees.
     */
    private void handleSqlExceptionInSetup(final SQLException se, final String url) {
        if (lostsScriptFile(se)) {
            // The database is shut down before rebuildDb deletes its files, while the isDbBroken
            // branch rebuilds directly.
            shutdownDb();
            rebuildDb();
        } else if (isDbBroken(se)) {
            rebuildDb();
        } else if (isLocalDbOccupied(se) || isServerDbOccupied(se)) {
            final Application application = Yukinoshita.application();
            application.openMessageDialog(Application.MessageLevel.WARNING,
                                          Database.NT_CANT_START_DB.get(),
                                          MSG_DB_ALREADY_USED.get());
            exception_ = null;
            // exception_ is cleared, so after the warning the caller gets a null connection and no
            // exception.
            connection_ = null;
        } else if (isBadUrl(se)) {
            // Wraps the error with the rejected URL in its message.
            exception_ = new DatabaseException(Database.MSG_BAD_CONNECTION_URL.get(url), se);
            connection_ = null;
        } else {
            exception_ = se;
            connection_ = null;
        }
    }

    private void shutdownDb() {
        if(isStandalone_) {
            DatabaseManager.closeDatabases(-1);
            connection_ = null;
        } else {
            if(server_ != null) {
                server_.signalCloseAllServerConnections();
                server_.shutdown();
                server_ = null;

                DatabaseManager.closeDatabases(-1);
                DatabaseManager.getTimer().shutDown();
                connection_ = null;
            }
        }
    }

    private boolean lostsScriptFile(final SQLException se) {
        return "S1000".equals(se.getSQLState()) && se.getErrorCode() == -37;
    }

    private boolean isDbBroken(final SQLException e) {
        return "S1000".equals(e.getSQLState()) && e.getErrorCode() == -78;
    }

    private void rebuildDb() {
        final Application application = Yukinoshita.application();
        // The CONFIRM dialog's result decides whether anything is deleted.
        if(application.openMessageDialog(Application.MessageLevel.CONFIRM,
                                         Database.NT_CANT_START_DB.get(),
                                         Database.MSG_REBUILD_DB.get())) {
            try {
                // Files are deleted first, then setupImpl reconnects to the now empty database,
                // then create builds every table; an exception in any step is stored and the
                // connection dropped.
                deleteAllDbFiles();
                setupImpl();
                create();
            } catch (final Exception e) {
                exception_ = e;
                connection_ = null;
            }
        } else {
            // Declining changes neither exception_ nor connection_, so setup returns whatever
            // setupImpl left behind.
            application.openMessageDialog(Application.MessageLevel.INFORMATION,
                                          Database.NT_CANT_START_DB.get(),
                                          Database.MSG_DB_CANNOT_BE_USED.get());
        }
    }

    private boolean isLocalDbOccupied(final SQLException se) {
        return "08001".equals(se.getSQLState()) && se.getErrorCode() == -1;
    }

    private boolean isServerDbOccupied(final SQLException se) {
        return "08000".equals(se.getSQLState()) && se.getErrorCode() == -80;
    }

    private boolean isBadUrl(final SQLException se) {
        return ("S1000".equals(se.getSQLState()) && se.getErrorCode() == -29)
            || (se.getSQLState() == null && se.getErrorCode() == 0);
    }

    private void deleteAllDbFiles() {
        // 相対パスにディレクトリが含まれない場合も親ディレクトリを得られるよう絶対パスにする
        final File baseFile = new File(dbFileName_).getAbsoluteFile();
        final File parent = baseFile.getParentFile();
        // Keeps names whose base name, without the last extension, equals the database file name:
        // for ./db/yukinoshita it takes yukinoshita.script and yukinoshita.properties but not
        // yukinoshita2.script.
        final File[] files = parent.listFiles(new FilenameFilter() {
            public boolean accept(final File dir, final String name) {
                return FilenameUtils.getBaseName(name).equals(baseFile.getName());
            }
        });
        // listFiles gives null when the parent is not a readable directory, and then nothing is
        // deleted.
        if(files == null) {
            return;
        }
        for(final File file : files) {
            // Only successful deletions are logged; a failed delete is passed over.
            if(file.delete()) {
                log_s_.log(LogLevel.INFO, "DELETE: {0}", file.getAbsolutePath());
            }
        }
    }

    /**
     * @return setupで発生した例外。発生していなければnull。
     */
    Exception getException() {
        return exception_;
    }

    /**
     * Does nothing without a connection. Every table is created before any constraint is added, so
     * each inter-table constraint finds its target table and no DROP ... CASCADE issued by a later
     * create can remove a constraint already set.
     */
    void create() throws DatabaseException {
        if(connection_ == null) {
            return;
        }

        try {
            ScoreTable.instance().create(connection_);
            GameIndexTable.instance().create(connection_);
            FileIndexTable.instance().create(connection_);
            MasterTable.instance().create(connection_);
            TermTable.instance().create(connection_);
            GameTermMapTable.instance().create(connection_);

            ScoreTable.instance().addConstraint(connection_);
            GameIndexTable.instance().addConstraint(connection_);
            FileIndexTable.instance().addConstraint(connection_);
            MasterTable.instance().addConstraint(connection_);
            TermTable.instance().addConstraint(connection_);
            GameTermMapTable.instance().addConstraint(connection_);
        } catch (final SQLException ex) {
            throw new DatabaseException(ex);
        }
    }

    /**
     * In server mode the early return skips any SHUTDOWN statement, but finally still closes the
     * connection and clears connection_.
     */
    void close() {
        if(connection_ == null) {
            return;
        }

        try {
            if(!isStandalone_) {
                return;
            }
            final QueryRunner qr = new QueryRunner();
            final CurrentContext context = Yukinoshita.context(null);
            // Compacts only once the stored count of deleted records exceeds COMPACT_THRESHOLD,
            // then resets that count to 0; a plain SHUTDOWN leaves the count as it is.
            if(HsqlDatabase.COMPACT_THRESHOLD < context.getInteger(HsqlDatabase.DELETE_RECORDS)) {
                qr.update(connection_, "SHUTDOWN COMPACT");
                context.setInteger(HsqlDatabase.DELETE_RECORDS.id(), 0);
                log_s_.log(LogLevel.INFO, "SHUTDOWN COMPACT is executed.");
            } else {
                qr.update(connection_, "SHUTDOWN");
            }
        } catch (final SQLException e) {
            log_s_.log(LogLevel.INFO, "close failure in dispose(): {0}", e.getLocalizedMessage());
        } finally {
            DbUtils.closeQuietly(connection_);
            connection_ = null;
        }
    }
}
