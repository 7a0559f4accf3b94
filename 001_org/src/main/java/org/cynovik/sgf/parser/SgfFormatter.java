package org.cynovik.sgf.parser;

import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EnumSet;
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
import org.cynovik.sgf.ValueType;
import org.cynovik.sgf.type.SgfCharset;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.lang.Strings;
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
	
	/**
	 * Options that change the written text.
	 */
	public enum Option {
		/** Text outside the brackets inside a root game tree is not written. */
		REMOVE_UTR_IN_SGF,
		/** Text before and after each root game tree is not written. */
		REMOVE_UTR_BETWEEN_SGF,
		/** A line separator is written before each node. */
		ADD_NEW_LINE_BEFORE_NODE,
		/** A line separator is written before each root game tree but the first. */
		ADD_NEW_LINE_BEFORE_RGT,
		/** A pass is written as "tt" on boards up to 19x19. */
		USE_TT_PASS
	}
	
	/**
	 * How compressed point lists are written.
	 */
	public enum ComposeOption {
		/** Written as they are. */
		AS_IS,
		/** A compressed list such as "aa:bb" is written point by point. */
		EXPAND
	}
	
	/** If true, property ids are written with getId() instead of getEntireId(). */
	private boolean writeRegularId_ = false;
	
	private final EnumSet<Option> options_ = EnumSet.noneOf(Option.class);
	
	private ComposeOption composeOption_ = ComposeOption.AS_IS;
	
	/** Board size of the root game tree being written. */
	private SgfSize size_;
	
	private StringWriter writer_;
	
	/**
	 * @return a copy of the options
	 */
	public EnumSet<Option> getOptions(){
		return EnumSet.copyOf(options_);
	}
	
	public void setOptions(final EnumSet<Option> options){
		ArgumentChecker.throwIfNull(options);
		options_.clear();
		options_.addAll(options);
	}
	
	public void setComposeOption(final ComposeOption composeOption){
		ArgumentChecker.throwIfNull(composeOption);
		composeOption_ = composeOption;
	}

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
			// with (the default encode charset for a tree not read from a file), then the platform
			// default if that one cannot encode.
			SgfCharset charset = rgt.getSgfCharset();
			if(null == charset){
				charset = new SgfCharset(null != rgt.getActualCharset() ?
						rgt.getActualCharset() : DEFAULT_ENCODE_CHARSET);
			}
			if(!charset.getCharset().canEncode()){
				charset = new SgfCharset(Charset.defaultCharset());
			}
			// This stores the chosen charset on the caller's tree before formatting.
			rgt.setCharset(charset);
			
			format(rgt, !encodeds.isEmpty());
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
			format(rgt, 0 < writer_.getBuffer().length());
		}
		writer_.flush();
		return writer_.toString();
	}
	
	private void format(final RootGameTree rgt, final boolean isFollowing){
		size_ = rgt.getSize();
		if(isFollowing && options_.contains(Option.ADD_NEW_LINE_BEFORE_RGT)){
			writer_.write(Strings.LINE_SEPARATOR);
		}
		format(rgt, Option.REMOVE_UTR_BETWEEN_SGF);
	}
	
	private void writeUtr(final String utr, final Option removeOption){
		if(!options_.contains(removeOption)) writer_.write(utr);
	}
	
	/**
	 * Format GameTree instance.
	 * @param gameTree GameTree instance.
	 * @param removeOption the option that drops the text around this tree
	 */
	private void format(final GameTree gameTree, final Option removeOption){
		// Children are written after the node sequence and inside the same parentheses, matching
		// SGF nesting.
		writeUtr(gameTree.getOpenUtr(), removeOption);
		writer_.write('(');
		final Node[] nodes = gameTree.getSequence().getNodes();
		for(int i = 0; i < nodes.length; i++){
			format(nodes[i]);
		}

		final GameTree[] children = gameTree.getChildren();
		for(int i = 0; i < children.length; i++){
			format(children[i], Option.REMOVE_UTR_IN_SGF);
		}
		writer_.write(')');
		writeUtr(gameTree.getCloseUtr(), removeOption);
	}	
	
	private void format(final Node node){
		writeUtr(node.getOpenUtr(), Option.REMOVE_UTR_IN_SGF);
		if(options_.contains(Option.ADD_NEW_LINE_BEFORE_NODE)){
			writer_.write(Strings.LINE_SEPARATOR);
		}
		writer_.write(';');
		final Property[] props = node.getProperties();
		for(int i = 0; i < props.length; i++){
			format(props[i]);
		}
	}	
	
	private void format(final Property property){
		
		writeUtr(property.getOpenUtr(), Option.REMOVE_UTR_IN_SGF);
		writer_.write(writeRegularId_? property.getId(): property.getEntireId());
		final Value[] values = property.getValues();
		/* InputFiles values use their own escaping. */
		if (property.sgfId().equals(SgfId.INPUT_FILES)) {
			for(int i = 0; i < values.length; i++){
				writeUtr(values[i].getOpenUtr(), Option.REMOVE_UTR_IN_SGF);
				writer_.write('[');
				writer_.write(Sgfs.escapeIfForStore(values[i].getString()));
				writer_.write(']');
			}
		} else {
			final ValueType type = property.sgfId().valueType();
			for(int i = 0; i < values.length; i++){
				String value = values[i].getString();
				writeUtr(values[i].getOpenUtr(), Option.REMOVE_UTR_IN_SGF);
				if(composeOption_ == ComposeOption.EXPAND && value.indexOf(Sgfs.COMPOSE_SEPARATOR) != -1
						&& (type == ValueType.POINT || type == ValueType.CPOINT)){
					for(final SgfPoint point: SgfPoint.parse(size_, new String[]{value})){
						writer_.write('[' + point.getString() + ']');
					}
					continue;
				}
				if(type == ValueType.MOVE && value.length() == 0 && options_.contains(Option.USE_TT_PASS)
						&& size_.width() <= 19 && size_.height() <= 19){
					value = "tt";
				}
				writer_.write('[');
				writer_.write(Sgfs.escapeForStore(value));
				writer_.write(']');
			}
		}
		writeUtr(property.getCloseUtr(), Option.REMOVE_UTR_IN_SGF);
	}
}
