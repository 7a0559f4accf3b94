/*
 * Serializes a parsed SGF collection back to text. The public format call stores the writer and
 * both flags in fields, and each private overload then walks one level down: a game tree writes
 * its nodes in order and then its child trees, a node writes its properties, and a property writes
 * each of its bracketed values. At every level the item's open text is written before its own
 * symbols, and for trees and properties the close text is written after them. The writer field is
 * cleared in finally, so these fields hold state only for the duration of one call.
 */
package org.cynovik.sgf.parser;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

import org.cynovik.sgf.Collection;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Value;

@Deprecated
public class SgfStringFormatter
{
	private BufferedWriter writer_;
	private boolean enableCaElement_;
	private boolean writeRegularId_;

	public void format(Collection col, Writer out, boolean enableCaElement, boolean writeRegularId) throws SgfParserException
	{
		try
		{
			writer_ = new BufferedWriter(out);
			enableCaElement_ = enableCaElement;
			writeRegularId_ = writeRegularId;

			if (null == col || null == out) throw new NullPointerException();

			for (int i = 0; i < col.size(); i++) {
				GameTree tree = col.get(i);
				// Trees with an empty sequence are skipped, along with all their children. When
				// the charset element is disabled, the charset property is removed from the first
				// node of the input collection itself, before that tree is written.
				if (0 != tree.getSequence().size()) {
					Node node = tree.getSequence().getFirst();
					if (!enableCaElement_) {
						node.removeProperty(SgfId.CHARSET.id());
					}
					format(tree);
				}
			}
			writer_.flush();
		}
		catch (IOException e) {
			throw new SgfParserException(e);
		}
		finally {
			writer_ = null;
		}
	}

	private void format(GameTree g) throws IOException
	{
		writer_.write(g.getOpenUtr());
		writer_.write('(');

		// ノードの解析
		Node[] nodes = g.getSequence().getNodes();
		for (int i = 0; i < nodes.length; i++) {
			format(nodes[i]);
		}

		// 子木の解析
		GameTree[] children = g.getChildren();
		for (int i = 0; i < children.length; i++) {
			format(children[i]);
		}

		writer_.write(')');
		writer_.write(g.getCloseUtr());
	}

	private void format(Node n) throws IOException
	{
		// ノードの開始記号の出力
		writer_.write(n.getOpenUtr());
		writer_.write(';');

		// プロパティの解析
		Property[] properties = n.getProperties();
		for (int i = 0; i < properties.length; i++) {
			format(properties[i]);
		}
	}

	private void format(Property p) throws IOException
	{
		writer_.write(p.getOpenUtr());
		writer_.write(writeRegularId_ ? p.getId() : p.getEntireId());

		Value[] values = p.getValues();
		for (int i = 0; i < values.length; i++) {
			writer_.write(values[i].getOpenUtr());
			writer_.write('[');
			writer_.write(escapeBracket(values[i].getString()));
			writer_.write(']');
		}

		writer_.write(p.getCloseUtr());
	}

	/**
	 * Escapes text for use inside a value. A ']' becomes '\]', and a backslash is copied together
	 * with the character after it. A trailing lone backslash is doubled, so "a]b\" becomes
	 * "a\]b\\".
	 */
	private String escapeBracket(String orig_str)
	{
		StringBuilder buf = new StringBuilder();
        StringCharacterIterator ci = new StringCharacterIterator(orig_str);
        char ch = ci.first();
        while (ch != CharacterIterator.DONE) {
            if (ch == '\\') {
                buf.append(ch);
                ch = ci.next();
                if (ch == CharacterIterator.DONE) {
                    buf.append('\\');
                    break;
                }
            } else if (ch == ']') {
                buf.append('\\');
            }
            buf.append(ch);
            ch = ci.next();
        }
        return buf.toString();
	}
}
