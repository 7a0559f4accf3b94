package org.cynovik.sgf.parser;

import java.nio.charset.Charset;

/**
 * Thrown when the input cannot be decoded with the current character set.
 */
public class BadCharsetException extends java.lang.Exception
{
	private static final long serialVersionUID = 2470835382140594586L;
	private final Charset newCharset_;
	/**
	 * This form carries no suggested charset, so getNewCharset() returns null.
	 */
	public BadCharsetException(){
		newCharset_ = null; 	
	}
	public BadCharsetException(Charset newCharset){
		newCharset_ = newCharset;
	}
	public Charset getNewCharset(){
		return newCharset_;
	}
}
