package org.cynovik.sgf.search;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.RootGameTree;

/**
 * Spreads data over numbered engines whose files are named prefix1, prefix2, and so on. A new
 * engine is added when no existing one has room. Engine caches are flashed to keep their total
 * under maxMemory.
 */
public class SequenceDb implements Closeable {
    private static final Log   log = LogFactory.getLog(SequenceDb.class);

    private final File         dirPath_;
    private final String       prefix_;
    private final int          maxMemory_;
    private final List<SequenceDbEngine> engineList_;

    /**
     * Constructs search database, named SequenceDb.
     * 
     * @param dirPath
     *            Search database directory.
     * @param prefix
     *            File name prefix.
     * @throws IOException
     *             Invalid argument or can't create directory.
     */
    public SequenceDb(final File dirPath, final String prefix) throws IOException {
        // The default limit is 4 MiB.
        this(dirPath, prefix, 4 * 1024 * 1024);
    }

    /**
     * Constructor.
     * 
     * @param dirPath
     *            Directory path.
     * @param prefix
     *            Prefix of file name.
     * @param maxMemory
     *            Maximum of Memory size.
     * @throws IOException
     *             Invalid argument or can't create directory.
     */
    public SequenceDb(final File dirPath, final String prefix, final int maxMemory) throws IOException {
        ArgumentChecker.throwIfNull(dirPath, prefix);
        // maxMemory must be strictly greater than 0x10000 (65536), so exactly 0x10000 is rejected.
        ArgumentChecker.throwIfFalse(0x10000 < maxMemory,
                "maxMemory must be grater or equal to 0x10000, The argument is {0}",
                maxMemory);

        if (!dirPath.exists()) {
            FileUtils.forceMkdir(dirPath);
        }
        if (!Ios.isNormalDirectory(dirPath)) {
            throw new IOException(MessageFormat.format("File can not create. {0} is not a normal directory.", dirPath));
        }
        dirPath_ = dirPath;
        prefix_ = prefix;
        maxMemory_ = maxMemory;
        engineList_ = new ArrayList<SequenceDbEngine>();

        // The highest N in names of the form prefix + N + '.' + anything sets the engine count.
        // Names with no characters between the prefix and the dot, or with no dot, are ignored.
        // Non-numeric N is logged and ignored.
        int lastNumber = 0;
        for (final String filename : dirPath_.list()) {
            if (filename.startsWith(prefix_)) {
                final int i = filename.indexOf('.', prefix_.length());
                if (i > prefix_.length()) {
                    final String strNumber = filename.substring(prefix_.length(), i);
                    try {
                        lastNumber = Math.max(lastNumber, Integer.parseInt(strNumber));
                    } catch (final NumberFormatException e) {
                        log.log(LogLevel.WARN,
                                "Can''t read strNumber: {0}, in file \"{1}\". Ignore it.",
                                strNumber,
                                filename);
                    }
                }
            }
        }

        // Every engine from 1 to N is opened, even if some numbers had no file. For example, only
        // "db3.x" present opens db1, db2 and db3. List position i-1 holds engine i, which matches
        // the naming used in upsert.
        for (int i = 1; i <= lastNumber; i++) {
            engineList_.add(new SequenceDbEngine(dirPath_,
                                                 prefix_ + Integer.toString(i),
                                                 maxMemory_));
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.io.Closeable#close()
     */
    @Override
    public void close() throws IOException {
        for (final SequenceDbEngine engine : engineList_) {
            // closeQuietly lets every engine be closed even if one fails. Failures are not
            // reported to the caller.
            Ios.closeQuietly(engine);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            Ios.closeQuietly(this);
        } finally {
            super.finalize();
        }
    }

    /**
     * Empty the data.
     */
    public void init() {
        for (final SequenceDbEngine engine : engineList_) {
            engine.init();
        }
    }

    /**
     * Flashes the target first, then the other engines in list order until the total cache is
     * under the limit. A warning is logged only if it is still over after that.
     */
    private void flashFloodCache(final SequenceDbEngine target) {
        if (null != target && isCacheFlood()) {
            target.flash();
            log.log(LogLevel.TRACE, "Flash target cache.");
        }

        for (final SequenceDbEngine engine : engineList_) {
            if (isCacheFlood()) {
                engine.flash();
                log.log(LogLevel.TRACE, "Flash non-target cache.");
            } else {
                break;
            }
        }

        if (isCacheFlood()) {
            log.log(LogLevel.WARN,
                    "Cache is flood.  {0}(limit) < {1}(cache size)",
                    maxMemory_,
                    onMemorySize());
        }
    }

    private boolean isCacheFlood() {
        return maxMemory_ < onMemorySize();
    }

    /**
     * Search from children.
     * 
     * @param query
     *            Search condition.
     * @return Result of search.
     * @throws RgtIdTerminationViolation
     *             Fatal error, little probability.
     */
    public List<SequenceDbResult> find(final SequenceDbQuery query) throws RgtIdTerminationViolation {
        ArgumentChecker.throwIfNull(query);

        // Search relies on each suffix array being sorted.
        ensureSort();

        final List<SequenceDbResult> ret = new ArrayList<SequenceDbResult>();
        for (final SequenceDbEngine engine : engineList_) {
            ret.addAll(engine.find(query));
            // Flashing after each engine keeps the cache bounded during the search. Results are
            // concatenated in engine order.
            flashFloodCache(engine);
        }

        return ret;
    }

    /**
     * Insert a game tree.
     * 
     * @param rgtId
     *            RGT_ID.
     * @param tree
     *            Game tree.
     * @throws IOException
     *             Failed to access.
     * @throws UniqueConstraintViolation
     *             RGT_ID is not unique.
     */
    public void upsert(final int rgtId, final RootGameTree tree) throws IOException, UniqueConstraintViolation {
        // rgtId must be 1 or more; 0 is rejected.
        ArgumentChecker.throwIfOutOfBounds(rgtId, 1, Integer.MAX_VALUE);
        ArgumentChecker.throwIfNull(tree);
        final List<Stone> stones = new ArrayList<Stone>();
        Searches.appendTargetProperties(rgtId, tree.getSize(), tree, stones);

        // Each rgtId is expected to live in one engine only, so the engine that already holds it
        // is tried first.
        SequenceDbEngine target = null;
        for (final SequenceDbEngine engine : engineList_) {
                if (engine.contains(rgtId)) {
                target = engine;
                break;
            }
        }
        if (null != target) {
            if (target.upsert(rgtId, tree.getSize(), stones)) {
                flashFloodCache(target);
                return;
            }
            // The target had no room for a different-length record. Its old record is marked
            // deleted before the record is stored elsewhere. The space is not reclaimed until
            // vacuum, so the same engine may still be full.
            target.delete(rgtId);
        }

        for (final SequenceDbEngine engine : engineList_) {
                if (engine.upsert(rgtId, tree.getSize(), stones)) {
                    flashFloodCache(engine);
                    return;
                }
        }

        // The new engine is numbered size + 1, the same scheme the constructor reads back.
        final String prefix = prefix_ + (engineList_.size() + 1);
        final SequenceDbEngine newEngine = new SequenceDbEngine(dirPath_, prefix, maxMemory_);
        newEngine.upsert(rgtId, tree.getSize(), stones);
        engineList_.add(newEngine);
        flashFloodCache(newEngine);
    }

    /**
     * Delete property.
     * 
     * @param rgtId
     *            Target rgtId.
     * @return True if matched.
     * @throws UniqueConstraintViolation
     *             RGT_ID is not unique.
     */
    public boolean delete(final int rgtId) throws UniqueConstraintViolation {
        // The range ends at MAX_VALUE - 1, because the marker for MAX_VALUE is 0xFFFFFFFF, which
        // is the same as -1.
        ArgumentChecker.throwIfOutOfBounds(rgtId, 1, Integer.MAX_VALUE - 1);
        for (final SequenceDbEngine engine : engineList_) {
            // Stops at the first engine that held the id.
            if (engine.delete(rgtId)) {
                flashFloodCache(engine);
                return true;
            }
        }
        // Still flashes if over the limit, even when nothing was deleted.
        flashFloodCache(null);
        return false;
    }

    /**
     * Cleaning unused areas. This method uses cache that is flashed after vacuum.
     * 
     * @return Number of cleaned nodes.
     */
    public int vacuum() {
        int vacuumSize = 0;
        for (final SequenceDbEngine engine : engineList_) {
            // Each engine's count is the number of deletion markers it removed.
            vacuumSize += engine.vacuum();
            flashFloodCache(engine);
        }
        flashFloodCache(null);
        return vacuumSize;
    }

    /**
     * Size of array.
     * 
     * @return Number of primitives.
     */
    public int size() {
        int ret = 0;
        for (final SequenceDbEngine engine : engineList_) {
            ret += engine.size();
        }
        return ret;
    }

    /**
     * Sum of the on-memory cache sizes of all engines.
     * 
     * @return Size of cache.
     */
    public int onMemorySize() {
        int ret = 0;
        for (final SequenceDbEngine engine : engineList_) {
            ret += engine.onMemorySize();
        }
        return ret;
    }

    /**
     * Flash off to file, and clear on memory caches.
     */
    public void flash() {
        for (final SequenceDbEngine engine : engineList_) {
            engine.flash();
        }
    }

    /**
     * Delete underlying file. This method will closed first.
     * 
     * @throws IOException
     *             Can't close file?
     */
    public void deleteFiles() throws IOException {
        // Closes first, then deletes each engine's files.
        close();
        for (final SequenceDbEngine engine : engineList_) {
            engine.deleteFiles();
        }
    }

    /**
     * Ensure suffix array sorted.
     */
    public void ensureSort() {
        for (final SequenceDbEngine engine : engineList_) {
            engine.ensureSort();
        }
    }
}
