/*
 * Writes a Collection as unindented SGF text by recursion. A tree writes its nodes, then its child
 * trees, inside parentheses; a node writes ';' and its properties; a property writes its id and
 * bracketed values. Each element's getOpenUtr and getCloseUtr strings are written around it.
 * format encodes each root tree in that tree's charset and joins the bytes, while formatAsString
 * returns all trees as one string. Both skip trees whose sequence is empty, and writer_ is
 * reassigned on every call, so concurrent calls on one instance would mix their output.
 */
package org.cynovik.sgf.parser;

import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.ml.MessageResource;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Sgfs;
import org.cynovik.sgf.Value;
import org.cynovik.sgf.type.SgfCharset;
import org.cynovik.util.ArgumentChecker;

/**
 * CollectionをSGF形式で書き出す。
 * NO indentation
 */
public class SgfFormatter {
    private StringWriter writer_;
    // trueなら正規のIDで、falseなら元のIDのまま書き出す
    private boolean writeRegularId_ = false;
    private static final Log log_s_ = LogFactory.getLog(SgfFormatter.class);
    /**
     * Resource key that yields the name of the fallback encoding charset.
     */
    private static final MessageResource SP_DEFAULT_ENCODE_CHARSET = new MessageResource(SgfFormatter.class, "spDefaultEncodeCharset");
    /**
     * if failed retrieving charset, default charset is used
     */
    public static final Charset DEFAULT_ENCODE_CHARSET;
    static {
        // Resolution order: the named charset if it is known and can encode, otherwise the
        // platform default. Unknown or illegal names raise subclasses of IllegalArgumentException
        // and land in the catch.
        Charset charset = null;
        try {
            charset = Charset.forName(SP_DEFAULT_ENCODE_CHARSET.get());
            if (!charset.canEncode()) {
                charset = Charset.defaultCharset();
                log_s_.warn("Bad argument, needs encodable charset:" + SP_DEFAULT_ENCODE_CHARSET.get()
                            + ". Use default charset" + charset.displayName());
            }
        }
        catch (IllegalArgumentException e) {
            log_s_.warn("Unknown charset:" + SP_DEFAULT_ENCODE_CHARSET.get());
            charset = Charset.defaultCharset();
        }
        DEFAULT_ENCODE_CHARSET = charset;
    }

    /**
     * ゲームツリーごとに rootTree.getSgfCharset(DEFAULT_ENCODE_CHARSET) の
     * Charsetでエンコードし、1つのバッファにまとめる。
     * @param collection
     */
    public ByteBuffer format(Collection collection) {
        ArgumentChecker.throwIfNull(collection);
        List<ByteBuffer> byteBuffers = new ArrayList<ByteBuffer>(collection.size());
        int totalByte = 0;
        for (int i = 0; i < collection.size(); i++) {
            // A fresh writer per tree lets each tree's text be encoded on its own.
            writer_ = new StringWriter();
            RootGameTree rootTree = collection.get(i);
            // ノードのないゲームツリーは書き出さない
            if (rootTree.getSequence().size() == 0) {
                continue;
            }
            format(rootTree);
            writer_.flush();
            SgfCharset charset = rootTree.getSgfCharset(DEFAULT_ENCODE_CHARSET);
            // Charset.encode replaces unmappable characters. The result starts at position 0 and
            // its limit is the byte count, which is why limit is summed below.
            ByteBuffer byteBuffer = charset.getCharset().encode(writer_.toString());
            byteBuffers.add(byteBuffer);
            totalByte += byteBuffer.limit();
        }
        // gameTree単位でバッファを作り、それを全体のバッファに結合する流れ
        ByteBuffer ret = ByteBuffer.allocate(totalByte);
        for (ByteBuffer buffer : byteBuffers) {
            ret.put(buffer);
        }
        ret.rewind();
        return ret;
    }
    public String formatAsString(Collection collection) {
        ArgumentChecker.throwIfNull(collection);
        // A single writer spans all trees, and no charset is applied.
        writer_ = new StringWriter();
        for (int i = 0; i < collection.size(); i++) {
            RootGameTree rootTree = collection.get(i);
            // ノードのないゲームツリーは書き出さない
            if (rootTree.getSequence().size() == 0) {
                continue;
            }
            format(rootTree);
        }
        writer_.flush();
        return writer_.toString();
    }
    
    private void format(GameTree gameTree) {
        writer_.write(gameTree.getOpenUtr());
        writer_.write('(');
        Node[] nodes = gameTree.getSequence().getNodes();
        for (int i = 0; i < nodes.length; i++) {
            format(nodes[i]);
        }
        GameTree[] children = gameTree.getChildren();
        for (int i = 0; i < children.length; i++) {
            format(children[i]);
        }
        writer_.write(')');
        writer_.write(gameTree.getCloseUtr());
    }
    
    private void format(Node node) {
        writer_.write(node.getOpenUtr());
        writer_.write(';');
        Property[] properties = node.getProperties();
        for (int i = 0; i < properties.length; ++i) {
            format(properties[i]);
        }
    }

    /**
     * INPUT_FILESの値はescaporIfForStoreで、それ以外はescapeForStoreでエスケープして書き出す。
     */
    private void format(Property property) {
        writer_.write(property.getOpenUtr());
        // The writeRegularId_ flag chooses between getId and getEntireId.
        writer_.write(writeRegularId_ ? property.getId() : property.getEntireId());
        Value[] values = property.value().getValues();
        
        // loadProblem reads INPUT_FILES values back through Sgfs.unescapeIfForRead.
        if (property.sgfId().equals(SgfId.INPUT_FILES)) {
            for (int i = 0; i < values.length; ++i) {
                writer_.write(values[i].getOpenUtr());
                writer_.write('[');
                writer_.write(Sgfs.escaporIfForStore(values[i].getString()));
                writer_.write(']');
            }
        } else {
            for (int i = 0; i < values.length; ++i) {
                writer_.write(values[i].getOpenUtr());
                writer_.write('[');
                writer_.write(Sgfs.escapeForStore(values[i].getString()));
                writer_.write(']');
            }
        }
        
        // Written once, after the last value.
        writer_.write(property.getCloseUtr());
    }

}
