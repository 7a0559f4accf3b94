/*
 * Decodes a byte buffer into one character per read() call, so a parser can look at the input
 * character by character. It keeps the current line number as it reads. markRootGameTree() saves
 * the byte position and line state at the start of a root game tree and installs a lenient decoder
 * for the default charset. setCharset() later rewinds to that saved point and decodes again with a
 * stricter decoder. mark()/reset() save and restore the same state for short lookahead.
 */
package org.cynovik.sgf.parser;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CoderResult;
import java.nio.charset.CodingErrorAction;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.lang.ArgumentChecker;

/**
 * Reads characters one by one from a ByteBuffer, decoding with a switchable character set.
 */
final class NioReader implements SgfParserReader
{
	private static final Log log_s_ = LogFactory.getLog(NioReader.class);
	
	private final ByteBuffer byteBuffer_;
	private final Charset defaultCharset_;
	/**
	 * Charsets accepted by setCharset() since the last markRootGameTree(); each one is accepted
	 * once, so a caller that cycles through charsets cannot loop forever.
	 */
	private final Set<Charset> triedCharsets_;
	/**
	 * Byte position, line number and CR flag at the root game tree start, restored by
	 * setCharset().
	 */
	private int rgtStartPos_;
	private int rgtStartLineNumber_;
	private boolean rgtStartIsLastCharacterCR_;
	private CharsetDecoder rgtDecoder_;
	private final CharBuffer charBuffer_;
	private int nextlineNumber_ = 1;
	private boolean isLastCharacterCR_ = false;
	private int markedLineNubmer_ = -1;
	private boolean markedIsLastCharacterCR_;
	/**
	 * Holds the second char of a character that decodes to two chars.
	 */
	private boolean hasPendingChar_ = false;
	private char pendingChar_;
	private boolean markedHasPendingChar_;
	private char markedPendingChar_;
	
	public NioReader(final ByteBuffer buffer, final Charset defaultCharset){
		ArgumentChecker.throwIfNull(buffer, defaultCharset);

		// The read-only view has its own position, so reading never moves the caller's buffer; the
		// rewind starts reading at byte 0 wherever the caller left it.
		byteBuffer_ = buffer.asReadOnlyBuffer();
		byteBuffer_.rewind();
		
		defaultCharset_ = defaultCharset;
		triedCharsets_ = new HashSet<Charset>(2);

		// A one-char output buffer makes each decode call produce at most one character.
		charBuffer_ = CharBuffer.allocate(1);
		
		markRootGameTree();
	}
	
	/**
	 * {@inheritDoc}
	 */	
	public void markRootGameTree(){
		rgtStartPos_= byteBuffer_.position();
		rgtStartLineNumber_ = nextlineNumber_;
		rgtStartIsLastCharacterCR_ = isLastCharacterCR_;
		triedCharsets_.clear();
		rgtDecoder_ = defaultCharset_.newDecoder();
		// With REPLACE, bad bytes in the default charset never raise BadCharsetException; only
		// decoders installed by setCharset() report malformed input.
		rgtDecoder_.onMalformedInput(CodingErrorAction.REPLACE);
		rgtDecoder_.onUnmappableCharacter(CodingErrorAction.REPLACE);
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean setCharset(final Charset charset){
		ArgumentChecker.throwIfNull(charset);
		if(triedCharsets_.contains(charset)) return false;
		logChasetChange(charset);
		rgtDecoder_ = charset.newDecoder();
		rgtDecoder_.onMalformedInput(CodingErrorAction.REPORT);
		rgtDecoder_.onUnmappableCharacter(CodingErrorAction.REPLACE);
		triedCharsets_.add(charset);
		// rewind() discards any mark, so mark() must be called again before reset().
		byteBuffer_.rewind();
		byteBuffer_.position(rgtStartPos_);
		nextlineNumber_ = rgtStartLineNumber_;
		isLastCharacterCR_ = rgtStartIsLastCharacterCR_;
		// A pending char came from the old decoder and is dropped.
		hasPendingChar_ = false;
		return true;
	}
	private void logChasetChange(final Charset charset){
		if(!log_s_.isDebugEnabled()) return;
		final StringBuilder builder = new StringBuilder();
		if(null != rgtDecoder_) builder.append(rgtDecoder_.charset()).append("->");
		builder.append(charset);
		log_s_.debug(builder.toString());
	}
	/**
	 * {@inheritDoc}
	 */
	public Charset getCharset(){
		return rgtDecoder_.charset();
	}

	/**
	 * {@inheritDoc}
	 */
	public Charset getDefaultCharset(){
		return defaultCharset_;
	}

	/**
	 * {@inheritDoc}
	 */
	public int read() throws BadCharsetException{
		if(hasPendingChar_){
			hasPendingChar_ = false;
			countLineNumber(pendingChar_);
			return pendingChar_;
		}
		if(byteBuffer_.position() == byteBuffer_.limit()) return -1;
		final int startPosition = byteBuffer_.position();
		charBuffer_.clear();
		CoderResult result = rgtDecoder_.decode(byteBuffer_, charBuffer_, false);
		// No bytes consumed plus overflow means the next character needs two chars and cannot fit
		// in the one-char buffer.
		if(startPosition == byteBuffer_.position() && result.isOverflow()){
			// A character needing two chars is decoded whole; the second char is returned by the
			// next read().
			final CharBuffer pair = CharBuffer.allocate(2);
			result = rgtDecoder_.decode(byteBuffer_, pair, false);
			if(pair.position() == 2){
				charBuffer_.put(pair.get(0));
				pendingChar_ = pair.get(1);
				hasPendingChar_ = true;
			}
		}else if(startPosition == byteBuffer_.position() && result.isUnderflow()){
			// Trailing bytes that cannot complete a character are decoded as the end of input.
			result = rgtDecoder_.decode(byteBuffer_, charBuffer_, true);
			rgtDecoder_.reset();
		}
		// If nothing was consumed even after the retries above, one byte is skipped so that read()
		// still moves forward instead of stalling on the same bytes.
		if(startPosition == byteBuffer_.position()){
			log_s_.info("Bad encoding: skip at line "+nextlineNumber_);
			byteBuffer_.position(startPosition+1);
		}
		if(result.isMalformed()){
			log_s_.info("Bad encoding: Malformed at line "+nextlineNumber_);
			throw new BadCharsetException();
		}
		final char ch = charBuffer_.get(0);
		countLineNumber(ch);
		return ch;
	}
	/**
	 * {@inheritDoc}
	 */
	public void mark(final int readAheadLimit){
		byteBuffer_.mark();
		markedLineNubmer_ =nextlineNumber_;
		markedIsLastCharacterCR_ = isLastCharacterCR_;
		markedHasPendingChar_ = hasPendingChar_;
		markedPendingChar_ = pendingChar_;
	}

	/**
	 * {@inheritDoc}
	 */
	public void reset(){
		byteBuffer_.reset();
		nextlineNumber_ = markedLineNubmer_;
		isLastCharacterCR_ = markedIsLastCharacterCR_;
		hasPendingChar_ = markedHasPendingChar_;
		pendingChar_ = markedPendingChar_;
	}
	/**
	 * {@inheritDoc}
	 */
	public int getLineNumber(){
		return nextlineNumber_;
	}
	/**
	 * CR followed by LF counts as one break, and a lone CR counts when the next character arrives.
	 * For "a\rb" the count goes to 2 on 'b'. For "\r\r" it goes to 2 on the second CR and to 3 on
	 * the character after it.
	 */
	private void countLineNumber(final int character){
			if(character == '\r'){
				if(isLastCharacterCR_){
					nextlineNumber_++;
				} else {
					isLastCharacterCR_ = true;
				}
			}else if(character == '\n'){
				nextlineNumber_++;
				isLastCharacterCR_ = false;
			}else{
				if(isLastCharacterCR_){
					nextlineNumber_++;
				}
				isLastCharacterCR_ = false;
			}
	}
}
