package org.cynovik.io;

import java.io.Closeable;
import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.io.FilenameUtils;
import org.cynovik.ml.Message;
import org.cynovik.lang.ArgumentChecker;

/**
 * These methods are hybrid FileUtils and FilenameUtils.
 */
public class Ios {
	public static final char EXTENSION_SEPARATOR = '.';

	/**
	 * Accepts the files that {@link #isNormalDirectory(File)} accepts.
	 */
	public static final FileFilter NORMAL_DIRECTORY_FILTER = new FileFilter() {
		public boolean accept(final File pathname) {
			return isNormalDirectory(pathname);
		}
	};

	protected Ios() {
	}

	/**
	 * @param basePathName
	 * @param targetPathName
	 * @return Relative path from basePathName toward targetPathName.
	 * Includes a filename of XXX in target.
	 * Prefix must be match. (Return null if not match)
	 */
	public static String calcRelativePath(final String basePathName, final String targetPathName) {
		// Example on a '/' system: base "/a/b/c" and target "/a/d/e.txt" give "../../d/e.txt".
		// Segments compare case-sensitively, and the target's name is appended last.
		ArgumentChecker.throwIfNull(basePathName, targetPathName);

		final String basePath = FilenameUtils.separatorsToSystem(basePathName);
		String basePathSep = basePath;
		// An empty basePathName throws StringIndexOutOfBoundsException here. The base is always
		// treated as a directory, even when it names a file.
		if (basePathSep.charAt(basePathSep.length() - 1) != File.separatorChar) {
			// ensure that path ends as a path
			basePathSep += File.separator;
		}
		final String targetPath = FilenameUtils.separatorsToSystem(targetPathName);
		
		// match disk name or root element
        if (!FilenameUtils.getPrefix(basePathSep).equals(FilenameUtils.getPrefix(targetPath))) {
        	// Different roots, such as C:\ and D:\, have no relative path.
        	return null;
        }

		Queue<String> basePathQueue = divide(FilenameUtils.getPath(basePathSep));
		Queue<String> targetPathQueue = divide(FilenameUtils.getPath(targetPath));

		// remove the elements that do not change in the both path.
		while (!basePathQueue.isEmpty() && !targetPathQueue.isEmpty()) {
			if (basePathQueue.peek().equals(targetPathQueue.peek())) {
				basePathQueue.poll();
				targetPathQueue.poll();
			} else {
				break;
			}
		}

		StringBuilder result = new StringBuilder();

		// for move basePathQueue to targetPathQueue
		while (basePathQueue.poll() != null) { 
			// One step up for each base segment left after the shared ones.
			result.append("..").append(File.separatorChar);
		}
		
		// for move targetPathQueue to targetPathName
		for (String name : targetPathQueue) {
			result.append(name).append(File.separatorChar);
		}

		// ensure that relative file ends with separator
		if (result.length() != 0) {
			final char resultLast = result.charAt(result.length() - 1);
			if (resultLast != File.separatorChar) {
				result.append(File.separator);
			}
		}

		result.append(FilenameUtils.getName(targetPath));
		
		return result.toString();
	}

	/**
	 * Returns a common root as a parent path.
	 * This method doesn't care the below conditions.
	 * - isAbsolute()
	 * - isDirectory(), exists(), etc....
	 * @param pathname0
	 * @param pathname1
	 * @return Common root path. (or {@code null} when these prefixes are not match each other)
	 */
	public static String calcCommonRoot(final File pathname0, final File pathname1) {
		// Example: "/a/b/x" and "/a/c", neither existing, give "/a/". Only an existing directory
		// gets a trailing separator, so only then does its own last name count as a segment;
		// otherwise getPath drops it.
		final String pathAbsolute0 = getFullPath(pathname0);
		final String pathAbsolute1 = getFullPath(pathname1);

		final String path0 = FilenameUtils.getPrefix(pathAbsolute0);
		final String path1 = FilenameUtils.getPrefix(pathAbsolute1);
		if (!path0.equals(path1)) {
			return null;
		}

		Queue<String> queue0 = divide(FilenameUtils.getPath(pathAbsolute0.substring(path0.length())));
		Queue<String> queue1 = divide(FilenameUtils.getPath(pathAbsolute1.substring(path1.length())));

		final StringBuilder result = new StringBuilder(path0);
		// matching root queue0 toward queue1
		while (!queue0.isEmpty() && !queue1.isEmpty()) {
			if (queue0.peek().equals(queue1.peek())) {
				result.append(queue0.poll()).append(File.separator);
				queue1.poll();
			} else {
				break;
			}
		}
		return result.toString();
	}

	/**
	 * {@code parent} should be a parent or same prefix with {@code child}.{@code false} means :
	 * {@code child} is a parent, prefixes are not a same.
	 * {@code parent} must be absolute.
	 * This method doesn't care the below conditions.
	 * - isAbsolute()
	 * - isDirectory(), exists(), etc....
	 * @param parent a parent path.
	 * @param child a child path.
	 * @return A child path of parent is included in child.
	 */
	public static boolean isChild(final File parent, final File child) {
		// The trailing separator kept by getPath makes the test segment-wise: "/a/bc/f" is not a
		// child of directory "/a/b". A path counts as its own child.
		final String pathAbsoluteParent = getFullPath(parent);
		final String pathAbsoluteChild = getFullPath(child);

		final String prefixParent = FilenameUtils.getPrefix(pathAbsoluteParent);
		final String prefixChild = FilenameUtils.getPrefix(pathAbsoluteChild);
		if (!prefixParent.equals(prefixChild)) {
			return false;
		}

		final String parentPath = FilenameUtils.getPath(pathAbsoluteParent.substring(prefixParent.length()));
		final String childPath = FilenameUtils.getPath(pathAbsoluteChild.substring(prefixChild.length()));
		return childPath.startsWith(parentPath);
	}

	public static File getCurrentDirectory() {
		// The absolute form of "." ends in a "." element, so its parent is the working directory
		// itself.
		return new File(".").getAbsoluteFile().getParentFile().getAbsoluteFile();
	}

	/**
	 * Creates a temporary file.
	 * Created temporary file is determined the extension, and digits at suffix.
	 * Format of filename after creation, [name][{@code num}].[extension]
	 * (basename will be used in {@code fileHint}.
	 * @param fileHint Name and path of file to create temporary file. This does't need to exist actually.
	 * Directory of {@code fileHint} will be used as the directory for temporal.
	 * If "c:\temp\xxxxx.jpg" and 4 digits are given, "xxxxx0001.jpg", "xxxxx0002.jpg", ... are tried.
	 * @param minimumLengthNumSuffix Number of digits of the suffix.
	 * For example, 2 tries "xxxxx01.jpg" up to "xxxxx99.jpg".
	 * @return Created temporary file. The file was already created.
	 * The files that created by this method are deleted exit of JVM (deleteOnExit()).
	 * @throws IOException Couldn't create a temporary file.
	 */
	public static File createTemporaryFile(final File fileHint, final int minimumLengthNumSuffix) throws IOException {
		ArgumentChecker.throwIfNull(fileHint);
		if (minimumLengthNumSuffix <= 0) {
			throw new IllegalArgumentException();
		}

		final String path = fileHint.getAbsolutePath();
		final String parentPath = FilenameUtils.getFullPath(path);
		final String basename = FilenameUtils.getBaseName(path);
		final String extension = FilenameUtils.getExtension(path);

		// Example: 2 digits give pattern "00" and maxNum 100, so names 01 to 99 are tried in
		// order.
		int maxNum = 1;
		final StringBuilder pattern = new StringBuilder(minimumLengthNumSuffix);
		for (int i = 0; i < minimumLengthNumSuffix; ++i) {
			pattern.append('0');
			maxNum *= 10;
		}
		final DecimalFormat numFormat = new DecimalFormat(pattern.toString());

		for (int num = 1; num <= maxNum - 1; ++num) {
			final File tmpFile = new File(
					parentPath + File.separator + basename + numFormat.format(num) + EXTENSION_SEPARATOR + extension);
			if (!tmpFile.exists() && tmpFile.createNewFile()) { // false when the name is already taken, so the next name is tried.
				tmpFile.deleteOnExit();
				// Recorded so isTemporaryFile can recognise these files; entries are never
				// removed.
				synchronized (tempFiles_s_) {
					tempFiles_s_.add(tmpFile);
				}
				return tmpFile;
			}
		}
		// Reached only when every numbered name already exists.
		throw new IOException();
	}

	/**
	 * @param file checked file.
	 * @return {@code true} if file was created by {@link #createTemporaryFile(File, int)}.
	 * {@code false} otherwise.
	 */
	public static boolean isTemporaryFile(final File file) {
		// Matches by File.equals, so the same file reached through another path spelling gives
		// false.
		synchronized (tempFiles_s_) {
			return tempFiles_s_.contains(file);
		}
	}

	/**
	 * Closes each of {@code closeables} in order. {@code null} elements are skipped, and an
	 * IOException from one close is ignored and does not stop the others.
	 */
	public static void closeQuietly(final Closeable... closeables) {
		if (closeables == null) {
			return;
		}
		for (final Closeable closeable : closeables) {
			if (closeable == null) {
				continue;
			}
			try {
				closeable.close();
			} catch (final IOException e) {
				// quietly
			}
		}
	}

	/**
	 * @return {@code true} if {@code file} exists and is a normal file (see {@link File#isFile()}).
	 */
	public static boolean isNormalFile(final File file) {
		return file != null && file.isFile();
	}

	/**
	 * @return {@code true} if {@code file} exists and is a directory.
	 */
	public static boolean isNormalDirectory(final File file) {
		return file != null && file.isDirectory();
	}

	/**
	 * @return {@code true} if {@code file} is a normal directory that can be read.
	 */
	public static boolean isReadableDirectory(final File file) {
		return isNormalDirectory(file) && file.canRead();
	}

	public static final Message MSG_CANT_WRITE_TO_TMP_FILE =
			new Message(Ios.class, "mgsCantWriteToTmpFile");

	/**
	 * Returns a full path as an absolute.
	 * If {@code pathname} is existing and a directory, the separator is added at its end.
	 * @param pathname
	 * @return Full path as an absolute.
	 */
	private static String getFullPath(final File pathname) {
		String pathAbsolute = pathname.getAbsolutePath();
		// isDirectory reads the file system, so the result depends on what exists at call time.
		if (pathname.isDirectory() && pathAbsolute.charAt(pathAbsolute.length() - 1) != File.separatorChar) {
			pathAbsolute += File.separator;
		}
		return pathAbsolute;
	}

	private static Queue<String> divide(final String path) {
		// Empty tokens are skipped, so doubled or trailing separators give no empty segments.
		// Paths must already use system separators.
		final StringTokenizer tokenizer = new StringTokenizer(path, File.separator);
		final Queue<String> result = new LinkedList<String>();
		while (tokenizer.hasMoreTokens()) {
			result.add(tokenizer.nextToken());
		}
		return result;
	}

	private static final Set<File> tempFiles_s_ = new HashSet<>(1);
}
