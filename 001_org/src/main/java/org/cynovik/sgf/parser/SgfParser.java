/*
 * Turns SGF text from a string, a file or a reader into a Collection. Each parse call installs a
 * fresh SgfLog in the shared SgfParserCore and points the core at the new source. It then calls
 * parseCollection until that returns false. A warning is logged if the input ended early, and the
 * log is attached to the result. Because one core and its state are reused, calls on one instance
 * must not overlap.
 */
package org.cynovik.sgf.parser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.lang.ArgumentChecker;

/**
 * Parse SGF and create Collection object.
 */
public class SgfParser
{
	private static final Log log_s_ = LogFactory.getLog(SgfParser.class);
	
	private static final Message SP_DEFAULT_DECODE_CHARSET =
		new Message(SgfParser.class, "spDefaultDecodeCharset");
	
	/** Default decode character set */
	public static final Charset DEFAULT_DECODE_CHARSET;
	static{
		// The charset name comes from the message resource; an unknown or malformed name raises an
		// IllegalArgumentException subclass, and the platform default is used instead.
		Charset c = null;
		try{
			c = Charset.forName(SP_DEFAULT_DECODE_CHARSET.get());
		}catch (IllegalArgumentException e) {
			log_s_.warn("Unknown charset:" + SP_DEFAULT_DECODE_CHARSET.get());
			c = Charset.defaultCharset();
		}
		DEFAULT_DECODE_CHARSET = c;
	}
	private final static Message NT_INPUT_TERMINATED =
		new Message(SgfParser.class, "ntInputTerminated");

	/**
	 * Reused by every parse call; each call replaces its logger and input.
	 */
	private final SgfParserCore sgfParserBase_;
	private Charset defaultCharset_;
	
	public SgfParser(){
		sgfParserBase_ = new SgfParserCore();
		defaultCharset_ = DEFAULT_DECODE_CHARSET;
	}
	/**
	 * Set Default character set.
	 * @param charset Default character set used for decoding.
	 */
	public void setDefaultCharset(final Charset charset){
		ArgumentChecker.throwIfNull(charset);
		defaultCharset_ = charset;
	}
	/**
	 * Get Default character set.
	 * @return Charset instance
	 */
	public Charset getDefaultCharset(){
		return defaultCharset_;
	}

	/**
	 * Parse SGF
	 * @param reader SGF source
	 * @return Collection instance created from reader.
	 * @deprecated Use {@link #parse(String)} 
	 */
	@Deprecated
	public Collection parse(final Reader reader) throws SgfParserException{
		ArgumentChecker.throwIfNull(reader);
		sgfParserBase_.setParserLogger(new SgfLog());
		sgfParserBase_.setReader(reader);
		try{
			// Clears the flag left over from an earlier parse on this instance.
			sgfParserBase_.setInputTerminated(false);
			final Collection result = new Collection();
			while(sgfParserBase_.parseCollection(result));
			if(sgfParserBase_.isInputTerminated()){
				sgfParserBase_.writeWarningLog(NT_INPUT_TERMINATED, new Object());
			}
			result.setParserLog(sgfParserBase_.getParserLogger()); 
			return result;
		}catch(IOException e){
			throw new SgfParserException(e);
		}
	}
	/**
	 * Parse SGF
	 * @param input SGF source
	 * @return Collection instance created from input.
	 */
	public Collection parse(final String input) throws SgfParserException {
		return parse(input, defaultCharset_);
	}
	/**
	 * Parse SGF
	 * @param input SGF source
	 * @return Collection instance created from input.
	 */
	public Collection parse(final String input, final Charset defaultCharset) throws SgfParserException {
		ArgumentChecker.throwIfNull(input);
		sgfParserBase_.setParserLogger(new SgfLog());
		// For a charset that can only decode, the string is turned into bytes with the platform
		// default.
		final ByteBuffer src = defaultCharset.canEncode() ?
				defaultCharset.encode(input) : ByteBuffer.wrap(input.getBytes());
		return parseImpl(src, defaultCharset);
	}
	/**
	 * Parse SGF
	 * @param file SGF source
	 * @return Collection instance created from file.
	 */
	public Collection parse(final File file) throws SgfParserException {
		ArgumentChecker.throwIfNull(file);
		sgfParserBase_.setParserLogger(new SgfLog());
		return parseImpl(file);
	}
	private Collection parseImpl(final File file) 
		throws SgfParserException
	{
		FileInputStream fis = null;
		try{
			fis = new FileInputStream(file);
			final FileChannel fc = fis.getChannel();
			// A ByteBuffer is indexed by int, so a file over Integer.MAX_VALUE bytes is rejected
			// before allocation.
			if(Integer.MAX_VALUE < fc.size()){
				throw new SgfParserException("Can't open file because of large size.");
			}
			final ByteBuffer src = ByteBuffer.allocate((int)fc.size());
			fc.read(src); 
			final Collection result = parseImpl(src, defaultCharset_);
			// Records the source file on the result once parsing has succeeded.
			result.setFile(file);
			return result;
		}catch(final IOException ioe){
			throw new SgfParserException(ioe);
		}finally{
			IOUtils.closeQuietly(fis);
		}
	}
	private Collection parseImpl(final ByteBuffer buffer, final Charset defaultCharset) throws SgfParserException{
		ArgumentChecker.throwIfNull(buffer);
		sgfParserBase_.setByteBuffer(buffer, defaultCharset);
		try{
			sgfParserBase_.setInputTerminated(false);
			final Collection result = new Collection();
			while(sgfParserBase_.parseCollection(result));
			if(sgfParserBase_.isInputTerminated()){
				sgfParserBase_.writeWarningLog(NT_INPUT_TERMINATED, new Object());
			}
			result.setParserLog(sgfParserBase_.getParserLogger()); 
			return result;
		}catch(IOException e){
			throw new SgfParserException(e);
		}
	}
}
