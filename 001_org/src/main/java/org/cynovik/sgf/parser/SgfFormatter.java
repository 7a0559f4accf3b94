package org.cynovik.sgf.parser;

import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Sgfs;
import org.cynovik.sgf.Value;
import org.cynovik.sgf.type.SgfCharset;
import org.cynovik.lang.ArgumentChecker;

/**
 * Format Collection object to SGF.
 */
public class SgfFormatter
{
	private static final Log log_s_ = LogFactory.getLog(SgfFormatter.class);
	
	private static final Message SP_DEFAULT_ENCODE_CHARSET =
		new Message(SgfFormatter.class, "spDefaultEncodeCharset");
	
	/** Default encode character set */
	public static final Charset DEFAULT_ENCODE_CHARSET;
	static{
		// The charset name comes from a message resource. It falls back to the platform default if
		// the name is unknown or the charset can only decode.
		Charset c = null;
		try{
			c = Charset.forName(SP_DEFAULT_ENCODE_CHARSET.get());
			// Formatting must encode, so decode-only charsets are rejected.
			if(!c.canEncode()){
				c = Charset.defaultCharset();
				log_s_.warn("Bad argument, needs encodable charset:"
						+ SP_DEFAULT_ENCODE_CHARSET.get()
						+ ". Use default charset"
						+ c.displayName());
			}
		}catch (IllegalArgumentException e) {
			log_s_.warn("Unknown charset:" + SP_DEFAULT_ENCODE_CHARSET.get());
			c = Charset.defaultCharset();
		}
		DEFAULT_ENCODE_CHARSET = c;
	}
	
	/** If true, property ids are written with getId() instead of getEntireId(). */
	private boolean writeRegularId_ = false;
	
	private StringWriter writer_;

	/**
	 * Format given Collection to a ByteBuffer.
	 * @param collection Collection instance.
	 * @return ByteBuffer. Returned ByteBuffer is ready for write to file channel. 
	 */
	public ByteBuffer format(final Collection collection){
		ArgumentChecker.throwIfNull(collection);
		final List<ByteBuffer> encodeds = new ArrayList<ByteBuffer>(collection.size());
		int allocateSize = 0;
		for(int i = 0; i < collection.size(); i++){
			// Each tree gets a fresh writer so it can be encoded in its own charset.
			writer_ = new StringWriter();
			final RootGameTree rgt = collection.get(i);
			// Empty trees are skipped and add no bytes.
			if(0 == rgt.getSequence().size()) continue;
			// Precedence is the tree's declared charset, then the charset it was actually read
			// with, then the platform default if that one cannot encode.
			SgfCharset charset = rgt.getSgfCharset();
			if(null == charset){
				charset = new SgfCharset(rgt.getActualCharset());
			}
			if(!charset.getCharset().canEncode()){
				charset = new SgfCharset(Charset.defaultCharset());
			}
			// This stores the chosen charset on the caller's tree before formatting.
			rgt.setCharset(charset);
			
			format(rgt);
			writer_.flush();
			final ByteBuffer encoded = charset.getCharset().encode(writer_.toString());
			// The encoded buffer starts at 0 and its limit is its byte count, so the sum is the
			// exact total size.
			allocateSize+= encoded.limit();
			encodeds.add(encoded);
		}
		final ByteBuffer buffer = ByteBuffer.allocate(allocateSize);
		for(final ByteBuffer encoded: encodeds){
			buffer.put(encoded);
		}
		// put() left the position at the end. Rewinding makes the whole buffer, up to limit equal
		// to allocateSize, ready to write.
		buffer.rewind();
		return buffer;
	}
	
	/**
	 * Format given Collection to String.
	 * @param collection Collection instance.
	 * @return String. Root game trees are concatinated. Not checked character set.
	 */
	public String formatAsString(final Collection collection){
		ArgumentChecker.throwIfNull(collection);
		// All trees share one writer here and no encoding is applied.
		writer_ = new StringWriter();
		for(int i = 0; i < collection.size(); i++){
			final RootGameTree rgt = collection.get(i);
			if(0 == rgt.getSequence().size()) continue;
			format(rgt);
		}
		writer_.flush();
		return writer_.toString();
	}
	
	/**
	 * Format GameTree instance.
	 * @param gameTree GameTree instance.
	 */
	private void format(final GameTree gameTree){
		// Children are written after the node sequence and inside the same parentheses, matching
		// SGF nesting.
		writer_.write(gameTree.getOpenUtr());
		writer_.write('(');
		final Node[] nodes = gameTree.getSequence().getNodes();
		for(int i = 0; i < nodes.length; i++){
			format(nodes[i]);
		}

		final GameTree[] children = gameTree.getChildren();
		for(int i = 0; i < children.length; i++){
			format(children[i]);
		}
		writer_.write(')');
		writer_.write(gameTree.getCloseUtr());
	}	
	
	private void format(final Node node){
		writer_.write(node.getOpenUtr());
		writer_.write(';');
		final Property[] props = node.getProperties();
		for(int i = 0; i < props.length; i++){
			format(props[i]);
		}
	}	
	
	private void format(final Property property){
		
		writer_.write(property.getOpenUtr());
		writer_.write(writeRegularId_? property.getId(): property.getEntireId());
		final Value[] values = property.getValues();
		/* InputFiles values use their own escaping. */
		if (property.sgfId().equals(SgfId.INPUT_FILES)) {
			for(int i = 0; i < values.length; i++){
				writer_.write(values[i].getOpenUtr());
				writer_.write('[');
				writer_.write(Sgfs.escapeIfForStore(values[i].getString()));
				writer_.write(']');
			}
		} else {
			for(int i = 0; i < values.length; i++){
				writer_.write(values[i].getOpenUtr());
				writer_.write('[');
				writer_.write(Sgfs.escapeForStore(values[i].getString()));
				writer_.write(']');
			}
		}
		writer_.write(property.getCloseUtr());
	}
}
