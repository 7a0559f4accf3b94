/*
 * Decodes a ByteBuffer one char at a time, with the Charset chosen per root game tree, and counts
 * lines across CR, LF and CRLF. markRootGameTree records the byte position and line state and
 * restores the default decoder. setCharset swaps the decoder and rewinds to that recorded point,
 * so a caller can retry the same tree once per charset. The default decoder replaces malformed
 * input, while decoders from setCharset report it, so read() throws BadCharsetException only after
 * a charset switch. mark and reset save and restore position, line state and a pending low
 * surrogate for lookahead.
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
import org.cynovik.util.ArgumentChecker;

/**
 * ByteBufferからCharsetを切り替えながら1文字ずつ読み込むSgfParserReader。
 * Charsetはルートゲームツリー単位で切り替える。
 */
final class NioReader implements SgfParserReader {
    
    private final ByteBuffer byteBuffer_;
    private final Charset defaultCharset_;
    
    /** {@link #markRootGameTree()}以降に試したCharset */    
    private final Set<Charset> triedCharsets_;
    /** サブツリー単位でエンコーディングを変更するので、markRootGameTree()で記録した場所が基準になる */
    private int rgtStartPos_;
    /** 現在のルートゲームツリーの読み込みに用いるdecoder */
    private CharsetDecoder rgtDecoder_;
    /** markRootGameTree()で記録した行番号 */
    private int rgtStartLineNumber_;
    /** markRootGameTree()で記録したisLastCharacterCR_ */
    private boolean rgtStartIsLastCharacterCR_;
    
    /** decode()で用いる引数用 charBuffer_は再利用する */
    private final CharBuffer charBuffer_;
    /** サロゲートペアの下位を次のread()で返すために保持する。なければ-1 */
    private int pendingLowSurrogate_ = -1;
    /**
     * Copy of pendingLowSurrogate_ saved by mark so that reset cannot split a surrogate pair.
     */
    private int markedPendingLowSurrogate_ = -1;
    
    /** 1始まり */
    private int lineNumber_ = 1;
    /** CR単独の改行とCRLFを区別し、CRLFを1回だけカウントするために必要 */
    private boolean isLastCharacterCR_ = false;
    
    /**
     * Stays -1 until mark is first called.
     */
    private int  markedLineNubmer_ = -1;
    private boolean markedIsLastCharacterCR_;
    
    private static final Log log_s_ = LogFactory.getLog(NioReader.class);
    
    /**
     * :pre: byteBuffer_, defaultCharset_ != null
     */
    public NioReader(ByteBuffer byteBuffer, Charset defaultCharset) {
        ArgumentChecker.throwIfNull(byteBuffer, defaultCharset);
        // The read-only view has its own position, mark and limit, separate from the caller's
        // buffer; rewind starts decoding at byte 0 whatever the caller's position was.
        byteBuffer_ = byteBuffer.asReadOnlyBuffer();
        byteBuffer_.rewind();
        defaultCharset_ = defaultCharset;
        triedCharsets_ = new HashSet<Charset>(2);
        // A capacity of 2 holds one char or one surrogate pair.
        charBuffer_ = CharBuffer.allocate(2);
        // Records position 0 as the restart point, so setCharset works before any explicit
        // markRootGameTree call.
        markRootGameTree();
    }
    
    /**
     * inherited from {@link org.cynovik.sgf.parser.SgfParserReader}
     */
    public void markRootGameTree() {
        rgtStartPos_ = byteBuffer_.position();
        rgtStartLineNumber_ = lineNumber_;
        rgtStartIsLastCharacterCR_ = isLastCharacterCR_;
        triedCharsets_.clear();
        rgtDecoder_ = defaultCharset_.newDecoder();
        rgtDecoder_.onMalformedInput(CodingErrorAction.REPLACE);
        rgtDecoder_.onUnmappableCharacter(CodingErrorAction.REPLACE);
    }
    
    /**
     * Switches the decoder to newCharset and moves back to the start of
     * the current root game tree.
     * Returns false if newCharset has already been tried.
     * inherited from {@link org.cynovik.sgf.parser.SgfParserReader}
     */
    public boolean setCharset(Charset newCharset) {
        ArgumentChecker.throwIfNull(newCharset);

        // The set is cleared at each markRootGameTree, so a charset can be tried at most once per
        // tree; a false result tells the caller to stop cycling. The default charset is not
        // recorded here.
        if (triedCharsets_.contains(newCharset)) {
            return false;
        }
        logChasetChange(newCharset);
        rgtDecoder_ = newCharset.newDecoder();
        rgtDecoder_.onMalformedInput(CodingErrorAction.REPORT);
        rgtDecoder_.onUnmappableCharacter(CodingErrorAction.REPLACE);
        triedCharsets_.add(newCharset);
        
        // rewind also discards the buffer mark, so mark must be called again before reset. Line
        // and CR state return to the tree start, and a half-returned surrogate pair is dropped.
        byteBuffer_.rewind();
        byteBuffer_.position(rgtStartPos_);
        lineNumber_ = rgtStartLineNumber_;
        isLastCharacterCR_ = rgtStartIsLastCharacterCR_;
        pendingLowSurrogate_ = -1;
        
        return true;
    }
    private void logChasetChange(Charset newCharset) {
        if (!log_s_.isDebugEnabled()) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        if (rgtDecoder_ != null) {
            builder.append(rgtDecoder_.charset()).append("->");
        }
        builder.append(newCharset);
        log_s_.debug(builder.toString());
    }
    public Charset getCharset() {
        return rgtDecoder_.charset();
    }
    public Charset getDefaultCharset() {
        return defaultCharset_;
    }
    
    /**
     * read at this byteBuffer.position() and return char value of that.
     * In Nio decoder, buffer.position() goes forward if decoded successfully
     * inherited from {@link org.cynovik.sgf.parser.SgfParserReader}
     */
    public int read() throws BadCharsetException {
        // The second half of a surrogate pair is returned without decoding.
        if (pendingLowSurrogate_ >= 0) {
            char low = (char) pendingLowSurrogate_;
            pendingLowSurrogate_ = -1;
            countLineNumber(low);
            return low;
        }
        if (byteBuffer_.position() == byteBuffer_.limit()) {
            return -1;
        }

        int lastPos = byteBuffer_.position();
        charBuffer_.clear();
        // A limit of 1 makes the decoder emit at most one char and consume only the bytes for it.
        charBuffer_.limit(1);

        CoderResult cr = rgtDecoder_.decode(byteBuffer_, charBuffer_, false);
        // Overflow with nothing written means the next code point needs two chars, so the limit is
        // widened to take the whole pair.
        if (cr.isOverflow() && charBuffer_.position() == 0) {
            charBuffer_.limit(2);
            cr = rgtDecoder_.decode(byteBuffer_, charBuffer_, false);
        }
        else if (cr.isUnderflow() && charBuffer_.position() == 0) {
            // Underflow with nothing written means the remaining bytes form an incomplete
            // sequence. Passing endOfInput true makes the decoder treat them as malformed, and
            // reset readies the decoder for further calls.
            cr = rgtDecoder_.decode(byteBuffer_, charBuffer_, true);
            rgtDecoder_.reset();
        }
        // Progress is guaranteed: if the decoder consumed nothing, one byte is skipped, even when
        // a malformed result follows.
        if (lastPos == byteBuffer_.position()) {
            // デコードできなかったので1バイト読み飛ばす
            log_s_.info("Bad encoding: skip at line " + lineNumber_);
            byteBuffer_.position(lastPos + 1);
        }
        // 不正なバイト列なら例外で呼び出し側に知らせる
        if (cr.isMalformed()) {
            log_s_.info("Bad encoding: Malformed at line " + lineNumber_);
            throw new BadCharsetException();
        }
        char c = charBuffer_.get(0);
        if (charBuffer_.position() == 2) {
            // The low surrogate is held so the next read() returns it.
            pendingLowSurrogate_ = charBuffer_.get(1);
        }
        countLineNumber(c);
        return c;

    }

    /**
     * 位置と一緒に行番号も記録する
     */
    public void mark(int readAheadLimit) {
        // readAheadLimit is ignored; the ByteBuffer's own mark is used.
        byteBuffer_.mark();
        markedLineNubmer_ = lineNumber_;
        markedIsLastCharacterCR_ = isLastCharacterCR_;
        markedPendingLowSurrogate_ = pendingLowSurrogate_;
    }
    /**
     * mark(int)に対応してlineNumber_も戻す
     */
    public void reset() {
        byteBuffer_.reset();
        lineNumber_ = markedLineNubmer_;
        isLastCharacterCR_ = markedIsLastCharacterCR_;
        pendingLowSurrogate_ = markedPendingLowSurrogate_;
    }
    
    public int getLineNumber() {
        return lineNumber_;
    }
    
    /**
     * ソースファイルを読み取る行番号を数える
     * 新しい行番号は次の文字が来たときに意味を持つ
     * @param character 読んだ文字
     */
    private void countLineNumber(int character) {
        if (character == 0x000D) {
            if (isLastCharacterCR_) {
                ++ lineNumber_;
            }
            else {
                isLastCharacterCR_ = true;
            }
        }
        else if (character == 0x000A) {
            ++ lineNumber_;
            isLastCharacterCR_ = false;
        }
        else {
            if (isLastCharacterCR_) {
                ++ lineNumber_;
            }
            isLastCharacterCR_ = false;
        }
    }
}
