/*
 * Checked exception for SGF parser failures. Its four constructors only pass a message and cause
 * to Exception and add no state of their own.
 */
package org.cynovik.sgf.parser;

/**
 * sgfの解釈に失敗したこと、もしくは読み込み中の出力ストリームで
 * エラーが発生したことを通知します。
 */
public class SgfParserException extends Exception {

	private static final long serialVersionUID = 1606698668654789635L;

	public SgfParserException() {
	}

	public SgfParserException(String message) {
		super(message);
	}

	public SgfParserException(Throwable cause) {
		super(cause);
	}

	public SgfParserException(String message, Throwable cause) {
		super(message, cause);
	}

}
