/*
 * Declares the operations on the game-record database: connecting, upgrading and checking the
 * schema, registering and pruning file indices, storing problem-solving scores, and searching
 * files, terms and counts. setup reports no failure directly; callers read it back through
 * getExceptionAtSetup. Most data operations declare DatabaseException. Shared user messages and a
 * context flag that forces re-registration of unchanged files are declared here as constants.
 */
package org.cynovik.yukinoshita.model.db;

import java.util.List;

import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.ProblemProperties;
import org.cynovik.sql.CheckerResult;
import org.cynovik.yukinoshita.context.ContextValue;
import org.cynovik.yukinoshita.model.ProblemStatus;

/**
 * 棋譜のデータベース。
 */
public interface Database {
    /** DBを開始できない場合の表題 */
    Message NT_CANT_START_DB = new Message(Database.class, "ntCantStartDb");
    /** DBを作り直すか確認するメッセージ */
    Message MSG_REBUILD_DB = new Message(Database.class, "msgRebuildDb");
    /** DBを使えないことを知らせるメッセージ */
    Message MSG_DB_CANNOT_BE_USED = new Message(Database.class, "msgDbCannotBeUsed");
    /** 接続先が不正であることを知らせるメッセージ。引数は接続先 */
    Message MSG_BAD_CONNECTION_URL = new Message(Database.class, "msgBadConnectionUrl");

    /** trueなら内容の変わっていないファイルも登録し直す */
    ContextValue<Boolean> FORCE_DB_UPDATE = new ContextValue<Boolean>(Database.class, "forceDbUpdate", Boolean.FALSE);

    /**
     * DBに接続する。接続できなければサーバーを起動する。
     */
    void setup();

    /**
     * @return setupで発生した例外。なければnull
     */
    Exception getExceptionAtSetup();

    void close();

    /**
     * スキーマを確認し、古い版なら最新の版にする。
     * @return 最新の版のDBを使える場合true
     */
    boolean updateDatabase();

    /**
     * Returns a CheckerResult and, unlike the data queries, declares no DatabaseException.
     */
    CheckerResult selfCheck();

    /**
     * すべてのテーブルを空の状態で作り直す。
     */
    void create() throws DatabaseException;

    /**
     * Two lookups of a Master row: one keyed by a game tree, one by its numeric id.
     */
    Master selectMaster(RootGameTree tree) throws DatabaseException;

    Master selectMaster(int masterId) throws DatabaseException;

    /**
     * コレクションのファイルとゲームを登録する。
     */
    void refreshFileIndex(List<Collection> list) throws DatabaseException;

    /**
     * Returns only a boolean, whereas deleteNotFoundFileIndex returns a count.
     */
    boolean deleteAllFileIndices() throws DatabaseException;

    /**
     * @return 削除した、もう存在しないファイルの数
     */
    int deleteNotFoundFileIndex() throws DatabaseException;

    /**
     * Stores one attempt at a problem tree, with its status, problem properties and elapsed time,
     * and returns it as a Score.
     */
    Score insertScore(RootGameTree tree, ProblemStatus status, ProblemProperties properties, int elapsed)
        throws DatabaseException;

    List<SearchedFile> search(SearchFileCondition condition) throws DatabaseException;

    /**
     * @return 対局の用語
     */
    List<Term> search(GameIndex gameIndex) throws DatabaseException;

    /**
     * This method and selectGameTerm take the same two kinds of argument but in opposite order.
     */
    List<TermFrequency> searchTermFrequency(SgfId sgfId, GameType gameType) throws DatabaseException;

    List<GameTerm> selectGameTerm(GameType gameType, SgfId sgfId) throws DatabaseException;

    /**
     * The result groups the counts of files, games, problems and scores.
     */
    DatabaseStatistics selectStatistics() throws DatabaseException;
}
