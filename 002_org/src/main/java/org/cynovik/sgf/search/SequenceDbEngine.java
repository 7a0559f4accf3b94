/*
 * Keeps the stone sequences of many game records in one on-disk int suffix array and answers
 * sequence queries over it. Each record is stored as its encoded stones followed by a single
 * marker holding the rgtId with the top bit set. Deletion overwrites that marker with -1, and
 * vacuum later cuts the dead stones out. rgtIdMap_ maps each live rgtId to its marker's position,
 * and setupRgtIdMap rebuilds it after construction and after vacuum shifts positions.
 */
package org.cynovik.sgf.search;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.cynovik.io.IntSuffixArray;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.util.ReversibleFilter;

class SequenceDbEngine implements Closeable {
    private static final Log   log = LogFactory.getLog(SequenceDbEngine.class);

    private final IntSuffixArray  suffixArray_;
    /**
     * Maps each live rgtId to the index of its marker; upsert uses it to find the record to
     * rewrite, and contains uses it to pick the owning engine.
     */
    private final Map<Integer, Integer> rgtIdMap_;

    /**
     * Constructs search database engine.
     * 
     * @param dir
     *            Search database directory.
     * @param prefix
     *            File name prefix.
     * @param maxMemory
     *            Maximum of memory size.
     * @throws IOException
     *             Failed to open the suffix array.
     */
    SequenceDbEngine(final File dir, final String prefix, final int maxMemory) throws IOException {
        ArgumentChecker.throwIfNull(dir, prefix);
        ArgumentChecker.throwIfFalse(Ios.isNormalDirectory(dir),
                                     "File can not create. {0} is not a normal directory.",
                                     dir);
        ArgumentChecker.throwIfZeroOrLess(maxMemory);

        final int capMem;
        {
        	// maxMemoryにRuntime.getRuntime().maxMemory()の1/2以上を指定した場合に、エラーが出ないように最大値を制限する。
        	final long tmpMaxMem = Runtime.getRuntime().maxMemory() / 2;
        	capMem = (int) (maxMemory <= tmpMaxMem ? maxMemory : tmpMaxMem);
        }

        final int cacheLength = Math.max(capMem / 4, 1);
        final int maxIndexLength;
        final int maxElementLength;
        final int sortBlockLength;
        int blockSize = 0x100;
        // From 0x10000 bytes up, the capped memory is split by sixteenths. For capMem = 4194304
        // this gives maxIndexLength 262144, maxElementLength 1835008 and sortBlockLength 32768,
        // and blockSize stays 0x100.
        if (0x10000 <= capMem) {
            maxIndexLength = capMem / 4 / 4 * 1;
            maxElementLength = capMem / 4 / 4 * 7;
            sortBlockLength = maxIndexLength / 8;
            // blockSize grows so that elements fit in about 0x10000 blocks: at capMem =
            // 1073741824, maxElementLength is 469762048 and blockSize becomes 7168.
            if (0x10000 < maxElementLength / blockSize) {
                blockSize = maxElementLength / 0x10000;
            }
        } else {
            log.log(LogLevel.INFO,
                    "maxMemory is {0}, it is less than 0x10000, So the suffix array arguments are set to the default values.",
                    capMem);
            maxElementLength = 57344;
            maxIndexLength = 8192;
            sortBlockLength = 1024;
        }
        suffixArray_ = new IntSuffixArray(dir,
                                          prefix,
                                          cacheLength,
                                          maxElementLength,
                                          blockSize,
                                          maxIndexLength,
                                          sortBlockLength);
        rgtIdMap_ = new HashMap<Integer, Integer>(suffixArray_.size() / 210);
        setupRgtIdMap();
    }

    /**
     * Walks the suffixes in sorted order and records each one that starts with a live marker. It
     * stops at the first suffix that starts with -1 or with a stone, so it picks up only markers
     * sorted ahead of that point.
     */
    private void setupRgtIdMap() {
        final SequenceCodec codec = new SequenceCodec();
        for (int i = 0; i < suffixArray_.size(); i++) {
            final int index = suffixArray_.getSuffixIndex(i);
            final int value = suffixArray_.get(index);
            // -1 also has the top bit set, so it needs its own check: isStoneEncoded alone would
            // let deleted markers through.
            if (-1 == value || codec.isStoneEncoded(value)) {
                // RGT_IDのmarkerで始まらない最初のsuffixに来たのでbreakする。
                break;
            }
            rgtIdMap_.put(codec.decodeRgtId(value), index);
        }
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.io.Closeable#close()
     */
    @Override
    public void close() throws IOException {
        suffixArray_.close();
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

    void init() {
        suffixArray_.clear();
        rgtIdMap_.clear();
    }

    /**
     * Searches each filter's stone list twice, once as given and once with black and white
     * swapped, so a pattern matches whichever colour played it.
     */
    List<SequenceDbResult> find(final SequenceDbQuery query) throws RgtIdTerminationViolation {
        ArgumentChecker.throwIfNull(query);

        final Map<ReversibleFilter<SgfPoint>, List<Stone>> stones = query.getStones();
        final List<SequenceDbResult> ret = new ArrayList<SequenceDbResult>();
        for (final Map.Entry<ReversibleFilter<SgfPoint>, List<Stone>> entry : stones.entrySet()) {
            ret.addAll(findImpl(entry.getValue(), query, entry.getKey()));

            // 色を反転して処理する。
            final List<Stone> revStone = new ArrayList<Stone>();
            for (final Stone stone : entry.getValue()) {
                SgfId revSgfId = null;
                if (stone.sgfId_.equals(SgfId.BLACK)) {
                    revSgfId = SgfId.WHITE;
                } else if (stone.sgfId_.equals(SgfId.WHITE)) {
                    revSgfId = SgfId.BLACK;
                } else if (stone.sgfId_.equals(SgfId.ADD_BLACK)) {
                    revSgfId = SgfId.ADD_WHITE;
                } else if (stone.sgfId_.equals(SgfId.ADD_WHITE)) {
                    revSgfId = SgfId.ADD_BLACK;
                }
                revStone.add(new Stone(revSgfId, stone.sgfPoint_));
            }
            ret.addAll(findImpl(revStone, query, entry.getKey()));
        }
        return ret;
    }

    /**
     * Stones are encoded with the query's board size, which is part of each key, so only records
     * stored at that size can match.
     */
    List<SequenceDbResult> findImpl(final List<Stone> stones, final SequenceDbQuery query, final ReversibleFilter<SgfPoint> f) throws RgtIdTerminationViolation {
        final SequenceCodec codec = new SequenceCodec();
        final int[] stoneKeys = new int[stones.size()];
        for (int j = 0; j < stones.size(); j++) {
            final Stone stone = stones.get(j);
            stoneKeys[j] = codec.encode(stone.sgfId_, stone.sgfPoint_, query.getSize());
        }
        final int[] matchLoc = suffixArray_.search(stoneKeys);

        final List<SequenceDbResult> ret = new ArrayList<SequenceDbResult>();
        for (final int loc : matchLoc) {
            SgfPoint nextStone = null;
            int rgtId = 1;
            int i = loc;
            int value = suffixArray_.get(i);
            // Scans forward to the record's marker. The stone right after the matched run, where i
            // - loc equals the key count, is mapped back through the filter as the next move;
            // nextStone stays null if the match ends the record.
            while (true) {
                i++;
                if (suffixArray_.size() <= i) {
                    throw new RgtIdTerminationViolation();
                }
                value = suffixArray_.get(i);
                if (codec.isStoneEncoded(value)) {
                    if (i - loc == stoneKeys.length) {
                        nextStone = f.reverse(codec.decode(value));
                    }
                } else {
                    break;
                }
            }
            // A -1 marker means the record was deleted, so the match is dropped.
            if (-1 != value) {
                rgtId = codec.decodeRgtId(value);
            } else {
                continue;
            }

            // Walks back to the record's first stone to give a 1-based move number. Example: with
            // the previous marker at 4, stones at 5 and 6, and loc 6, firstMove becomes 5 and num
            // = 2.
            int firstMove = loc;
            value = suffixArray_.get(firstMove);
            while (0 < firstMove) {
                if (!codec.isStoneEncoded(value)) {
                    firstMove++;
                    break;
                }
                firstMove--;
                value = suffixArray_.get(firstMove);
            }
            final int num = loc - firstMove + 1;
            ret.add(new SequenceDbResult(rgtId, num, nextStone));
        }

        return ret;
    }

    boolean contains(final int rgtId) {
        return rgtIdMap_.containsKey(rgtId);
    }

    boolean upsert(final int rgtId, final SgfSize size, final List<Stone> stones) throws UniqueConstraintViolation {
        ArgumentChecker.throwIfOutOfBounds(rgtId, 1, Integer.MAX_VALUE);
        ArgumentChecker.throwIfNull(stones);

        final Integer key = rgtId;
        final Integer lastSeek = rgtIdMap_.get(key);

        final SequenceCodec codec = new SequenceCodec();
        if (null == lastSeek) {
            if (isCapacityOver(stones)) {
                return false;
            }
        } else {
            // Finds the existing record's first stone by walking back from just before its marker
            // to the previous marker or to the array start.
            int end = lastSeek.intValue() - 1;
            while (0 <= end) {
                if (!codec.isStoneEncoded(suffixArray_.get(end))) {
                    break;
                }
                end--;
            }
            end++;

            // With the same stone count the record is overwritten in place, so the marker, the map
            // entry and the free capacity stay unchanged.
            if (stones.size() == lastSeek.intValue() - end) {
                // 既存のエリアを書き換えする。
                final Iterator<Stone> iter = stones.iterator();
                for (int i = end; i < lastSeek.intValue(); i++) {
                    final Stone stone = iter.next();
                    suffixArray_.set(i, codec.encode(stone.sgfId_, stone.sgfPoint_, size));
                }
                return true;
            } else if (isCapacityOver(stones)) {
                // 新しい場所の容量がなく、かつ、今の場所は記録として不正確なので、さよならする。
                return false;
            } else {
                // delete元情報の削除。
                suffixArray_.set(lastSeek.intValue(), -1);
                // The old stones stay as dead space until vacuum, and the record is then appended
                // afresh below.
                rgtIdMap_.remove(key);
            }
        }

        // appendしてhashに追加
        for (final Stone stone : stones) {
            suffixArray_.add(codec.encode(stone.sgfId_, stone.sgfPoint_, size));
        }
        suffixArray_.add(codec.encodeRgtId(rgtId));
        rgtIdMap_.put(key, suffixArray_.size() - 1);

        return true;
    }

    /**
     * A record needs one slot per stone plus one for its marker. Example: with limit 100 and size
     * 95, 4 stones need 5 slots; 5 < 5 is false, so they fit.
     */
    private boolean isCapacityOver(final List<Stone> stones) {
        return suffixArray_.getLimitLength() - suffixArray_.size() < stones.size() + 1;
    }

    /**
     * Locates the marker by a one-element search rather than through rgtIdMap_. More than one hit
     * throws UniqueConstraintViolation, and a single hit only turns the marker into -1.
     */
    boolean delete(final int rgtId) throws UniqueConstraintViolation {
        ArgumentChecker.throwIfOutOfBounds(rgtId, 1, Integer.MAX_VALUE - 1);

        final SequenceCodec codec = new SequenceCodec();
        final int[] seekLog = suffixArray_.search(codec.encodeRgtId(rgtId));
        if (1 < seekLog.length) {
            throw new UniqueConstraintViolation();
        } else if (1 == seekLog.length) {
            // deleteは、実際には[UNUSED_RGT_ID]のmarkerを打つだけ。
            final int index = seekLog[0];
            suffixArray_.set(index, -1);
            rgtIdMap_.remove(rgtId);
            return true;
        } else {
            return false;
        }
    }

    /**
     * s marks where a droppable span begins, just after the last live marker, and start, when not
     * -1, lies just past the latest -1. At the next live marker, the elements from s up to start
     * are removed. Example: [a, M1, b, c, -1, d, M2] leaves [a, M1, d, M2], and end moves from 6
     * to 4.
     */
    int vacuum() {
        int ret = 0;
        int start = -1;
        int end = 0;
        int s = 0;
        final SequenceCodec codec = new SequenceCodec();
        while (end < suffixArray_.size()) {
            final int value = suffixArray_.get(end);
            if (codec.isStoneEncoded(value)) {
                // 手を処理する場合は、次の要素に進む。
                end++;
            } else if (-1 == value) {
                // 削除セパレータの場合も次に進むが、この直前までの処理を行う。
                end++;
                start = end;
                ret++;
            } else if (-1 == start) {
                // 削除待ちのない有効なRGT_IDの場合、次の区間の開始位置を記録する。
                end++;
                s = end;
            } else {
                // 消す場所をcolapseする
                suffixArray_.remove(s, start);
                end -= start - s - 1;
                s = end;
                start = -1;
            }
        }

        // Deleted records at the tail have no later live marker, so they are cut here.
        if (-1 != start) {
            suffixArray_.remove(s, start);
        }

        // Removal shifts positions, so the array is re-sorted and the marker positions are read
        // again.
        if (0 != ret) {
            suffixArray_.ensureSort();
            setupRgtIdMap();
        }
        return ret;
    }

    int size() {
        return suffixArray_.size();
    }

    int onMemorySize() {
        return suffixArray_.onMemorySize();
    }

    void flash() {
        suffixArray_.flash();
    }

    int getFreeCapacity() {
        return suffixArray_.getLimitLength() - suffixArray_.size();
    }

    void deleteFiles() throws IOException {
        close();
        suffixArray_.delete();
    }

    boolean ensureSort() {
        return suffixArray_.ensureSort();
    }
}
