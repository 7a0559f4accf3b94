/*
 * Character source for SgfParserCore, read one char at a time with -1 at the end. setCharset
 * reports a change, which the core turns into a reparse.
 */
package org.cynovik.sgf.parser;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * SgfParserCoreがIO処理を行う際の抽象的なインターフェイスです。
 *
 * @see SgfParserCore
 */
interface SgfParserReader {

	void markRootGameTree();

	boolean setCharset(Charset charset);

	int read() throws IOException, BadCharsetException;

	void mark(int readAheadLimit) throws IOException;

	void reset() throws IOException;

	int getLineNumber();

	Charset getCharset();

	Charset getDefaultCharset();

}
