/*
 * Adapts an already decoded Reader to the parser's reader interface, counting lines through a
 * LineNumberReader. The charset is fixed at construction, so setCharset always refuses and
 * markRootGameTree does nothing.
 */
package org.cynovik.sgf.parser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.nio.charset.Charset;

/**
 * 既に文字に復号されたReaderから一文字ずつ読みます。
 * 文字コードは変えられないので、CAプロパティによる読み直しは起きません。
 */
final class IoReader implements SgfParserReader {

	private final LineNumberReader reader_;
	private final Charset charset_;

	IoReader(Reader reader) {
		reader_ = new LineNumberReader(reader);
		// The charset comes from an InputStreamReader's encoding; for any other Reader the
		// platform default is reported.
		charset_ = reader instanceof InputStreamReader
			? Charset.forName(((InputStreamReader)reader).getEncoding())
			: Charset.defaultCharset();
	}

	public void markRootGameTree() {
	}

	public boolean setCharset(Charset charset) {
		return false;
	}

	public int read() throws IOException {
		return reader_.read();
	}

	public void mark(int readAheadLimit) throws IOException {
		reader_.mark(readAheadLimit);
	}

	public void reset() throws IOException {
		reader_.reset();
	}

	public int getLineNumber() {
		// LineNumberReader counts from 0, so 1 is added to give a one-based line.
		return reader_.getLineNumber() + 1;
	}

	public Charset getCharset() {
		return charset_;
	}

	public Charset getDefaultCharset() {
		return charset_;
	}
}
