/*
 * Stores a growable array of ints in a file, 4 bytes per element, and reads and writes it through
 * a small LRU cache of heap buffers. Each buffer covers a fixed-size block of consecutive
 * elements. An access maps its index to a block and loads that block on demand. Edited blocks are
 * written back when evicted, on flash() and on close(). Sorting heap-sorts each block in parallel,
 * then merges runs of doubling size back and forth between this file and a temporary file with the
 * same layout. The file stays under an exclusive lock from construction until close.
 */
package org.cynovik.io;

import java.io.Closeable;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.IntComparator;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.util.StopWatch;
import org.cynovik.util.Units;

public class FileMappedIntArray implements Closeable {
	private static final Log log_s_ = LogFactory.getLog(FileMappedIntArray.class);
	private static final String TEMP_FILE_PREFIX = "org_cynovik_lang_io_IntFileMapList";
	private static final String TEMP_FILE_POSTFIX = ".mia";
	/**
	 * Matches names that File.createTempFile produces from the prefix and suffix used by sort,
	 * with digits in between.
	 */
	private static final Pattern TEMP_PATTERN = Pattern.compile(TEMP_FILE_PREFIX + "\\d+\\.mia");
	
	static {
		// At class load, deletes sort work files left in the temp directory by earlier runs; a
		// failed delete is only logged.
		String tmpDirPath = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
		for(final File file : new File(tmpDirPath).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return TEMP_PATTERN.matcher(name).matches();
			}
		})) {
			final String result = file.delete() ? "OK" : "Failure";
			log_s_.log(LogLevel.DEBUG, "Try to delete {0} ...{1}", file, result); //$NON-NLS-1$
		}
	}
	
	private final File mapFile_;
	private final RandomAccessFile raf_;
	private final FileChannel fc_;
	/**
	 * Counts ints, not bytes; the file may hold fewer bytes until edited windows are written back.
	 */
	private long arrayLength_;

	/**
	 * Number of ints per cached window, also the block size used by the first sort phase.
	 */
	private int windowSize_;
	/**
	 * Capacity of the window cache; beyond it, the least recently used window is written back and
	 * dropped.
	 */
	private transient int numOfWindows_;
	private int numOfHeapSortThread_;
	private int numOfMergeSortThread_;

	private final AccessWindowMap accessWindowMap_;

	public FileMappedIntArray(File mapFile) throws IOException {
		// The default window is 4 × 128 × 1024 = 524288 ints, a 2 MiB buffer each, with four
		// windows cached.
		this(mapFile, 4 * 128 * 1024, 4);
	}
	
	public FileMappedIntArray(File mapFile, int windowSize, int numOfWindows) throws IOException {
		ArgumentChecker.throwIfNull(mapFile);
		ArgumentChecker.throwIfOutOfBounds(windowSize, 1, Integer.MAX_VALUE);
		ArgumentChecker.throwIfOutOfBounds(numOfWindows, 2, 65536);
		windowSize_ = windowSize;
		// Must be set before the thread caps and the window map are created, since both read it.
		numOfWindows_ = numOfWindows;
		numOfHeapSortThread_ = calcThreadOfUpperLimitInHeapSort(); 
		numOfMergeSortThread_ = calcThreadOfUpperLimitInMergeSort(); 
		accessWindowMap_ = new AccessWindowMap();
		
		mapFile_ = mapFile;
		raf_ = new RandomAccessFile(mapFile_, "rw"); //$NON-NLS-1$
		fc_ = raf_.getChannel();
		boolean locked = false;
		// tryLock returns null when another program holds the lock; the finally also closes the
		// file if tryLock throws, so on either failure the handle is released before the exception
		// leaves the constructor.
		try {
			locked = fc_.tryLock() != null;
		} finally {
			if(!locked) Ios.closeQuietly(this);
		}
		if(!locked) {
			throw new IOException("Can't get file lock");
		}
		// Integer division, so 1 to 3 trailing bytes beyond a multiple of 4 are not counted as an
		// element.
		arrayLength_ = fc_.size() / 4L;
	}
	
	/**
	 * Caps heap-sort threads at the cache size so the blocks sorted at once can all stay cached; 4
	 * windows on 8 processors gives min(4, 9) = 4.
	 */
	private int calcThreadOfUpperLimitInHeapSort() {
		return Math.min(numOfWindows_, Runtime.getRuntime().availableProcessors() + 1);
	}

	/**
	 * Half the window count, at least 1, capped at processors + 1; 4 windows on 8 processors gives
	 * min(2, 9) = 2.
	 */
	private int calcThreadOfUpperLimitInMergeSort() {
		return Math.min(Math.max(numOfWindows_ / 2, 1), Runtime.getRuntime().availableProcessors() + 1);
	}

	public File getMapFile() {
		return mapFile_;
	}

	public void setWindowSize(int windowSize) {
		ArgumentChecker.throwIfOutOfBounds(windowSize, 1, Integer.MAX_VALUE);
		// Cached windows are laid out by the old size, so they are written back and dropped before
		// the size changes.
		flash();
		this.windowSize_ = windowSize;
	}
	
	public int getWindowSize() {
		return windowSize_;
	}

	public void setNumOfWindows(int numOfWindows) {
		ArgumentChecker.throwIfOutOfBounds(numOfWindows, 2, 65536);
		flash();
		this.numOfWindows_ = numOfWindows;
	}
	
	public int getNumOfWindows() {
		return numOfWindows_;
	}
	
	public int getNumOfHeapSortThread() {
		return numOfHeapSortThread_;
	}
	
	public void setNumOfHeapSortThread(int numOfHeapSortThread_) {
		ArgumentChecker.throwIfZeroOrLess(numOfHeapSortThread_);
		// The requested count is clamped to the cap derived from the window count at the time of
		// this call.
		this.numOfHeapSortThread_ = Math.min(numOfHeapSortThread_, calcThreadOfUpperLimitInHeapSort());
	}

	public int getNumOfMergeSortThread() {
		return numOfMergeSortThread_;
	}
	
	public void setNumOfMergeSortThread(int numOfMergeSortThread_) {
		ArgumentChecker.throwIfZeroOrLess(numOfMergeSortThread_);
		this.numOfMergeSortThread_ = Math.min(numOfMergeSortThread_, calcThreadOfUpperLimitInMergeSort());
	}

	@Override
	public void close() throws IOException {
		// A second close is a no-op once the channel is closed.
		if(!fc_.isOpen()) return;
		IOException failure = null;
		synchronized (this) {
			// Every window is tried even after a failure; only the first IOException is rethrown,
			// after the channel and file are closed.
			for(final AccessWindow w : accessWindowMap_.values()) {
				try {
					w.close();
				} catch (IOException e) {
					if(failure == null) failure = e;
				}
			}
		}
		Ios.closeQuietly(fc_, raf_);
		if(failure != null) throw failure;
	}

	public boolean isOpen() {
		return fc_.isOpen();
	}
	
	@Override
	protected void finalize() throws Throwable {
		try {
			// Fallback for instances that were not closed: logs a warning and closes, which writes
			// pending edits.
			if(fc_.isOpen()) {
				log_s_.log(LogLevel.WARN, "Client has not call close().");  //$NON-NLS-1$
				Ios.closeQuietly(this);
			}
		} finally {
			super.finalize();
		}
	}
	
	/**
	 * Writes each edited window back and empties the cache, so later reads come from the file; an
	 * IOException stops the loop and is rethrown unchecked with the cache left in place.
	 */
	public void flash() {
		synchronized (this) {
			try {
				for(final AccessWindow w : accessWindowMap_.values()) {
					w.close();
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			accessWindowMap_.clear();
		}
	}
	
	public void clear() {
		try {
			arrayLength_ = 0L;
			synchronized (this) {
				// Cached windows are dropped without being written back, because the file is
				// truncated to zero anyway.
				accessWindowMap_.clear();
			}
			fc_.truncate(0L);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Returns the cached window holding index, otherwise reads a new one; with windowSize_ 1000,
	 * index 2500 gives slot 2 and a window starting at element 2000. Adding a window may evict and
	 * write back the least recently used one.
	 */
	private AccessWindow findOrCreate(long index) {
		try {
			synchronized (this) {
				final Long slotKey = getSlotKey(index);
				final AccessWindow existOne = accessWindowMap_.get(slotKey);
				if(existOne != null) return existOne;
				final long startPosition = windowSize_ * slotKey; 
				final AccessWindow newOne = new AccessWindow(fc_, arrayLength_, startPosition, windowSize_);
				accessWindowMap_.put(slotKey, newOne);
				return newOne;
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	private Long getSlotKey(long index) {
		return index / windowSize_;
	}
	
	public long add(int i) {
		// Looks up the window for the next free index, arrayLength_, so the value lands in its
		// block; that window grows its limit by one. Returns the new size.
		final AccessWindow window = findOrCreate(arrayLength_);
		window.add(i);
		++arrayLength_;
		return arrayLength_;
	}
	
	public void remove(long startIndex, long endIndex) {
		ArgumentChecker.throwIfOutOfBounds(startIndex, 0, arrayLength_);
		ArgumentChecker.throwIfOutOfBounds(endIndex, startIndex, arrayLength_ + 1);
		
		// Every window at or after the start block is written back and dropped, because the shift
		// below changes those elements.
		final long startSlotKey = getSlotKey(startIndex);
		for(Iterator<Map.Entry<Long,AccessWindow>> i = accessWindowMap_.entrySet().iterator(); i.hasNext();) {
			final Map.Entry<Long,AccessWindow> entry = i.next();
			if(startSlotKey <= entry.getKey()) {
				Ios.closeQuietly(entry.getValue());
				i.remove();
			}
		}
		
		final long removedLength = endIndex - startIndex;
		try {
			// transferFrom reads the source channel from its current position, so positioning at
			// endIndex moves the tail down over the removed range; length 10 with [3,5) removed
			// copies elements 5..9 to 3..7 and truncates to 8 elements.
			fc_.position(endIndex * 4);
			fc_.transferFrom(fc_, startIndex * 4, (arrayLength_ - endIndex) * 4);
			fc_.truncate((arrayLength_ - removedLength) * 4);
			arrayLength_ -= removedLength;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void set(long index, int i) {
		throwIfOutOfBounds(index);
		findOrCreate(index).set(index, i);
	}
	
	public int get(long index) {
		throwIfOutOfBounds(index);
		return findOrCreate(index).get(index);
	}
	
	public IntBuffer loadAllData() {
		try {
			// Pending edits are written first so the file holds every value.
			flash();
			// The whole array must fit in one heap byte buffer indexed by int.
			final ByteBuffer buffer = ByteBuffer.allocate((int)size() * 4);
			// The int view is taken before the read moves the byte buffer's position, so it spans
			// the data from element 0.
			final IntBuffer shadow = buffer.asIntBuffer();
			fc_.read(buffer, 0);
			return shadow;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	private void throwIfOutOfBounds(long index) {
		if(index < 0 || arrayLength_ < index) {
			throw new IndexOutOfBoundsException("Bad index: " + index); //$NON-NLS-1$
		}
	}
	
	public long size() {
		return arrayLength_;
	}
	
	/**
	 * Counts ints, not bytes, currently held in cached windows.
	 */
	public long onMemorySize() {
		long r = 0;
		for(final AccessWindow w : accessWindowMap_.values()) {
			r += w.size();
		}
		return r;
	}

	/**
	 * Sorts in place by the comparator in two phases; an empty array returns at once.
	 */
	public void sort(IntComparator comparator) {
		if(arrayLength_ == 0) return;
		
		StopWatch stopWatch = new StopWatch();
		final ExecutorService exec = Executors.newFixedThreadPool(numOfHeapSortThread_);
		try {
			// Ceiling division: 2500 elements with windowSize_ 1000 gives 3 blocks, the last
			// holding 500.
			final long numOfAccessWindowInFile = arrayLength_ / windowSize_ + (arrayLength_ % windowSize_ == 0 ? 0 : 1);
			// Each block task counts down in finally, so await returns even if a task throws.
			final CountDownLatch latch = new CountDownLatch((int)numOfAccessWindowInFile);
			
			for(long i = 0L; i < numOfAccessWindowInFile; ++i) {
				final long position = i * windowSize_;
				exec.execute(new Runnable() {
					@Override
					public void run() {
						try {
							final StopWatch stopWatch = new StopWatch();
							// Loads the block through the shared cache, heap-sorts it and writes
							// it back at once.
							findOrCreate(position).heapSort(comparator);
							if(log_s_.isEnabled(LogLevel.TRACE)) { 
								log_s_.log(LogLevel.TRACE, stopWatch.stopSecond("Heap Sort END@", Units.formatByte(position))); //$NON-NLS-1$
							}
						} finally {
							latch.countDown();
						}
					}
				});
			}
			
			latch.await();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			exec.shutdown();
		}
		// Drops the sorted windows from the cache; the merge phase reads the file through its own
		// windows.
		flash();
		log_s_.log(LogLevel.DEBUG, stopWatch.stopSecond("Heap Sort END"));
		stopWatch.start();
		
		// Merge the sorted windows, swapping source and destination between this and a work file each pass
		FileMappedIntArray des = null;
		File sortWorkingFile = null;
		ExecutorService mergeExecutor = null;
		try {
			sortWorkingFile = File.createTempFile(TEMP_FILE_PREFIX, TEMP_FILE_POSTFIX);
			des = new FileMappedIntArray(sortWorkingFile, windowSize_, numOfWindows_);
			// Writing 4 zero bytes at the last element's offset extends the work file to its full
			// length, so merge windows can read and write any range of it.
			des.fc_.write(ByteBuffer.allocate(4), (arrayLength_ - 1) * 4);
			des.arrayLength_ = arrayLength_;
			FileMappedIntArray src = this;
			// Runs start as the sorted blocks of windowSize_ elements.
			int chunkSize = windowSize_;

			mergeExecutor = Executors.newFixedThreadPool(numOfMergeSortThread_);
			// Each pass merges neighbouring runs pairwise into des, then swaps the two files, so
			// src holds the latest pass. With 2500 elements and windowSize_ 1000, pass 1 merges
			// [0,1000) with [1000,2000) and copies [2000,2500). Pass 2 merges [0,2000) with
			// [2000,2500). Chunk 4000 then exceeds 2500 and the loop ends. Below windowSize_
			// elements no pass runs, since the single block is already sorted.
			while(chunkSize <= arrayLength_) {
				final long n = arrayLength_ / chunkSize + (arrayLength_ % chunkSize == 0 ? 0 : 1);
				// evenN drops an odd trailing run, which has no partner and is copied unchanged
				// below.
				final long evenN = n - n % 2;
				
				final CountDownLatch l = new CountDownLatch((int) (evenN / 2));
				for(long i = 0L; i < evenN; i += 2) {
					final IntComparator wrappedComparator = comparator;
					final MergeSorter mergeSorter = new MergeSorter(wrappedComparator,
							new SubIntArray(src, i * chunkSize, Math.min((i + 1) * chunkSize, arrayLength_)),
							new SubIntArray(src, (i + 1) * chunkSize, Math.min((i + 2) * chunkSize, arrayLength_)),
							new SubIntArray(des, i * chunkSize, Math.min((i + 2) * chunkSize, arrayLength_)),
							l
					);
					mergeExecutor.execute(mergeSorter);
				}
				try {
					l.await();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				
				// Merge tasks wrote through their own windows, so des's cached windows are written
				// back and dropped before anything reads des through its cache.
				des.flash();
				if(evenN != n) {
					for(long i = evenN * chunkSize ; i < arrayLength_; ++i) {
						des.set(i, src.get(i));
					}
					// Both caches are emptied so the next pass, with the roles swapped, reads from
					// the file.
					des.flash();
					src.flash();
				}

				chunkSize *= 2;
				
				final FileMappedIntArray buff = des;
				des = src;
				src = buff;
				log_s_.log(LogLevel.DEBUG, stopWatch.stopSecond("Merge Sort END@", Units.formatByte(chunkSize))); //$NON-NLS-1$
				stopWatch.start();
			}
			mergeExecutor.shutdown();
			
			// After the final swap src holds the result; if that is the work file, it is copied
			// back element by element. des is then pointed at the work file so that the finally
			// block closes it rather than this.
			if(des == this) {
				for(long i = 0; i < arrayLength_ ; ++i) {
					set(i, src.get(i));
				}
				des = src;
			}
			flash();
			log_s_.log(LogLevel.DEBUG, stopWatch.stopSecond("Sort END"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			if(mergeExecutor != null) mergeExecutor.shutdown();
			Ios.closeQuietly(des);
			// The work file is deleted whether the sort succeeded or threw.
			if(sortWorkingFile != null) sortWorkingFile.delete();
		}
	}
	
	/**
	 * Merges two adjacent sorted ranges of src into the matching range of des. Taking from the
	 * first range when compare returns <= 0 keeps equal values in their original order. Both
	 * source ranges must be non-empty, because the first element of each is read before the loop;
	 * sort pairs only ranges that exist.
	 */
	private static class MergeSorter implements Runnable {
		private final IntComparator intComparator_;
		private final SubIntArray src1_;
		private final SubIntArray src2_;
		private final SubIntArray des_;
		private final CountDownLatch latch_;
		
		MergeSorter(IntComparator intComparator, SubIntArray src1,
				SubIntArray src2, SubIntArray des, CountDownLatch latch) {
			intComparator_ = intComparator;
			src1_ = src1;
			src2_ = src2;
			des_ = des;
			latch_ = latch;
			
			assert src1_.length() + src2_.length() == des_.length(); 
		}

		@Override
		public void run() {
			try {
				StopWatch stopWatch = new StopWatch();
				long i = 0L, j = 0L, k = 0L;
				int d1 = src1_.get(i), d2 = src2_.get(j);
				while(k < des_.length()) {
					if(intComparator_.compare(d1, d2) <= 0) {
						des_.set(k, d1);
						++k;
						++i;
						if(i != src1_.length()) {
							d1 = src1_.get(i);
							continue;
						}
						// Once the first range is exhausted, the rest of the second is copied in
						// order; the else branch mirrors this.
						while(k < des_.length()) {
							des_.set(k, d2);
							++k;
							++j;
							if(j != src2_.length_) {
								d2 = src2_.get(j);
								continue;
							}
						}
					} else {
						des_.set(k, d2);
						++k;
						++j;
						if(j != src2_.length()) {
							d2 = src2_.get(j);
							continue;
						}
						while(k < des_.length()) {
							des_.set(k, d1);
							++k;
							++i;
							if(i != src1_.length_) {
								d1 = src1_.get(i);
								continue;
							}
						}
					}
				}
				if(log_s_.isEnabled(LogLevel.TRACE)) {
					log_s_.log(LogLevel.TRACE, stopWatch.stopSecond("Merge Sort END@", Units.formatByte(des_.start_), "-", Units.formatByte(des_.end_)));
				}
			} finally {
				// Closing writes the des window back; counting down in finally lets sort's await
				// return even if the merge throws.
				Ios.closeQuietly(src1_, src2_, des_);
				latch_.countDown();
			}
		}
	}
	
	/**
	 * A view of elements [start, end) of a base array with one private sliding window, kept apart
	 * from the base's shared cache so that merge tasks do not contend for it. length_ is an int,
	 * so a view spans at most Integer.MAX_VALUE elements.
	 */
	private static class SubIntArray implements Closeable {
		private final FileMappedIntArray baseArray_;
		private final long start_;
		private final long end_;
		private final int length_;
		private AccessWindow accessWindow_;
		
		SubIntArray(FileMappedIntArray baseArray, long start, long end) {
			baseArray_ = baseArray;
			start_ = start;
			end_ = end;
			length_ = (int)(end_ - start_);
			accessWindow_ = null;
		}

		@Override
		public void close() throws IOException {
			Ios.closeQuietly(accessWindow_);
		}
		
		long length() {
			return length_;
		}
		
		int get(long index) {
			checkPosition(index);
			return accessWindow_.get(start_ + index);
		}
		
		void set(long index, int value) {
			checkPosition(index);
			accessWindow_.set(start_ + index, value);
		}

		private void checkPosition(long index) {
			if(index < 0 || length_ <= index) throw new IndexOutOfBoundsException(String.valueOf(index));
			final long changedPosition = start_ + index;
			// A new window is loaded only when the position falls outside the current one; the old
			// one is written back first.
			if(accessWindow_ == null || !accessWindow_.contains(changedPosition)) {
				createAccessWindow(changedPosition);
			}
		}

		private void createAccessWindow(final long changedPosition) {
			try {
				Ios.closeQuietly(accessWindow_);
				// The window starts at the requested position and is clipped to the view's end; a
				// view starting at 2000 with length 500 and windowSize_ 1000 gets a 500-element
				// window, so its writes stay inside the range this task merges.
				accessWindow_ = new AccessWindow(baseArray_.fc_, baseArray_.arrayLength_, changedPosition,
						Math.min((int)(length_ - (changedPosition - start_)), baseArray_.windowSize_));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}
	
	/**
	 * The true flag makes the map access-ordered, so iteration runs from least to most recently
	 * used.
	 */
	private class AccessWindowMap extends LinkedHashMap<Long, AccessWindow> {
		private static final long serialVersionUID = 1958183774704289950L;

		public AccessWindowMap() {
			super(numOfWindows_, 0.75f, true);
		}
		@Override
		protected boolean removeEldestEntry(Map.Entry<Long, AccessWindow> eldest) {
			// Evicts only once the map holds more than numOfWindows_ windows, and writes the
			// evicted one back first.
			if(size() <= numOfWindows_) return false;
			try {
				eldest.getValue().close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			return true;
		}
	}
	
	/**
	 * A heap copy of windowLength_ ints starting at element startPosition_; the limit marks how
	 * many of them belong to the array.
	 */
	private static class AccessWindow implements Closeable {
		private final FileChannel fileChannel_;
		private final long startPosition_;
		private final int windowLength_;
		private final ByteBuffer byteBuffer_;
		private final IntBuffer window_;
		private boolean isEdited_;
		
		AccessWindow(FileChannel fileChannel, long arrayLength, long startPosition, int windowLength) throws IOException {
			ArgumentChecker.throwIfNull(fileChannel);
			ArgumentChecker.throwIfZeroOrLess(windowLength);
			ArgumentChecker.throwIfNegative(startPosition);
			fileChannel_ = fileChannel;
			startPosition_ = startPosition;
			windowLength_ = windowLength;
			byteBuffer_ = ByteBuffer.allocate(windowLength_ * 4);
			window_ = byteBuffer_.asIntBuffer();
			// Positions are element indexes, so byte offsets are 4 times larger; a read past the
			// end of the file leaves zeros.
			fileChannel_.read(byteBuffer_, startPosition_ * 4); 
			// For the block at the array's end, the limit is cut to the elements that exist;
			// arrayLength 2500, start 2000 and length 1000 give limit 500.
			if(arrayLength < startPosition_ + windowLength_) {
				window_.limit((int)(arrayLength - startPosition_));
			}
		}

		@Override
		public synchronized void close() throws IOException {
			// Unedited windows are skipped, and only the first limit ints are written.
			if(!isEdited_) return;
			byteBuffer_.position(0);
			byteBuffer_.limit(window_.limit() * 4);
			fileChannel_.write(byteBuffer_, startPosition_ * 4);
			isEdited_ = false;
		}

		/**
		 * Needs spare capacity beyond the limit; add reaches here only for an index inside this
		 * block.
		 */
		synchronized void add(int i) {
			final int newIndex = window_.limit();
			window_.limit(newIndex + 1);
			window_.put(newIndex, i);
			isEdited_ = true;
		}
		
		synchronized int get(final long index) {
			// Converts the array index to a window offset; the IntBuffer limit enforces the
			// bounds.
			return window_.get((int) (index - startPosition_)); 
		}
		
		synchronized void set(long index, int i) {
			window_.put((int) (index - startPosition_), i);
			isEdited_ = true;
		}
		
		/**
		 * Tests against the full capacity, not the limit.
		 */
		synchronized boolean contains(long position) {
			return startPosition_ <= position &&  position < startPosition_ + windowLength_;
		}
		
		synchronized int size() {
			return window_.limit();
		}

		/**
		 * Builds a max-heap under the comparator, then repeatedly swaps the root to the end and
		 * restores the heap over the shorter prefix, leaving the elements up to the limit in
		 * ascending order; the result is written back at once.
		 */
		synchronized void heapSort(IntComparator comparator) {
			isEdited_ = true;
			int limit = window_.limit();
			buildheap(limit, comparator);
			while(1<limit) {
				--limit;
				exchange(0, limit);
				downheap(0, limit, comparator);
			}
			try {
				close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}

		private void buildheap(int limit, IntComparator comparator) {
			// Starts at the last node that has a child; limit 5 starts at index 1, then 0.
			for(int i=limit/2-1;0<=i;--i) {
				downheap(i, limit, comparator);
			}
		}
		
		private void downheap(int i,int limit, IntComparator comparator) {
			// Moves the node down toward its larger child until no child compares greater than it.
			for(int parentIndex=2*i+1;parentIndex<limit;parentIndex=2*i+1){
				if (parentIndex + 1 < limit && comparator.compare(window_.get(parentIndex), window_.get(parentIndex + 1)) < 0) {
					++parentIndex;
				}
				if (comparator.compare(window_.get(parentIndex), window_.get(i)) <= 0) {
					return;
				}
				exchange(i, parentIndex);
				i = parentIndex;
			}
		}
		
		private void exchange (int i, int parentIndex) {
			int temp = window_.get(i);
			window_.put(i, window_.get(parentIndex));
			window_.put(parentIndex, temp);
		}
	}
}
