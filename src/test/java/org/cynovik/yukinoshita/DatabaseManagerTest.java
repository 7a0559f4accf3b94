/*
 * Runs DatabaseManager against a live database server, one step per child JVM, where main picks
 * the step from its single argument. One pair of steps creates the database, indexes files, checks
 * that only changed files are re-read, records problem attempts and then restarts to check the
 * counts; the other builds a version 1 schema by reversing upgrade steps and checks the upgrade at
 * startup. Steps share nothing but ./db in the temporary working folder, so the order of the runs
 * in each loop matters.
 */
package org.cynovik.yukinoshita;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.TreeSet;

import org.cynovik.sgf.Collection;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.parser.SgfParser;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.db.Database;
import org.cynovik.yukinoshita.model.db.DatabaseStatistics;
import org.cynovik.yukinoshita.model.db.SearchFileCondition;
import org.cynovik.yukinoshita.model.db.SearchedFile;
import org.cynovik.yukinoshita.model.db.Term;
import org.cynovik.yukinoshita.model.db.TermFrequency;
import org.cynovik.yukinoshita.model.db.TermOperatorTree;
import org.cynovik.lang.SetOperator;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.CollectionFrame;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.cmd.ChangeEditModeCommand;
import org.cynovik.yukinoshita.view.cmd.ChangeHandlerPhaseCommand;
import org.cynovik.yukinoshita.view.cmd.MoveInProblemCommand;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The database jobs against a real HSQLDB 1.8 server. The database lives in ./db, so the scenario
 * runs in a JVM of its own whose working directory is a temporary folder.
 */
class DatabaseManagerTest {

    /**
     * JUnit gives each test its own folder, so each pair of runs starts with no ./db.
     */
    @TempDir
    Path dir_;

    /**
     * first builds and uses the database; second checks what first left behind.
     */
    @Test
    void startsIndexesSearchesAndUpdatesTheDatabase() throws Exception {
        // The server port is fixed; another database on it must not be touched.
        TestApplication.assumeDatabasePortFree();
        // The second run is a restart of the program on the same ./db.
        for (final String run : new String[] { "first", "second" }) {
            // The child gets the temporary folder to work in and the step name as its only
            // argument.
            TestApplication.runJvm(DatabaseManagerTest.class, dir_.toFile(), run);
        }
    }

    @Test
    void upgradesAVersion1DatabaseAtStartup() throws Exception {
        TestApplication.assumeDatabasePortFree();
        // v1 leaves a database in the old format, and upgrade then starts on it.
        for (final String run : new String[] { "v1", "upgrade" }) {
            TestApplication.runJvm(DatabaseManagerTest.class, dir_.toFile(), run);
        }
    }

    /**
     * Each child JVM sets up the application with TestApplication.install, whose messages_
     * collects the messages shown, runs one step and ends with exit code 0, or prints any
     * Throwable, including a failed assertion, and ends with 1.
     */
    public static void main(final String[] args) {
        try {
            final TestApplication application = TestApplication.install();
            // Any name other than first, v1 and upgrade, here second, takes the last branch.
            if (args[0].equals("first")) {
                scenario();
            } else if (args[0].equals("v1")) {
                version1();
            } else if (args[0].equals("upgrade")) {
                // CONFIRM is answered yes; the INFORMATION of the finished upgrade follows.
                DatabaseManager.instance().startup();
                // The database must stay enabled after the old schema has been upgraded.
                assertTrue(Yukinoshita.context(null).getAttribute(DatabaseManager.ENABLE_DB));
                assertEquals(2, application.messages_.size(), application.messages_.toString());
                // The checks go straight to the server through JDBC, bypassing DatabaseManager, so
                // they see the schema as it is stored.
                try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:9001/yukinoshita", "sa", "")) {
                    final TreeSet<String> columns = new TreeSet<String>();
                    // Column names are gathered into a TreeSet, so the comparison ignores their
                    // order and the upgraded table must have exactly these seven.
                    final ResultSet rows = connection.getMetaData().getColumns(null, null, "GAME_INDEX", null);
                    while (rows.next()) {
                        columns.add(rows.getString("COLUMN_NAME"));
                    }
                    assertEquals(new TreeSet<>(Arrays.asList("DATE", "FILE_ID", "FILE_ORDER", "GAME_TYPE", "MASTER_ID",
                            "MOVE", "PROCEDURE")), columns);
                    final List<String> dates = new ArrayList<String>();
                    // The dates come from the version 1 game_info text: 2011-10-02 stays as it is
                    // and 2012/03 is stored as 2012-03, ordered by file_order.
                    final ResultSet date = connection.createStatement().executeQuery("SELECT date FROM game_index ORDER BY file_order");
                    while (date.next()) {
                        dates.add(date.getString(1));
                    }
                    assertEquals(Arrays.asList("2011-10-02", "2012-03"), dates);
                }
                // The terms rebuilt from game_info give Alice and Carol as the black players.
                assertEquals(new TreeSet<>(Arrays.asList("Alice", "Carol")), terms(SgfId.PLAYER_BLACK));
                // Bob, white in the first game, finds the one file that holds both games.
                assertEquals(Arrays.asList("ab.sgf"), search(DatabaseManager.instance(), Arrays.asList(term(SgfId.PLAYER_WHITE, "Bob"))));
                DatabaseManager.instance().close();
            } else {
                // A second start reuses ./db without asking anything.
                DatabaseManager.instance().startup();
                // A second startup leaves the database enabled without a question.
                assertTrue(Yukinoshita.context(null).getAttribute(DatabaseManager.ENABLE_DB));
                // Two files with one game each and no problems: the rows written by first survived
                // the restart.
                assertStatistics(DatabaseManager.instance(), 2, 2, 0);
                // No messages at all shows that the restart asked nothing.
                assertEquals(Collections.emptyList(), application.messages_);
                DatabaseManager.instance().close();
            }
            System.exit(0);
        } catch (final Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
    }

    /**
     * A has three moves with Alice as black, Bob as white, B+R and a date; B has two moves with
     * Carol as black, Alice as white and W+3.5, without a date.
     */
    private static final String A = "(;GM[1]FF[4]SZ[9]PB[Alice]PW[Bob]RE[B+R]DT[2011-10-02];B[cc];W[gg];B[cg])";
    private static final String B = "(;GM[1]FF[4]SZ[9]PB[Carol]PW[Alice]RE[W+3.5];B[ee];W[cc])";

    /**
     * The first step: startup on an empty folder, indexing, a partial and a full refresh, then
     * problem attempts read back from the score table.
     */
    private static void scenario() throws Exception {
        final DatabaseManager manager = DatabaseManager.instance();
        // context(null) gives the context that holds ENABLE_DB and, through refresh,
        // FORCE_DB_UPDATE.
        final CurrentContext context = Yukinoshita.context(null);

        // A fresh working directory gets ./db and an empty schema.
        manager.startup();
        assertTrue(context.getAttribute(DatabaseManager.ENABLE_DB));
        // startup writes its properties file into db under the working folder.
        assertTrue(new File("db/yukinoshita.properties").isFile());

        // Indexed here; the second start finds the rows again.
        final File folder = new File("sgf");
        folder.mkdir();
        final File a = write(folder, "a.sgf", A);
        final File b = write(folder, "b.sgf", B);
        // a.sgf and b.sgf, one game each, indexed without force.
        refresh(manager, false, a, b);

        // UPDATED_FILES reads only the changed file: the row of a.sgf altered here stays as it is.
        try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:9001/yukinoshita", "sa", "")) {
            // Every row gets move 99, unlike the real counts 3 and 2, so a row indexed again shows
            // its true count.
            connection.createStatement().executeUpdate("UPDATE game_index SET move = 99");
        }
        // Only b.sgf changes on disk: Carol becomes Dave.
        write(folder, "b.sgf", B.replace("Carol", "Dave"));
        refresh(manager, false, a, b);
        // a.sgf is unchanged, so its row keeps 99, while b.sgf is indexed again: Dave is found and
        // Carol has left the black terms.
        assertEquals(99, moveOfGameOf(manager, "Alice"));
        assertEquals(Arrays.asList("b.sgf"), search(manager, Arrays.asList(term(SgfId.PLAYER_BLACK, "Dave"))));
        assertEquals(new TreeSet<>(Arrays.asList("Alice", "Dave")), terms(SgfId.PLAYER_BLACK));
        // ALL_FILES reads every file again.
        refresh(manager, true, a, b);
        // With force, a.sgf is read again and its count returns to the three moves of A.
        assertEquals(3, moveOfGameOf(manager, "Alice"));

        // Problem mode: a wrong answer, a retry and the correct answer are two attempts.
        TestApplication.setupProvider();
        // The problem has two answers, B[aa] and B[bb], each followed by W[ba]; the
        // CollectionFrame's methods do nothing.
        final EventBroker broker = new CollectionController(new SgfParser().parse(
                "(;GM[1]FF[4]SZ[9]GT[3]AB[ca][cb]AW[da](;B[aa];W[ba])(;B[bb];W[ba]))"), new CollectionFrame() {
            public void setEventBroker(final EventBroker b) {
            }

            public void close() {
            }
        }).getEventBroker();
        // Edit mode is turned off before any move is made.
        broker.executeCommand(new ChangeEditModeCommand(false));
        broker.executeCommand(new MoveInProblemCommand(SgfPoint.create(SgfSize.create(9, 9), 2, 2)));
        broker.executeCommand(new ChangeHandlerPhaseCommand(HandlerPhase.SOLVE));
        // The attempts in order: the point 2,2, then, after the phase returns to SOLVE, the point
        // 1,1.
        broker.executeCommand(new MoveInProblemCommand(SgfPoint.create(SgfSize.create(9, 9), 1, 1)));
        final List<Integer> results = new ArrayList<Integer>();
        try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:9001/yukinoshita", "sa", "")) {
            final ResultSet rows = connection.createStatement().executeQuery("SELECT result FROM score ORDER BY score_id");
            while (rows.next()) {
                results.add(rows.getInt(1));
            }
        }
        // One score row per attempt, read in score_id order.
        assertEquals(Arrays.asList(3, 1), results);
        manager.close();
    }

    /** A database of version 1: the V1→V2 steps of UpdaterV1ToV2 reversed on an indexed file of two games. */
    private static void version1() throws Exception {
        // startup first creates the current schema, and indexing ab.sgf puts both games in one
        // file with file_order 0 and 1.
        DatabaseManager.instance().startup();
        final File folder = new File("sgf");
        folder.mkdir();
        refresh(DatabaseManager.instance(), false, write(folder, "ab.sgf", A + B));
        try (Connection connection = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:9001/yukinoshita", "sa", "")) {
            // Drops the term tables and the four columns version 2 keeps, then adds the game_info
            // and keyword columns of version 1.
            for (final String sql : new String[] { "DROP TABLE game_term_map", "DROP TABLE term",
                    "ALTER TABLE game_index DROP COLUMN game_type", "ALTER TABLE game_index DROP COLUMN move",
                    "ALTER TABLE game_index DROP COLUMN procedure", "ALTER TABLE game_index DROP COLUMN date",
                    "ALTER TABLE game_index ADD COLUMN game_info VARCHAR NULL",
                    "ALTER TABLE game_index ADD COLUMN keyword VARCHAR NULL" }) {
                connection.createStatement().executeUpdate(sql);
            }
            // game_info holds each game's properties as node text; the second date uses a slash,
            // which the upgrade must turn into 2012-03.
            final PreparedStatement info = connection.prepareStatement("UPDATE game_index SET game_info = ? WHERE file_order = ?");
            info.setString(1, ";PB[Alice]PW[Bob]RE[B+R]DT[2011-10-02]");
            info.setInt(2, 0);
            info.executeUpdate();
            info.setString(1, ";PB[Carol]PW[Alice]RE[W+3.5]DT[2012/03]");
            info.setInt(2, 1);
            info.executeUpdate();
        }
        // Closing ends this step so that the next JVM can start on the same ./db.
        DatabaseManager.instance().close();
    }

    private static File write(final File folder, final String name, final String sgf) throws IOException {
        // US-ASCII suffices, since the game texts hold only ASCII characters.
        return Files.write(new File(folder, name).toPath(), sgf.getBytes(StandardCharsets.US_ASCII)).toFile();
    }

    /** What the update job does with its files (FORCE_DB_UPDATE is false only for UPDATED_FILES). */
    private static void refresh(final DatabaseManager manager, final boolean force, final File... files) {
        // The flag is stored as a Boolean under its id before any file is opened or indexed.
        Yukinoshita.context(null).setAttribute(Database.FORCE_DB_UPDATE.id(), Boolean.valueOf(force));
        final List<Collection> collections = new ArrayList<Collection>();
        for (final File file : files) {
            collections.add(FileManager.instance().openNoDialog(file, false));
        }
        manager.refreshFileIndex(collections);
    }

    private static void assertStatistics(final DatabaseManager manager, final int files, final int games, final int problems) {
        // The three counts are compared as one list, so a failure shows all of them at once.
        final DatabaseStatistics stats = manager.selectStatistics();
        assertEquals(Arrays.asList(files, games, problems),
                Arrays.asList(stats.getFileCount(), stats.getGameCount(), stats.getProblemCount()));
    }

    private static Term term(final SgfId sgfId, final String value) {
        // Finds the Term the database itself returns for this id among GAME entries, so search
        // gets a database term; a missing value fails at once, naming id and value.
        for (final TermFrequency term : DatabaseManager.instance().searchTermFrequency(sgfId, GameType.GAME)) {
            if (term.getTerm().equals(value)) {
                return term;
            }
        }
        throw new AssertionError(sgfId + "[" + value + "]");
    }

    private static TreeSet<String> terms(final SgfId sgfId) {
        // A TreeSet sorts and drops duplicates, so the result can be compared with an expected
        // set.
        final TreeSet<String> result = new TreeSet<String>();
        for (final TermFrequency term : DatabaseManager.instance().searchTermFrequency(sgfId, GameType.GAME)) {
            result.add(term.getTerm());
        }
        return result;
    }

    /** The term tree as the search window builds it: one UNION group per filter, INTERSECTed. */
    @SafeVarargs
    private static List<String> search(final DatabaseManager manager, final List<Term>... filters) {
        // Only the sorted file names are kept, so results depend neither on the temporary path nor
        // on the database's order.
        final List<String> result = new ArrayList<String>();
        for (final SearchedFile file : searchFiles(manager, filters)) {
            result.add(new File(file.getPath()).getName());
        }
        Collections.sort(result);
        return result;
    }

    @SafeVarargs
    private static List<SearchedFile> searchFiles(final DatabaseManager manager, final List<Term>... filters) {
        final TermOperatorTree root = new TermOperatorTree();
        for (final List<Term> filter : filters) {
            final TermOperatorTree tree = new TermOperatorTree();
            for (final Term term : filter) {
                final TermOperatorTree child = new TermOperatorTree(term);
                child.setOperator(SetOperator.UNION);
                tree.addChild(child);
            }
            root.addChild(tree);
        }
        final SearchFileCondition condition = new SearchFileCondition();
        // Only GAME entries are searched.
        condition.setTarget(EnumSet.of(GameType.GAME));
        condition.setTermOperatorTree(root);
        return manager.search(condition);
    }

    private static int moveOfGameOf(final DatabaseManager manager, final String black) {
        // Takes the first file found for that black player; each name is black in only one game
        // here, and getMove gives the stored count, 99 after the direct update.
        return searchFiles(manager, Arrays.asList(term(SgfId.PLAYER_BLACK, black))).get(0).getMove();
    }
}
