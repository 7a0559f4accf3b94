/*
 * Implements the application's Database interface on HSQLDB through one JDBC connection, held in
 * connection_ and obtained from the DbServerHandler singleton. Until setup has stored a
 * connection, the read methods return an empty or default result and most write methods skip the
 * database. Otherwise each method delegates to a table or view singleton and wraps SQLException in
 * DatabaseException. Write methods commit and then call rollbackQuietly in a finally block, so a
 * failure discards partial work. refreshFileIndex feeds changed files through the file index,
 * master, game index, term and game-term map tables in that order. updateDatabase detects the
 * schema version by self-check and upgrades version 1 data.
 */
package org.cynovik.yukinoshita.model.db.hsql;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.dbutils.QueryRunner;
import org.apache.commons.dbutils.handlers.ArrayListHandler;
import org.cynovik.io.FileSnapshot;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.Message;
import org.cynovik.sgf.CardinalityType;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.ProblemProperties;
import org.cynovik.sgf.type.SgfNumber;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.BasicFinder;
import org.cynovik.sql.CheckerResult;
import org.cynovik.sql.CheckerResultType;
import org.cynovik.util.StopWatch;
import org.cynovik.util.TaskMonitor;
import org.cynovik.util.TaskRunnable;
import org.cynovik.util.Units;
import org.cynovik.yukinoshita.Application;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.context.IntContextValue;
import org.cynovik.yukinoshita.model.ProblemStatus;
import org.cynovik.yukinoshita.model.db.Database;
import org.cynovik.yukinoshita.model.db.DatabaseException;
import org.cynovik.yukinoshita.model.db.DatabaseStatistics;
import org.cynovik.yukinoshita.model.db.FileIndex;
import org.cynovik.yukinoshita.model.db.GameIndex;
import org.cynovik.yukinoshita.model.db.GameRecord;
import org.cynovik.yukinoshita.model.db.GameTerm;
import org.cynovik.yukinoshita.model.db.GameTermMap;
import org.cynovik.yukinoshita.model.db.Master;
import org.cynovik.yukinoshita.model.db.Score;
import org.cynovik.yukinoshita.model.db.SearchFileCondition;
import org.cynovik.yukinoshita.model.db.SearchedFile;
import org.cynovik.yukinoshita.model.db.Term;
import org.cynovik.yukinoshita.model.db.TermFrequency;

public class HsqlDatabase implements Database {

  /**
   * File-mode URL; the shown code opens it only in updateV1ToV2, after the server has been shut
   * down.
   */
  private static final String CONNECTION_LOCAL_URL
    = "jdbc:hsqldb:file:./db/yukinoshita";

  /**
   * Server-mode URL, used by setup and again when updateV1ToV2 reconnects after compaction.
   */
  private static final String CONNECTION_SERVER_URL
    = "jdbc:hsqldb:hsql://localhost:9001/yukinoshita";

  /**
   * Title and message for the upgrade confirmation; the message is filled with two arguments, the
   * from and to version numbers.
   */
  private static final Message NT_CONFIRM_UPGRADE = new Message(HsqlDatabase.class, "ntConfirmUpgrade");
  private static final Message MSG_CONFIRM_UPGRADE = new Message(HsqlDatabase.class, "msgConfirmGrade");

  private static final Message NT_UPGRADE = new Message(HsqlDatabase.class, "ntUpgrade");

  /**
   * Label of the rebuild task; the next two are its subtask labels, indexed 0 and 1.
   */
  private static final Message LB_REBUILD_DATABASE = new Message(HsqlDatabase.class, "lbRebuildDatabase");
  private static final Message LB_OPTIMIZE_DATABASE = new Message(HsqlDatabase.class, "lbOptimizeDatabase");
  private static final Message LB_REBOOT_DATABASE = new Message(HsqlDatabase.class, "lbRebootDatabase");

  private static final Message NT_UPGRADE_FAILURE = new Message(HsqlDatabase.class, "ntUpgradeFailure");
  private static final Message MSG_UPGRADE_FAILURE = new Message(HsqlDatabase.class, "msgUpgradeFailure");

  private static final Message NT_FINISH_UPGRADE = new Message(HsqlDatabase.class, "ntFinishUpgrade");
  /**
   * Takes one argument, the elapsed upgrade time formatted as minutes and seconds.
   */
  private static final Message MSG_FINISH_UPGRADE_V1_TO_V2 = new Message(HsqlDatabase.class, "msgFinishUpgradeV1ToV2");

  static final int COMPACT_THRESHOLD = 100;

  /**
   * Running count of deleted file-index records kept in the application context: default 0, range
   * 0 to Integer.MAX_VALUE. Each of the three delete methods adds to it.
   */
  static final IntContextValue DELETE_RECORDS = new IntContextValue(HsqlDatabase.class,
      "deleteRecords", 0, 0, Integer.MAX_VALUE);

  // Fields
  private static final Log log_s_ = LogFactory.getLog(HsqlDatabase.class);

  // InstanceFields

  private Connection connection_;

  /**
   * A failure to load the driver is only logged, so construction itself never throws for it.
   */
  public HsqlDatabase() {
    try {
      Class.forName("org.hsqldb.jdbcDriver");
    } catch (final ClassNotFoundException e) {
      log_s_.log(LogLevel.WARN, "Failure class loading JDBC driver. Cause: {0}", e.getMessage());
    }
  }

  /**
   * Replaces connection_ with whatever the handler returns; nothing is thrown here, and
   * getExceptionAtSetup exposes what the handler recorded.
   */
  public void setup() {
    connection_ = DbServerHandler.instance().setup(CONNECTION_SERVER_URL);
  }

  public Exception getExceptionAtSetup() {
    return DbServerHandler.instance().getException();
  }

  @Override
  protected void finalize() throws Throwable {
    try {
      // close is called only when a connection was stored; the field is cleared in every case.
      if (connection_ != null) {
        close();
      }
    } finally {
      connection_ = null;
      super.finalize();
    }
  }

  /**
   * Delegates to the handler singleton and leaves connection_ itself unchanged.
   */
  public void close() {
    DbServerHandler.instance().close();
  }

  /**
   * Tries each version in ALL_LIST order and takes the first whose self-check tree type is MATCH.
   * Returns false when none matches, true when that version is already current, and otherwise runs
   * the upgrade for it; for example a V_1 match leads to updateV1ToV2.
   */
  public boolean updateDatabase() {
    DatabaseVersion current = null;
    for (DatabaseVersion ver : DatabaseVersion.ALL_LIST) {
      if (selfCheck(ver).getTreeType() == CheckerResultType.MATCH) {
        current = ver;
        break;
      }
    }
    if (current == null) {
      return false;
    }
    if (current == DatabaseVersion.CURRENT) {
      return true;
    }
    switch(current) {
    case V_1:
      return updateV1ToV2();
    default:
      assert false : "Bad version: " + current;
      return updateDatabase(); // retry
    }
  }

  /**
   * Asks the user first and returns false if declined. Then it shuts down the server, reopens the
   * data in file mode, runs the updater, compacts, and reconnects to the server.
   */
  private boolean updateV1ToV2() {
    final Application application = Yukinoshita.application();
    if (!application.openMessageDialog(Application.MessageLevel.CONFIRM, NT_CONFIRM_UPGRADE.get(), MSG_CONFIRM_UPGRADE.get("1", "2"))) {
      return false;
    }

    // Upgrade.
    final StopWatch sw = new StopWatch();
    final QueryRunner runner = new QueryRunner();
    try {
      // A failed shutdown is ignored because the next step opens a fresh connection either way.
      runner.update(connection_, "SHUTDOWN");
    } catch (final SQLException e) {
      //ignore.
    }
    connection_ = DbServerHandler.instance().setup(CONNECTION_LOCAL_URL);

    final UpdaterV1ToV2 updater = new UpdaterV1ToV2();
    // The updater gets the task monitor through setTaskMonitor and uses the file-mode connection
    // stored just above.
    final TaskRunnable upgrade_task = new TaskRunnable() {
      public void setTaskMonitor(final TaskMonitor monitor) {
        updater.setMonitor(monitor);
      }
      public void run() {
        updater.update(connection_);
      }
    };
    application.exec(NT_UPGRADE.get(), upgrade_task, true, false);
    // The updater keeps its failure instead of throwing it, so the outcome is read here once exec
    // has returned.
    if (updater.getException() != null) {
      log_s_.log(LogLevel.WARN, updater.getException(), "Failure of updateV1ToV2.");
      application.openMessageDialog(Application.MessageLevel.ERROR, NT_UPGRADE_FAILURE.get(), MSG_UPGRADE_FAILURE.get());
      return false;
    }

    // Rebuild database.
    final TaskRunnable rebuild_task = new TaskRunnable() {
      // Filled by setTaskMonitor; run uses it unguarded, so run needs setTaskMonitor to have been
      // called first.
      private TaskMonitor monitor_;
      public void setTaskMonitor(final TaskMonitor monitor) {
        monitor_ = monitor;
      }
      public void run() {
        // Two subtasks: compaction, then reconnecting.
        monitor_.start(2, LB_REBUILD_DATABASE.get());
        monitor_.subTaskStated(0, LB_OPTIMIZE_DATABASE.get(), -1);
        try {
          // Compacts and closes the database; a failure is printed and the reconnect still
          // happens.
          runner.update(connection_, "SHUTDOWN COMPACT");
        } catch (final SQLException e) {
          e.printStackTrace();
        }
        monitor_.subTaskStated(1, LB_REBOOT_DATABASE.get(), -1);
        // Reassigns the shared field from inside the task, so later calls use the server
        // connection again.
        connection_ = DbServerHandler.instance().setup(CONNECTION_SERVER_URL);
        monitor_.finished();
      }
    };
    application.exec(NT_UPGRADE.get(), rebuild_task, true, false);

    // Report.
    application.openMessageDialog(Application.MessageLevel.INFORMATION, NT_FINISH_UPGRADE.get(),
        MSG_FINISH_UPGRADE_V1_TO_V2.get(Units.formatMSS(sw.stop())));

    // Returns true even when the compaction step failed, since that failure is only printed.
    return true;
  }

  public CheckerResult selfCheck() {
    return selfCheck(DatabaseVersion.CURRENT);
  }

  /**
   * Builds a root named "" with type MATCH and one child per table, checked against the given
   * version. With no connection only the bare root is returned.
   */
  private CheckerResult selfCheck(final DatabaseVersion version) {
    final CheckerResult tree = new CheckerResult("", CheckerResultType.MATCH);
    if (connection_ == null) {
      return tree;
    }
    final List<CheckerResult> list = new ArrayList<CheckerResult>();
    list.add(MasterTable.instance().selfCheck(connection_, version));
    list.add(FileIndexTable.instance().selfCheck(connection_, version));
    list.add(GameIndexTable.instance().selfCheck(connection_, version));
    list.add(ScoreTable.instance().selfCheck(connection_, version));
    list.add(TermTable.instance().selfCheck(connection_, version));
    list.add(GameTermMapTable.instance().selfCheck(connection_, version));

    for (final CheckerResult child : list) {
      tree.addChild(child);
    }
    return tree;
  }

  public void create() throws DatabaseException {
    DbServerHandler.instance().create();
  }

  /**
   * Looks the master up by its unique key: the tree together with its game type and board size.
   * Returns null when there is no connection.
   */
  public Master selectMaster(final RootGameTree collection) throws DatabaseException {
    ArgumentChecker.throwIfNull(collection);
    if (connection_ == null) {
      return null;
    }
    final GameType game_type = collection.getGameType();
    final SgfSize size = collection.getSize();
    try {
      return MasterTable.instance().selectFromUnique(connection_, collection, game_type, size);
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    }
  }

  public Master insertMaster(final RootGameTree collection) throws DatabaseException {
    if (connection_ == null) {
      // Without a connection the result is an unsaved Master built from the tree.
      return new Master(collection);
    }
    try {
      ArgumentChecker.throwIfNull(collection);
      final Master master = MasterTable.instance().insert(connection_, collection);
      connection_.commit();
      return master;
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    } finally {
      // Runs after commit as well; there it has nothing left to undo, while on an exception it
      // discards the partial insert.
      rollbackQuietly();
    }
  }

  public FileIndex selectFileIndex(final int file_id) throws DatabaseException {
    if (connection_ == null) {
      return null;
    }
    try {
      return FileIndexTable.instance().selectFromId(connection_, file_id);
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    }
  }

  /**
   * Adds one key per qualifying property, formatted as "sgfId:gameType:value" with the value
   * trimmed, from every node of the tree's sequence and, recursively, of all its child trees. For
   * example, an EV property of "  Cup " in game type 1 gives "EV:1:Cup". Because the set removes
   * duplicates, a value repeated in a game yields one key.
   */
  private void updateTermMap(
      final Set<String> set, final GameTree tree, final GameIndex game_index) {
    final StringBuilder buffer = new StringBuilder();
    for (final Node node : tree.getSequence()) {
      for (final Property property : node.getProperties()) {
        final SgfId sgf_id = property.sgfId();
        if (!isTargetTerm(sgf_id, game_index)) {
          continue;
        }
        final String string = property.getString().trim();
        // Blank values after trimming give no term.
        if (string.length() == 0) {
          continue;
        }
        // One buffer is reused for every key; resetting its length clears the previous key.
        buffer.setLength(0);
        buffer.append(sgf_id.id()).append(':');
        buffer.append(game_index.getGameType()).append(':');
        buffer.append(string);
        set.add(buffer.toString());
      }
    }
    for (final GameTree child_tree : tree.getChildren()) {
      updateTermMap(set, child_tree, game_index);
    }
  }

  /**
   * DATE counts as a term only when the game index has no date of its own. Apart from DATE, only
   * single-valued game-info properties qualify.
   */
  private boolean isTargetTerm(final SgfId sgf_id, final GameIndex game_index) {
    return
      (sgf_id.equals(SgfId.DATE) && game_index.getDate() == null)
      ||
      (sgf_id.propertyType().equals(PropertyType.GAME_INFO)
          && !sgf_id.equals(SgfId.DATE)
          && sgf_id.cardinalityType().equals(CardinalityType.SINGLE));
  }

  /**
   * Indexes the given collections: first it drops those that cannot or need not be indexed, then
   * it refreshes file rows, inserts masters and game indices, collects terms, and links games to
   * terms. Everything is committed once at the end, so a failure leaves no partial refresh.
   */
  public void refreshFileIndex(final List<Collection> list) throws DatabaseException {
    ArgumentChecker.throwIfNull(list);
    if (connection_ == null) {
      return;
    }

    // Target
    final List<Collection> target_list = new ArrayList<Collection>(list);
    final List<FileSnapshot> snapshots = new ArrayList<>(list.size());
    // Skips empty collections, collections without a snapshot, and files that are not normal
    // files. target_list and snapshots stay aligned by position.
    for (final Iterator<Collection> ite = target_list.iterator(); ite.hasNext(); ) {
      final Collection collection = ite.next();
      if (collection.size() == 0) {
        ite.remove();
        continue;
      }
      final FileSnapshot snapshot = collection.getFileSnapshot();
      if (snapshot == null || !Ios.isNormalFile(snapshot.file())) {
        ite.remove();
        continue;
      }
      snapshots.add(snapshot);
    }
    assert target_list.size() == snapshots.size();
    if (target_list.isEmpty()) {
      return;
    }

    // Detect changed files.
    final boolean forceUpdate = Yukinoshita.context(null).getAttribute(Database.FORCE_DB_UPDATE).booleanValue();
    try {
      if(!forceUpdate) {
        removeUnchangedTarget(target_list, snapshots);
        if (target_list.isEmpty()) {
          return;
        }
      }

      // FileIndex
      final List<FileIndex> file_indices
        = FileIndexTable.instance().refresh(connection_, snapshots);

      // Master
      final List<FileIndex> file_indices_of_game = new ArrayList<FileIndex>(file_indices.size());
      final List<Integer> file_orders = new ArrayList<Integer>(file_indices.size());
      final List<RootGameTree> roots = new ArrayList<RootGameTree>(file_indices.size());
      for (int i = 0; i < target_list.size(); i++) {
        final Collection collection = target_list.get(i);
        final FileIndex file_index = file_indices.get(i);
        for (int j = 0; j < collection.size(); j++) {
          final RootGameTree tree = collection.get(j);
          if (GameType.DRILL == tree.getGameType()) {
            continue;
          }
          roots.add(tree);
          file_orders.add(j);
          file_indices_of_game.add(file_index);
        }
      }
      // Read by the same position as roots below.
      final List<Master> masters = MasterTable.instance().insert(connection_, roots);

      // GameIndex
      final List<GameIndex> game_indices = new ArrayList<GameIndex>(masters.size());
      for (int i = 0; i < masters.size(); i++) {
        // Each game index links a root tree to its file row, its position in the file, and its
        // master row.
        final GameIndex index = new GameIndex(roots.get(i));
        index.setFileId(file_indices_of_game.get(i).getFileId());
        index.setFileOrder(file_orders.get(i));
        index.setMasterId(masters.get(i).getMasterId());
        game_indices.add(index);
      }
      GameIndexTable.instance().refresh(connection_, game_indices);

      // Term
      final Set<String> set = new HashSet<String>();
      for (int i = 0; i < roots.size(); i++) {
        updateTermMap(set, roots.get(i), game_indices.get(i));
      }
      // Splits each key at its first two colons and keeps the rest whole as the value. "EV:1:A:B"
      // gives sgf id EV, game type 1 and term "A:B".
      int index;
      final List<Term> t_list = new ArrayList<Term>(set.size());
      for (final String string : set) {
        index = string.indexOf(':');
        final Term term = new Term();
        term.setSgfId(string.substring(0 ,index));
        final String rest = string.substring(index + 1);
        index = rest.indexOf(':');
        term.setGameType(Integer.parseInt(rest.substring(0, index)));
        term.setTerm(rest.substring(index + 1));
        t_list.add(term);
      }
      // Returns terms carrying their ids; they are used below to resolve keys to term ids.
      final List<Term> term_list = TermTable.instance().insertAndSelect(connection_, t_list);

      // GameTermMap
      final Map<String, Integer> map = new HashMap<String, Integer>(term_list.size());
      for (final Term term : term_list) {
        map.put(term.getSgfId() + ':'
            + term.getGameType() + ':'
            + term.getTerm(), term.getTermId());
      }
      final List<GameTermMap> list_map = new ArrayList<GameTermMap>();
      // A second pass computes each game's own key set, so each game gets one map row per distinct
      // term it holds.
      for (int i = 0; i < roots.size(); i++) {
        final Set<String> set_map = new HashSet<String>();
        final RootGameTree tree = roots.get(i);
        final GameIndex game_index = game_indices.get(i);
        updateTermMap(set_map, tree, game_index);
        for (final String string : set_map) {
          final Integer term_id = map.get(string);
          if(term_id == null) {
            System.out.println();
          }
          assert term_id != null;
          final GameTermMap map_obj = new GameTermMap();
          map_obj.setTermId(term_id);
          map_obj.setFileId(game_index.getFileId());
          map_obj.setFileOrder(game_index.getFileOrder());
          list_map.add(map_obj);
        }
      }
      // Map rows identify the game by file id and file order, not by game index id.
      GameTermMapTable.instance().update(connection_, list_map);

      connection_.commit();
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    } catch (final IOException e) {
      throw new DatabaseException(e);
    } finally {
      rollbackQuietly();
    }
  }


  /**
   * Removes from both lists, by position, every file whose stored digest equals its current
   * digest. Files with no stored row count as changed and are kept.
   */
  private void removeUnchangedTarget(
      final List<Collection> target_list, final List<FileSnapshot> snapshots)
      throws IOException, SQLException {
    final List<String> path_list = new ArrayList<String>(snapshots.size());
    for (final FileSnapshot snapshot : snapshots) {
      // Canonical paths are used so the same file found through different path strings matches its
      // stored row.
      path_list.add(snapshot.file().getCanonicalPath());
    }
    final List<FileIndex> file_indices
      = FileIndexTable.instance().selectFromPath(connection_, path_list);

    final List<Integer> remove_index_list = new ArrayList<Integer>();
    for (int i = 0; i < path_list.size(); i++) {
      // The lookup yields null at the positions of paths not yet indexed.
      if (file_indices.get(i) == null) {
        continue;
      }
      if (Arrays.equals(snapshots.get(i).getDigest(), file_indices.get(i).getDigest())) {
        remove_index_list.add(i);
      }
    }
    // Removing in descending index order keeps the positions still to be removed valid. For
    // indices 1 and 3, removing 1 first would shift 3 to 2.
    for (int i = remove_index_list.size() - 1; 0 <= i; i--) {
      final int index = remove_index_list.get(i);
      // index is a primitive int, so this is List.remove(int), removal by position and not by
      // value.
      target_list.remove(index);
      snapshots.remove(index);
    }
    assert target_list.size() == snapshots.size();
  }

  /**
   * Adds one to DELETE_RECORDS only when a row was actually deleted, then commits.
   */
  public boolean deleteFileIndex(final int file_id) throws DatabaseException {
    try {
      final boolean result = FileIndexTable.instance().delete(connection_, file_id);
      if (result) {
        final CurrentContext ctx = Yukinoshita.context(null);
        int global_deletes = ctx.getInteger(DELETE_RECORDS);
        ++global_deletes;
        ctx.setInteger(DELETE_RECORDS.id(), global_deletes);
      }
      connection_.commit();
      return result;
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    } finally {
      rollbackQuietly();
    }
  }

  public boolean deleteAllFileIndices() throws DatabaseException {
    try {
      // The number of rows removed is added to DELETE_RECORDS.
      final int deletes = FileIndexTable.instance().deleteAll(connection_);
      final CurrentContext ctx = Yukinoshita.context(null);
      int global_deletes = ctx.getInteger(DELETE_RECORDS);
      global_deletes += deletes;
      ctx.setInteger(DELETE_RECORDS.id(), global_deletes);
      connection_.commit();
      return true;
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    } finally {
      rollbackQuietly();
    }
  }

  /**
   * Deletes every indexed file whose path no longer names a normal file, adds the number deleted
   * to DELETE_RECORDS, and commits all of it at once.
   */
  public int deleteNotFoundFileIndex() throws DatabaseException {
    try {
      int count = 0;
      final List<FileIndex> list = FileIndexTable.instance().select(connection_);
      for (final FileIndex index : list) {
        if (!Ios.isNormalFile(new File(index.getPath()))) {
          FileIndexTable.instance().delete(connection_, index.getFileId());
          ++count;
        }
      }
      final CurrentContext ctx = Yukinoshita.context(null);
      int global_deletes = ctx.getInteger(DELETE_RECORDS);
      global_deletes += count;
      ctx.setInteger(DELETE_RECORDS.id(), global_deletes);
      connection_.commit();
      return count;
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    } finally {
      rollbackQuietly();
    }
  }

  /**
   * Only problem trees with a nonzero status id are accepted; anything else throws
   * IllegalArgumentException. Without a connection an unsaved score is returned. Otherwise the
   * master row is inserted first and the score is tied to its id.
   */
  public Score insertScore(final RootGameTree collection, final ProblemStatus status, final ProblemProperties stats, final int elapsed)
      throws DatabaseException {
    ArgumentChecker.throwIfNull(collection, status, stats);
    if (collection.getGameType() != GameType.PROBLEM || status.getId() == 0) {
      throw new IllegalArgumentException();
    }
    final Score score = new Score(collection);
    if (connection_ == null) {
      return score;
    }
    try {
      final Master master = MasterTable.instance().insert(connection_, collection);
      score.setMasterId(master.getMasterId());
      score.setResult(status.getId());
      score.setUser(Yukinoshita.USER_NAME);
      score.setPp(stats.getIntValue());

      // The time limit is read from the root sequence; when parsing yields null the score's time
      // limit is left unset.
      final SgfNumber TL =
          SgfNumber.parseQuietly(BasicFinder.findDatum(collection.getSequence(), SgfId.TIMELIMIT));
      if (TL != null) {
        score.setTimeLimit(TL.getIntValue());
      }

      score.setElapsed(elapsed);
      ScoreTable.instance().insertScoreImpl(connection_, score);
      connection_.commit();
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    } finally {
      rollbackQuietly();
    }
    return score;
  }

  public Score[] selectScores(final RootGameTree collection) throws DatabaseException {
    ArgumentChecker.throwIfNull(collection);
    if (connection_ == null) {
      // Empty array, never null, when there is no connection.
      return new Score[]{};
    }
    try {
      return ScoreTable.instance().selectFromMaster(connection_, collection);
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    }
  }

  public List<SearchedFile> search(final SearchFileCondition condition) throws DatabaseException {
    ArgumentChecker.throwIfNull(condition);
    if (connection_ == null) {
      return Collections.emptyList();
    }
    try {
      // Unlike the other readers, this one and searchTermFrequency return an immutable empty list
      // when there is no connection.
      return FileSearchedView.instance().select(connection_, condition);
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    }
  }

  public List<TermFrequency> searchTermFrequency(final SgfId sgf_id, final GameType game_type) throws DatabaseException{
    ArgumentChecker.throwIfNull(sgf_id);
    if (connection_ == null) {
      return Collections.emptyList();
    }
    try {
      return TermTable.instance().select(connection_, sgf_id, game_type);
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    }
  }

  public List<GameTerm> selectGameTerm(final GameType game_type, final SgfId sgf_id) throws DatabaseException {
    ArgumentChecker.throwIfNull(sgf_id);
    if (connection_ == null) {
      return Collections.emptyList();
    }
    try {
      return FileSearchedView.instance().selectGameTerm(connection_, game_type, sgf_id);
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    }
  }

  public List<Term> search(final GameIndex game_index) throws DatabaseException {
    ArgumentChecker.throwIfNull(game_index);
    if (connection_ == null) {
      return Collections.emptyList();
    }
    try {
      return TermTable.instance().select(connection_, game_index);
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    }
  }

  /**
   * Gathers the file count, per-game-type game counts from one grouped join of game_index with
   * master, and the score count. Without a connection all counts stay at their defaults.
   */
  public DatabaseStatistics selectStatistics() throws DatabaseException {
    final DatabaseStatistics stats = new DatabaseStatistics();
    if (connection_ == null) {
      return stats;
    }
    try {
      stats.setFileCount(FileIndexTable.instance().selectCount(connection_));
      final QueryRunner runner = new QueryRunner();
      final List<Object[]> list = runner.query(connection_,
          "SELECT " +
          "    m.game_type, COUNT('X') games " +
          "FROM " +
          "    game_index g, master m " +
          "WHERE " +
          "    g.master_id = m.master_id " +
          "GROUP BY m.game_type ", new ArrayListHandler());
      for (final Object[] row : list) {
        // Read through Number so the count works whatever numeric class the driver returns.
        final int count = ((Number) row[1]).intValue();
        // Stored game type codes: 1 = game, 3 = problem.
        switch (((Number) row[0]).intValue()) {
        case 1:
          stats.setGameCount(count);
          break;
        case 3:
          stats.setProblemCount(count);
          break;
        default:
          log_s_.log(LogLevel.WARN, "[IGNORE] Unknown gametype {0}", row[0]);
        }
      }
      stats.setScoreCount(ScoreTable.instance().selectCount(connection_));
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    }
    return stats;
  }

  public Master selectMaster(final int master_id) throws DatabaseException {
    if (connection_ == null) {
      return null;
    }
    try {
      return MasterTable.instance().selectFromPk(connection_, master_id);
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    }
  }

  /**
   * Delegates to a static method of the view and not to a singleton instance.
   */
  public List<GameRecord> selectGameScore(final String sgf_id, final String sgf_value) throws DatabaseException {
    if (connection_ == null) {
      return Collections.emptyList();
    }
    try {
      return GameRecordView.select(connection_, sgf_id, sgf_value);
    } catch (final SQLException e) {
      throw new DatabaseException(e);
    }
  }

  /**
   * DbUtils.rollback does nothing for a null connection, so this is harmless before setup.
   * Failures are logged, never thrown, so they cannot mask an exception already leaving the
   * finally block.
   */
  private void rollbackQuietly() {
    try {
      DbUtils.rollback(connection_);
    } catch (final SQLException e) {
      log_s_.log(LogLevel.WARN, e, "Error occurred in rollback.");
    }
  }
}
