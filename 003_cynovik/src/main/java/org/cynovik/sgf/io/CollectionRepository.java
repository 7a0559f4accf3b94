/*
 * Loads SGF files into Collection objects through one shared instance. Each parsed result is
 * cached behind a SoftReference keyed by File, and it is reused only while the file's path,
 * lastModified and length still match the FileSnapshot held by the cached Collection. retrieve
 * turns parse failures into an empty Collection that carries an SgfLog, instead of throwing.
 * loadProblem expands a drill: it calls retrieve through appendProblem for every problem file
 * listed in the drill's first game tree, then may shuffle the result. save writes through an
 * SgfFormatter, and no synchronization guards the HashMap or the Random.
 */
package org.cynovik.sgf.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.io.FileSnapshot;
import org.cynovik.lang.Exceptions;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Sgfs;
import org.cynovik.sgf.parser.SgfFormatter;
import org.cynovik.sgf.parser.SgfParser;
import org.cynovik.sgf.parser.SgfParserException;
import org.cynovik.sgf.parser.SgfLog;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.ProblemProperties;
import org.cynovik.sgf.util.BasicFinder;
import org.cynovik.sgf.util.filter.BasicFilter;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.util.FilterException;
import org.cynovik.util.StopWatch;

/**
 * 1つのファイルを1つのGameCollectionとのみ対応づける。
 * ファイルからの再構築は集合に影響を与えない
 */
public final class CollectionRepository {

    /**
     * Created eagerly when the class loads; the constructor is private, so instance() is the only
     * way to reach it.
     */
    private static final CollectionRepository instance_s_
            = new CollectionRepository();
    private static final Log log_s_
            = LogFactory.getLog(CollectionRepository.class);
    
    private static final Message NT_CANT_READ_FILE
            = new Message(CollectionRepository.class, "ntCantReadFile");
    /**
     * These three keys are looked up under SgfParser's class, not this one.
     */
    private static final Message NT_BAD_TYPE_FOR_DRILL
            = new Message(SgfParser.class, "ntBadTypeForDrill");
    private static final Message NT_FILE_NOT_FOUND_IN_DRILL
            = new Message(SgfParser.class, "ntFileNotFoundInDrill");
    private static final Message NT_FILE_IS_NOT_PROBLEM
            = new Message(SgfParser.class, "ntFileIsNotProblem");
    
    /** cacheMap for file. memory-sensitiveなつもり */
    private final Map<File, SoftReference<Collection>> fileCacheMap_;
    /**
     * Shared by the shuffle in loadProblem and the mirror-rotate choice in appendProblem; seeded
     * once at construction.
     */
    private final Random random_;
    
    public static CollectionRepository instance() {
        return instance_s_;
    }
    private CollectionRepository() {
        fileCacheMap_ = new HashMap<File, SoftReference<Collection>>();
        random_ = new Random();
    }
    
    /**
     * ファイルを読み込んでCollectionを返す。
     * 内容が変わっていなければキャッシュしたものを返す。
     * 
     * @param file 読み込むSGFファイル
     * @return 読み込んだCollection。読み取れない場合は空のCollection。
     */
    public Collection retrieve(File file) {
        ArgumentChecker.throwIfNull(file);
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        SgfParser sgfParser = new SgfParser();

        try {
            SoftReference<Collection> sr = fileCacheMap_.get(file);
            // An entry whose referent was reclaimed under memory pressure yields null and falls
            // through to a fresh parse; the put below then overwrites the stale entry.
            Collection cached = (sr != null) ? sr.get() : null;
            
            // A null snapshot counts as changed. An edit that leaves both the timestamp and the
            // length unchanged is not detected.
            if (cached != null && isSameContents(cached.getFileSnapshot(), file)) {
                if (log_s_.isTraceEnabled()) {
                    log_s_.trace("Cache  " + stopWatch.stopSecond()
                                 + " secs for " + file);
                }
                // The caller gets a new Collection built from the cached one, not the cached
                // instance.
                return new Collection(cached);
            }
            
            Collection collection = sgfParser.parse(file);
            // The cache keeps its own Collection built from the parsed result, and the parsed one
            // goes back to the caller. Failed parses are never cached, so each retry parses again.
            fileCacheMap_.put(file, new SoftReference<Collection>(
                                         new Collection(collection)));
            if (log_s_.isTraceEnabled()) {
                log_s_.trace("Loaded " + stopWatch.stopSecond()
                             + " secs for " + file);
            }
            return collection;
            
        } catch (SgfParserException e) {
            // Only SgfParserException is turned into this result. The reason goes into a fresh
            // SgfLog attached to an empty Collection, so callers detect failure by size zero and
            // read the log.
            SgfLog logger = new SgfLog();
            logger.info(0, NT_CANT_READ_FILE.get(file.getAbsoluteFile(),
                    Exceptions.getRootMessage(e)), "");
            log_s_.debug("Instracted unreadable file:"
                         + file.getAbsolutePath(), e);
            Collection empty = new Collection(); // この中身を見ることで読み取りの可否がわかる
            empty.setParserLog(logger);
            return empty;
        }
    }

    /**
     * collectionをformatterで整形してfileに書き込む。
     * 
     * @param collection 保存するCollection
     * @param file 保存先のファイル
     * @param formatter 整形に使うSgfFormatter
     * @throws IOException 書き込めない場合
     */
    public void save(Collection collection, File file, SgfFormatter formatter)
            throws IOException {
        ArgumentChecker.throwIfNull(collection, file, formatter);
        // FileOutputStream truncates an existing file before writing, and the finally block closes
        // it even when format or write throws.
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.getChannel().write(formatter.format(collection));
        } finally {
            out.close();
        }
    }
    
    /**
     *  file path leads to the same contents.
     */
    private boolean isSameContents(FileSnapshot snapshot, File file) {
        // path and modified date and length
        if (snapshot == null || file == null) {
            return false;
        }
        if (!(snapshot.file().equals(file)
              && snapshot.lastModified() == file.lastModified()
              && snapshot.length() == file.length())) {
            return false;
        }
        return true;
    }
    
    /**
     * ドリル形式のcollectionに、参照されている問題ファイルを読み込んで追加する。
     * collectionの中身は直接変更される。
     * fileが設定されていることを条件に読み取りが行われる。
     * 中身が不正なら直接修正されるし、ログにも記録される。
     */
    public void loadProblem(Collection inout_collection) {
        ArgumentChecker.throwIfNull(inout_collection);
        // Only a drill with a known file is processed: an empty collection, a first tree that is
        // not DRILL, or a null file returns with nothing changed.
        if (inout_collection.size() < 1
            || !inout_collection.get(0).getGameType().equals(GameType.DRILL)
            || inout_collection.getFile() == null) {
            return;
        }
        StopWatch stopWatch = new StopWatch();
        if (log_s_.isTraceEnabled()) {
            stopWatch.start();
        }
        SgfLog logger = inout_collection.getParserLog();
        File rootPath = inout_collection.getFile();

        // Extra trees are removed from the end until only index 0 is left. rootPath was read
        // before setFile(null), so problem paths still resolve against the drill's directory.
        if (1 < inout_collection.size()) {
            // ドリルは先頭のゲームツリーだけを残す
            while (1 < inout_collection.size()) {
                // 後方から確実に消す
                inout_collection.remove(inout_collection.get(inout_collection.size()-1));
            }
            inout_collection.setFile((File)null);
            logger.warn(1, NT_BAD_TYPE_FOR_DRILL.get(), "");
        }

        RootGameTree rgt = inout_collection.get(0);
        String[] paths = BasicFinder.findData(rgt.getSequence(), SgfId.INPUT_FILES);
        // A missing INPUT_FILES property becomes an empty list, so the loop is skipped.
        paths = paths == null ? new String[0] : paths;
        String value = BasicFinder.findDatum(rgt.getSequence(), SgfId.PROBLEM_PROPERTIES);
        ProblemProperties pp = ProblemProperties.parsePpQuietly(value);
        
        for (String path : paths) {
            path = Sgfs.unescapeIfForRead(path);
            // Each path is resolved relative to the drill file's parent directory; missing or
            // non-regular files are logged in the drill's log and skipped.
            File file = new File(rootPath.getParent(), path);
            if (!file.exists() || !file.isFile()) {
                logger.warn(1, NT_FILE_NOT_FOUND_IN_DRILL.get(), file.getPath());
                continue;
            }
            // Goes through retrieve, so problem files share the cache, and an unreadable file adds
            // nothing.
            appendProblem(inout_collection, file, pp);
        }
        if (pp.contains(ProblemProperties.Flag.SHUFFLE)) {
            // problemSize excludes the drill at index 0. Each of the problemSize-1 rounds picks an
            // index in 1..problemSize, removes that problem and appends it. With 3 problems, two
            // moves happen, and index 0 is never picked, so the drill stays first.
            int problemSize = inout_collection.size() - 1;
            // 先頭のドリル以外の問題だけをシャッフルする
            for (int i = 1; i < problemSize; i++) {
                RootGameTree problem =
                    inout_collection.get(random_.nextInt(problemSize)+1);
                inout_collection.remove(problem);
                inout_collection.addLast(problem);
            }
        }
        if (log_s_.isTraceEnabled()) {
            log_s_.trace("Costs " + stopWatch.stopSecond() + " secs");
        }
    }
    
    /**
     * fileに含まれる問題をcollectionの末尾に追加する。
     * 問題でないゲームツリーはログに記録して飛ばす。
     */
    private void appendProblem(Collection inout_collection, File file,
                               ProblemProperties pp) {
        // Messages go to the problem file's own parser log, not to the drill's. A tree that is not
        // PROBLEM is logged with its 1-based position and skipped.
        Collection problems = retrieve(file);
        SgfLog logger = problems.getParserLog();
        for (int i = 0; i < problems.size(); i++) {
            RootGameTree rgt = problems.get(i);
            if (!rgt.getGameType().equals(GameType.PROBLEM)) {
                logger.info(0, NT_FILE_IS_NOT_PROBLEM.get(),
                            String.valueOf(i+1));
                continue;
            }
            try {
                if (pp.contains(ProblemProperties.Flag.MIRROR_ROTATE)) {
                    // One of the values 0..7 is drawn per problem. addLast sits after the filter,
                    // so a FilterException drops only that problem and logs it.
                    BasicFilter.mirrorRotate(rgt, random_.nextInt(8));
                }
                inout_collection.addLast(rgt);
            } catch (FilterException e1) {
                log_s_.warn("Mirror-rotate failed for problem " + (i+1)
                            + " in " + file.getAbsolutePath(), e1);
            }
        }
    }
}
