package org.cynovik.io;

import java.io.File;
import java.nio.ByteBuffer;

import org.apache.commons.io.FilenameUtils;
import org.cynovik.lang.ArgumentChecker;

/**
 * ファイルの状態を記録して比較する．
 */
public class FileSnapshot {

	/**
	 * Timestamp and length are captured now; later changes to the file are not reflected. A
	 * missing file records 0 for both.
	 */
	public FileSnapshot(final File file) {
		ArgumentChecker.throwIfNull(file);

		file_ = file;
		lastModified_ = file_.lastModified();
		length_ = file_.length();
	}

	/**
	 * @return the file
	 */
	public File file() {
		return file_;
	}

	/**
	 * @return the timestamp taken last modified
	 */
	public long lastModified() {
		return lastModified_;
	}

	/**
	 * @return the length
	 */
	public long length() {
		return length_;
	}

	/**
	 * @return 16 bytes that stand for the recorded state: the timestamp and the length, each as
	 * a big-endian long. Equal snapshots of one file give equal digests.
	 */
	public byte[] getDigest() {
		return ByteBuffer.allocate(16).putLong(lastModified_).putLong(length_).array();
	}
	
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || !obj.getClass().equals(getClass())) {
			return false;
		}
		final FileSnapshot target = (FileSnapshot) obj;
		// Paths compare by the system's case rules, so on Windows C:\A and c:\a are equal.
		return lastModified_ == target.lastModified_
		 && length_ == target.length_
		 && FilenameUtils.equalsOnSystem(file_.getAbsolutePath(), target.file_.getAbsolutePath());
	}

	@Override
	public int hashCode() {
		String str = file_.getAbsolutePath();
		// Upper-casing keeps hashCode consistent with equalsOnSystem, which ignores case on
		// Windows.
		if (File.separatorChar == '\\') { // Windows
			str = str.toUpperCase();
		}
		// The long sum is cut to its low 32 bits by the cast.
		return (int) (str.hashCode() * 1009 + lastModified_ * 1013L + length_ * 1019L);
	}

	private final File file_;
	private final long lastModified_;
	private final long length_;
}
