/*
 * Parses SGF text from an SgfParserReader into a Collection of RootGameTree, GameTree, Sequence,
 * Node, Property and Value objects, one root game tree per parseCollection call. The parser
 * descends recursively: parseGameTree calls parseSequence, which calls parseNode, which calls
 * parseProperty, which calls parseIdentifier and then parseValues. Between those levels, the
 * hasMore* methods look ahead one character using mark(1) and reset(). Text that falls between
 * tokens is kept as open and close utr strings on the objects it surrounds, and stray characters
 * are logged. A reader must be set before parsing. A charset property that changes the reader's
 * charset throws BadCharsetException, and parseCollection then runs the current root game tree
 * again.
 */
package org.cynovik.sgf.parser;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Strings;
import org.cynovik.ml.Message;
import org.cynovik.sgf.CardinalityType;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.Sequence;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Sgfs;
import org.cynovik.sgf.Value;
import org.cynovik.sgf.ValueType;
import org.cynovik.sgf.type.Label;
import org.cynovik.sgf.type.TypeParseException;
import org.cynovik.sgf.util.SgfArgumentChecker;

/**
 * SGFの解釈を行います。
 */
public class SgfParserCore {

	/**
	 * Sets a default logger and no options. reader_ stays null, so setByteBuffer or setReader must
	 * be called before any parse method.
	 */
	public SgfParserCore() {
		parserLogger_ = new SgfLog();
		options_ = EnumSet.noneOf(SgfParserOption.class);
	}

	// ========================================
	// log message
	// ========================================
	private static final Message NT_IGNORE_FILEHEAD =
		new Message(SgfParserCore.class, "ntIgnoreFilehead");
	private static final Message NT_IGNORE_INTER_TREE =
		new Message(SgfParserCore.class, "ntIgnoreInterTree");
	private static final Message NT_IGNORE_INTER_NODE =
		new Message(SgfParserCore.class, "ntIgnoreInterNode");
	private static final Message NT_IGNORE_INTER_VALUE =
		new Message(SgfParserCore.class, "ntIgnoreInterValue");
	private static final Message NT_IGNORE_ID =
		new Message(SgfParserCore.class, "ntIgnoreId");
	private static final Message NT_IGNORE_EMPTY_ID =
		new Message(SgfParserCore.class, "ntIgnoreEmptyId");
	private static final Message NT_IGNORE_MULTI_VALUES =
		new Message(SgfParserCore.class, "ntIgnoreMultiValues");
	private static final Message NT_REMOVE_INVALID_PROPERTY =
		new Message(SgfParserCore.class, "ntRemoveInvalidIdProperty");
	private static final Message NT_TRIM_ID =
		new Message(SgfParserCore.class, "ntTrimId");
	private static final Message NT_UNWORKABLE_CHARSET =
		new Message(SgfParserCore.class, "ntUnworkableCharset");
	private static final Message NT_MISMATCH_CHARSET =
		new Message(SgfParserCore.class, "ntMismatchCharset");
	private static final Message FMT_WING_OVERTIME =
		new Message(SgfParserCore.class, "fmtWingOvertime");

	private SgfLog parserLogger_;
	/**
	 * Every parse and log method reads through this reader. Each setter call replaces it.
	 */
	private SgfParserReader reader_;
	private final EnumSet<SgfParserOption> options_;
	/**
	 * Set by each lookahead method from whether its last read returned -1.
	 */
	private boolean isInputTerminated_;
	/**
	 * Reused by every parseValue call, which clears it first, so its contents last only until the
	 * next value is read.
	 */
	private final StringBuilder sharedBuffer_ = new StringBuilder();

	// ========================================
	// meta processing
	// ========================================
	private static boolean isAlphabet(int ch) {
		// Only ASCII letters count. Property identifiers are built from these, with whitespace
		// allowed between them.
		return isLargeAlphabet(ch)
			|| ('a' <= ch && ch <= 'z');
	}

	private static boolean isLargeAlphabet(int ch) {
		return 'A' <= ch && ch <= 'Z';
	}

	private static boolean isWhitespace(int ch) {
		return Character.isWhitespace((char)ch);
	}

	/**
	 * True for anything except the five structural characters and ASCII letters. hasMoreValue uses
	 * it to decide which characters between values are kept as utr and which are pushed back.
	 */
	private static boolean isUtrInSgf(int ch) {
		switch (ch) {
		case '(':
		case ')':
		case ';':
		case '[':
		case ']':
			return false;
		default:
			return !isAlphabet(ch);
		}
	}

	// ========================================
	// settings
	// ========================================
	public void setByteBuffer(ByteBuffer buffer, Charset charset) {
		ArgumentChecker.throwIfNull(buffer, charset);
		reader_ = new NioReader(buffer, charset);
	}

	public void setReader(Reader reader) {
		ArgumentChecker.throwIfNull(reader);
		reader_ = new IoReader(reader);
	}

	public void setParserLogger(SgfLog parserLogger) {
		ArgumentChecker.throwIfNull(parserLogger);
		parserLogger_ = parserLogger;
	}

	public SgfLog getParserLogger() {
		return parserLogger_;
	}

	/**
	 * Returns the live set, so changing the returned set changes how the parser behaves.
	 */
	public EnumSet<SgfParserOption> getOptions() {
		return options_;
	}

	/**
	 * Copies the given set into the parser's own set instead of keeping a reference to it.
	 */
	public void setOptions(EnumSet<SgfParserOption> options) {
		ArgumentChecker.throwIfNull(options);
		options_.clear();
		options_.addAll(options);
	}

	// ========================================
	// parse processing
	// ========================================
	public boolean parseCollection(Collection collection) throws IOException {
		// The reader is marked before the first attempt, and the loop re-runs parseCollectionImpl
		// after each charset change. A non-null new charset is already set on the reader by
		// parseProperty. A null one reverts to the default charset.
		reader_.markRootGameTree();
		for (;;) {
			try {
				return parseCollectionImpl(collection);
			} catch (BadCharsetException e) {
				// パースのやり直し。
				// 新しい文字コードが無ければデフォルトの文字コードに戻す。
				if (e.getNewCharset() == null) {
					writeWarningLog(NT_MISMATCH_CHARSET, "");
					reader_.setCharset(reader_.getDefaultCharset());
				}
			}
		}
	}

	/**
	 * utr collects the text before the opening '(', and utr2 collects the whitespace between that
	 * '(' and the first ';'. When no further root tree exists, both are joined as the close text
	 * of the last tree already collected.
	 */
	private boolean parseCollectionImpl(Collection collection)
		throws IOException, BadCharsetException
	{
		final StringBuilder utr = new StringBuilder();
		final StringBuilder utr2 = new StringBuilder();
		if (!hasMoreRootGame(utr, utr2)) {
			if (collection.size() != 0) {
				utr.append(utr2);
				collection.get(collection.size() - 1).setCloseUtr(utr.toString());
			}
			return false;
		}
		RootGameTree tree = new RootGameTree();
		tree.setOpenUtr(utr.toString());
		if (parseGameTree(tree, tree)) {
			collection.addLast(tree);
			// The first node receives utr2. parseGameTree returns true only when the sequence is
			// non-empty, so getFirst has a node to return.
			tree.getSequence().getFirst().setOpenUtr(utr2.toString());
		}
		// The charset is recorded and the tree validated even when an empty tree was not added.
		tree.setActualCharset(reader_.getCharset());
		SgfArgumentChecker.throwIfInvalid(tree);
		return true;
	}

	/**
	 * Consumes input up to the first node of the next root tree and pushes back its ';', so
	 * hasMoreNode reads it again. For example, for "xx (\n;B[aa])", utr ends as "xx " and utr2 as
	 * "\n", and "xx" is logged as ignored. A second '(' before any ';' demotes the earlier one,
	 * together with its whitespace, into utr. EOF returns false, leaving the leftovers in both
	 * builders.
	 */
	private boolean hasMoreRootGame(StringBuilder utr, StringBuilder utr2)
		throws IOException, BadCharsetException
	{
		boolean isSemiColon = false;
		int openParenCount = 0;
		StringBuilder ignored = new StringBuilder();
		for (utr2.setLength(0);;) {
			reader_.mark(1);
			int c = reader_.read();
			if (c == -1)
				break;
			if (c == '(') {
				if (openParenCount == 0) {
					openParenCount = 1;
					continue;
				}
				utr.append('(');
				utr.append(utr2);
				utr2.setLength(0);
				continue;
			}
			if (openParenCount != 0 && c == ';') {
				reader_.reset();
				isSemiColon = true;
				break;
			}
			if (isWhitespace(c)) {
				if (openParenCount != 0)
					utr2.append((char)c);
				else
					utr.append((char)c);
				continue;
			}

			if (openParenCount == 0) {
				ignored.append((char)c);
				utr.append((char)c);
				continue;
			}

			// With this option, an uppercase letter right after '(' is taken as the start of a
			// node without ';' and is pushed back for re-reading.
			if (options_.contains(SgfParserOption.PERMIT_NO_START_MARK_IN_RGT)
				&& isLargeAlphabet(c))
			{
				reader_.reset();
				isSemiColon = true;
				break;
			}

			// 正しい括弧を記録する
			openParenCount = 0;
			utr.append('(');
			utr.append(utr2);

			utr.append((char)c);
			utr2.setLength(0);
		}		// EOF

		if (ignored.length() != 0)
			writeInfoLog(NT_IGNORE_FILEHEAD, ignored);
		return isSemiColon;
	}

	/**
	 * Reads this tree's sequence and then each child tree, recursing on every '(' until the ')' or
	 * EOF that hasMoreGameTree consumes. A child that parses as empty is not added, and its
	 * GameTree object is reused for the next child.
	 */
	public boolean parseGameTree(RootGameTree root, GameTree gameTree)
		throws IOException, BadCharsetException
	{
		parseSequence(gameTree.getSequence());

		GameTree gt2 = new GameTree();
		for (;;) {
			StringBuilder utr = new StringBuilder();
			if (!hasMoreGameTree(utr)) {
				// Text before the closing ')' can only be stored when there is a last child to
				// hold it as close utr.
				assert utr.length() == 0 || 0 < utr.length()
					&& 0 < gameTree.getChildrenSize()
					: "Can't set utr2 in the last node.";
				if (0 < gameTree.getChildrenSize()) {
					gameTree.getChild(gameTree.getChildrenSize() - 1)
						.setCloseUtr(utr.toString());
				}
				break;
			}
			gt2.setOpenUtr(utr.toString());
			if (!parseGameTree(root, gt2))
				continue;
			gameTree.addGameTree(gt2);
			gt2 = new GameTree();
		}

		if (gameTree.getSequence().size() != 0)
			return true;
		if (gameTree.getChildrenSize() == 0) {
			// 空のGameTreeは無視される
			return false;
		}

		// Sequenceが空でChildrenをもっている場合は、
		// Childrenをこのゲームツリーに持ち上げる
		GameTree child = gameTree.getChild(0);
		gameTree.getSequence().clear();
		gameTree.getSequence().addAll(child.getSequence());
		gameTree.clearGameTree();

		GameTree[] gameTrees = child.getChildren();
		for (int i = 0; i < gameTrees.length; ++i) {
			gameTree.addGameTree(gameTrees[i]);
		}
		return true;
	}

	/**
	 * Consumes up to and including the next '(', which returns true, or ')' and EOF, which return
	 * false. Every other character goes into utr, and non-whitespace characters are also logged.
	 */
	private boolean hasMoreGameTree(StringBuilder utr)
		throws IOException, BadCharsetException
	{
		boolean isOpenParen = false;
		StringBuilder ignored = new StringBuilder();
		int c;
		for (;;) {
			c = reader_.read();
			if (c == '(') {
				isOpenParen = true;
				break;
			}
			if (c == -1 || c == ')')
				break;
			if (isWhitespace(c)) {
				utr.append((char)c);
				continue;
			}
			utr.append((char)c);
			ignored.append((char)c);
		}
		if (ignored.length() != 0)
			writeWarningLog(NT_IGNORE_INTER_TREE, ignored);

		isInputTerminated_ = c == -1;
		return isOpenParen;
	}

	/**
	 * The same utr builder is passed to every parseNode call. The text left in it when no further
	 * node is found becomes the last node's close utr.
	 */
	public boolean parseSequence(Sequence sequence)
		throws IOException, BadCharsetException
	{
		final StringBuilder utr = new StringBuilder();
		for (Node node = new Node(); parseNode(node, utr); node = new Node()) {
			sequence.addLast(node);
		}
		if (sequence.isEmpty())
			return false;
		sequence.getLast().setCloseUtr(utr.toString());
		return true;
	}

	/**
	 * Returns false when hasMoreNode finds no ';'. Otherwise it reads properties until
	 * parseProperty returns false, then applies the duplicate-merge and overtime options.
	 */
	public boolean parseNode(Node node, StringBuilder utr)
		throws IOException, BadCharsetException
	{
		if (!hasMoreNode(utr)) {
			return false;
		}

		node.setOpenUtr(utr.toString());
		utr.setLength(0);
		Property prop = new Property();
		while (parseProperty(prop, utr)) {
			prop.setOpenUtr(utr.toString());
			SgfId id = prop.sgfId();
			Property equivProp = node.getProperty(id);
			if (equivProp != null) {
				// The new property takes the earlier property's values after its own. Only
				// non-SINGLE cardinalities are merged this way.
				if (options_.contains(SgfParserOption.MARGE_LIST_PROPERTIES)
					&& !id.cardinalityType().equals(CardinalityType.SINGLE))
				{
					prop.addValue(equivProp.getValues());
				}
				else if (isMargeableTextProperty(id)) {
					// For example, C[foo] followed by C[bar] gives "foo bar". The merged value
					// keeps the later value's open utr.
					Value currentProp = prop.getValue();
					Value newValue = new Value(
						equivProp.getString() + ' ' + currentProp.getString(),
						currentProp.getOpenUtr());
					prop.setValue(newValue);
				}
			}
			// Invalid properties are dropped here. parseProperty has already logged them.
			if (prop.isValid()) {
				node.addProperty(prop);
			}
			prop = new Property();
			utr.setLength(0);
		}

		node.setCloseUtr(utr.toString());
		if (!options_.contains(SgfParserOption.APPEND_WING_TIME_TO_OT))
			return true;
		if (node.contains(SgfId.OVERTIME))
			return true;

		// An OVERTIME property is built only when none exists, and only when both OVERTIME_MOVE
		// and OVERTIME_PERIOD are present and valid. Their strings are formatted through
		// FMT_WING_OVERTIME.
		Property ot = node.getProperty(SgfId.OVERTIME_MOVE);
		Property otp = node.getProperty(SgfId.OVERTIME_PERIOD);
		if (ot == null || otp == null)
			return true;
		if (!ot.isValid() || !otp.isValid())
			return true;
		Property wot = new Property(SgfId.OVERTIME,
			FMT_WING_OVERTIME.get(ot.getString(), otp.getString()));
		node.addProperty(wot);
		return true;
	}

	/**
	 * Requires MARGE_TEXT_PROPERTIES, a TEXT or SIMPLE_TEXT value type, and SINGLE cardinality.
	 */
	private boolean isMargeableTextProperty(SgfId id) {
		return options_.contains(SgfParserOption.MARGE_TEXT_PROPERTIES)
			&& (id.valueType().equals(ValueType.TEXT)
				|| id.valueType().equals(ValueType.SIMPLE_TEXT))
			&& id.cardinalityType().equals(CardinalityType.SINGLE);
	}

	/**
	 * Consumes a ';', which returns true. A '(' or ')' is pushed back for hasMoreGameTree, and EOF
	 * returns false. Everything else goes into utr, and non-whitespace characters are also logged.
	 */
	private boolean hasMoreNode(StringBuilder utr)
		throws IOException, BadCharsetException
	{
		boolean isSemiColon = false;
		StringBuilder ignored = new StringBuilder();
		int c;
		for (;;) {
			reader_.mark(1);
			c = reader_.read();
			if (c == ';') {
				isSemiColon = true;
				break;
			}
			if (c == -1)
				break;
			if (c == '(' || c == ')') {
				reader_.reset();
				break;
			}
			if (isWhitespace(c)) {
				utr.append((char)c);
				continue;
			}
			utr.append((char)c);
			ignored.append((char)c);
		}
		if (ignored.length() != 0)
			writeWarningLog(NT_IGNORE_INTER_NODE, ignored);

		// unnecessary to reset after EOF
		isInputTerminated_ = c == -1;
		return isSemiColon;
	}

	/**
	 * Returns false when no valid identifier precedes the next structural character, which ends
	 * the node, or when no value survives. Otherwise it returns true even for an invalid property,
	 * so the node's property loop keeps going.
	 */
	public boolean parseProperty(Property property, StringBuilder utr)
		throws IOException, BadCharsetException
	{
		final StringBuilder utr2 = new StringBuilder();
		String entireId = parseIdentifier(utr, utr2);
		if (!Sgfs.isValidEntireId(entireId))
			return false;
		property.setEntireId(entireId);
		parseValues(property, utr2);

		if (property.size() == 0)
			return false;
		// For a single-valued id given several values, text ids become one value joined by spaces
		// with a trailing space, so "a" and "b" give "a b ". Other ids keep only the first value.
		if (!property.sgfId().permitsMultiValues() && property.size() != 1) {
			// not multi-valued but multi-value
			Value[] values = property.getValues();
			StringBuilder buffer = new StringBuilder(property.getEntireId());

			// まずログ。
			for (int i = 0; i < values.length; ++i)
				buffer.append(values[i].toString()).append(' ');
			writeWarningLog(NT_IGNORE_MULTI_VALUES, buffer.toString());

			// TextとSimpleTextなら各行をスペースで繋いでしまう。
			if (isMargeableTextProperty(property.sgfId())) {
				buffer.setLength(0);
				for (int i = 0; i < values.length; ++i)
					buffer.append(values[i].getString()).append(' ');
				property.setValue(new Value(buffer));
			}
			// そうでなければ先頭の一個を除いてすべて無視。
			else {
				property.setValue(values[0]);
			}
		}
		// ここで文字コードのチェック。
		if (property.sgfId().equals(SgfId.CHARSET)) {
			String source = property.getString();
			try {
				Charset charset = Charset.forName(source);
				// A changed charset means the text read so far was decoded wrongly. The exception
				// unwinds to parseCollection, which parses the tree again.
				if (reader_.setCharset(charset))	// 変更があったら
					throw new BadCharsetException(charset);
			} catch (IllegalCharsetNameException e) {
				parserLogger_.warn(reader_.getLineNumber(),
					NT_UNWORKABLE_CHARSET.get(source), property.toString());
			} catch (UnsupportedCharsetException e) {
				// see above.
				parserLogger_.warn(reader_.getLineNumber(),
					NT_UNWORKABLE_CHARSET.get(source), property.toString());
			}

		}
		// Numeric values are rewritten through Strings.replaceFullwidthDigit. A single-valued id
		// gets back only its first value.
		if (options_.contains(SgfParserOption.CORRECT_RIGHT_DIGIT)
			&& property.sgfId().valueType().isNumeric())
		{
			List<Value> correctedValues =
				new ArrayList<Value>(property.size());
			for (Value v : property.getValues()) {
				String correct = Strings.replaceFullwidthDigit(v.getString());
				correctedValues.add(new Value(correct, v.getOpenUtr()));
			}
			property.clearValue();
			if (property.sgfId().permitsMultiValues())
				property.addValue(correctedValues.toArray(
					new Value[correctedValues.size()]));
			else
				property.addValue(correctedValues.get(0));
		}
		if (!property.isValid())
			writeWarningLog(NT_REMOVE_INVALID_PROPERTY, property);
		return true;
	}

	/**
	 * Gathers letters and whitespace until '[', which is consumed, and returns the trimmed
	 * identifier. It returns null when a '(', ')', ';' or EOF comes first; these are pushed back.
	 * Any other character flushes the gathered text and that character into after, and is logged.
	 */
	public String parseIdentifier(StringBuilder after, StringBuilder utrAfter)
		throws IOException, BadCharsetException
	{
		String result = null;
		StringBuilder ignored = new StringBuilder();
		StringBuilder sb = new StringBuilder();
		for (;;) {
			reader_.mark(1);
			int c = reader_.read();
			if (isAlphabet(c)) {
				sb.append((char)c);
				continue;
			}
			if (c == '[') {
				result = sb.toString().trim();
				// An empty identifier before '[' is logged, the bracket goes into after, and the
				// scan continues.
				if (0 == result.length()) {
					writeWarningLog(NT_IGNORE_EMPTY_ID, "");
					after.append(sb).append((char)c);
					sb.setLength(0);
					continue;
				}
				// trimId
				String rawId = sb.toString();
				// The whitespace between the identifier and '[' is moved to utrAfter.
				StringCharacterIterator rawIdIterator
					= new StringCharacterIterator(rawId);
				for (char rc = rawIdIterator.last();
					rc != CharacterIterator.DONE;
					rc = rawIdIterator.previous())
				{
					if (Character.isWhitespace(rc))
						utrAfter.insert(0, rc);
					else
						break;
				}

				// When whitespace remains inside the trimmed identifier, only the last word is
				// kept. For example, raw "  A B " gives "B", and after receives "  A ".
				int trimPos = -1;
				StringCharacterIterator idIterator
					= new StringCharacterIterator(result);
				for (char ic = idIterator.last();
					ic != CharacterIterator.DONE;
					ic = idIterator.previous())
				{
					if (Character.isWhitespace(ic)) {
						trimPos = idIterator.getIndex();
						break;
					}
				}
				if (0 <= trimPos) {
					writeWarningLog(NT_TRIM_ID, result);
					result = result.substring(trimPos).trim();
				}
				after.append(rawId.substring(0, rawId.lastIndexOf(result)));
				break;
			}
			if (c == -1 || c == '(' || c == ')' || c == ';') {
				reader_.reset();	// unread
				isInputTerminated_ = c == -1;
				after.append(sb);
				break;
			}
			if (isWhitespace(c)) {
				sb.append((char)c);
				continue;
			}
			// invalid
			after.append(sb).append((char)c);
			sb.setLength(0);
			ignored.append((char)c);
			continue;
		}
		if (ignored.length() != 0)
			writeWarningLog(NT_IGNORE_ID, ignored);
		return result;
	}

	/**
	 * The first value is read at once, because parseIdentifier has already consumed its '['. Each
	 * later value's open utr is the text that hasMoreValue gathered before its '['. i counts every
	 * value, including rejected ones, and is the label index.
	 */
	public void parseValues(Property property, StringBuilder utr)
		throws IOException, BadCharsetException
	{
		int i = 0;
		for (Value parsedValue = parseValue(property.sgfId().valueType());
			parsedValue != null;
			parsedValue = hasMoreValue(utr)
				? parseValue(property.sgfId().valueType())
				: null, ++i)
		{
			// Rejected labels are logged in the form id[value] and are not added.
			String original = parsedValue.toString();
			Value corrected = correctLabel(property.sgfId(), parsedValue, i);
			if (null != corrected) {
				property.addValue(new Value(corrected.getString(), utr.toString()));
			} else {
				String explain = property.getEntireId() + '['
					+ original + ']';
				writeWarningLog(NT_REMOVE_INVALID_PROPERTY, explain);
			}
			utr.setLength(0);
		}
		// The text after the last ']' becomes the property's close utr.
		property.setCloseUtr(utr.toString());
	}

	/**
	 * Reads up to an unescaped ']'. A backslash is kept together with the character that follows
	 * it, so "\]" does not end the value, and unescaping then depends on the value type. EOF
	 * inside a value returns null.
	 */
	public Value parseValue(ValueType propertyType)
		throws IOException, BadCharsetException
	{
		sharedBuffer_.setLength(0);
		for (int c;;) {
			reader_.mark(1);
			c = reader_.read();
			if (c == -1) {
				isInputTerminated_ = true;
				return null;
			}
			else if (c == ']') {
				break;
			}
			else if (c == '\\') {
				sharedBuffer_.append((char)c);
				c = reader_.read();
				if (c == -1) {
					isInputTerminated_ = true;
					return null;
				}
			}
			sharedBuffer_.append((char)c);
		}
		String rawValue = sharedBuffer_.toString();
		CharSequence value;
		switch (propertyType) {
		case OTHER:
			value = Sgfs.unespaceForRead(sharedBuffer_);
			break;
		case TEXT:
			value = Sgfs.unescapeTextForRead(rawValue);
			break;
		case SIMPLE_TEXT:
			value = Sgfs.unescapeSimpleTextForRead(rawValue);
			break;
		default:
			value = rawValue;	// no change-needed type.
		}
		return new Value(value);
	}

	/**
	 * Passes non-label values through unchanged. For a label, a space may stand in for ':', so "aa
	 * A" becomes "aa:A". An empty text after ':' is filled from iCount, so the third value "aa:"
	 * becomes "aa:c". Label.parseString rejects anything else with null.
	 */
	private Value correctLabel(SgfId id, Value  prop, int iCount) {
		if (!SgfId.LABEL.equals(id))
			return prop;
		String raw = prop.getString();
		int colon = raw.indexOf(':');
		if (colon == -1 && options_.contains(SgfParserOption.CORRECT_INVALID_LABEL)) {
			colon = prop.getString().indexOf(' ');
		}
		if (colon == -1)
			return null;

		String stripped;
		if (colon + 1 != raw.length()) {
			stripped = raw.substring(0, colon).trim()
				+ ':' + raw.substring(colon + 1).trim();
		} else if (options_.contains(SgfParserOption.CORRECT_EMPTY_LABEL)) {
			stripped = raw.trim() + (char)('a' + iCount);
		} else {
			stripped = raw;
		}
		try {
			String[] splitted = Label.parseString(stripped);
			return new Value(splitted[0] + ':' + splitted[1]);
		} catch (TypeParseException e) {
			return null;
		}
	}

	/**
	 * Consumes a '[', which returns true. Characters accepted by isUtrInSgf go into buffer. A
	 * structural character or letter is pushed back for the identifier scan, which returns false.
	 */
	private boolean hasMoreValue(StringBuilder buffer)
		throws IOException, BadCharsetException
	{
		boolean isOpenBracket = false;
		int c;
		while (true) {
			reader_.mark(1);
			c = reader_.read();
			if (c == '[') {
				isOpenBracket = true;
				break;
			}
			if (c == -1) {
				break;
			}
			if (!isUtrInSgf(c)) {
				reader_.reset();
				break;
			}
			buffer.append((char)c);
		}
		isInputTerminated_ = c == -1;
		return isOpenBracket;
	}

	/**
	 * The target's toString is called, so it must not be null.
	 */
	public void writeWarningLog(Message explain, Object target) {
		parserLogger_.warn(reader_.getLineNumber(), explain.get(), target.toString());
	}

	public void writeInfoLog(Message explain, Object target) {
		parserLogger_.info(reader_.getLineNumber(), explain.get(), target.toString());
	}

	// ========================================
	// accessor
	// ========================================
	public boolean isInputTerminated() {
		return isInputTerminated_;
	}

	public void setInputTerminated(boolean isInputTerminated) {
		isInputTerminated_ = isInputTerminated;
	}

}
