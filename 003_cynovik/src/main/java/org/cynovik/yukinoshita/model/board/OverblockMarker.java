package org.cynovik.yukinoshita.model.board;

import java.util.ArrayList;
import java.util.List;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.Label;
import org.cynovik.sgf.type.SgfLine;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.type.TypeParseException;

/**
 * Marks of one node that are drawn across blocks: labels (LB), lines (LN) and arrows (AR).
 * Values that do not parse for the board size are skipped.
 */
public class OverblockMarker {

    private final List<String> labels_;
    private final List<String> lines_;
    private final List<String> arrows_;

    public OverblockMarker() {
        labels_ = new ArrayList<String>();
        lines_ = new ArrayList<String>();
        arrows_ = new ArrayList<String>();
    }

    public OverblockMarker( Node node ) {
        this();
        ArgumentChecker.throwIfNull( node );
        add( labels_, node.getProperty( SgfId.LABEL ) );
        add( lines_, node.getProperty( SgfId.LINE ) );
        add( arrows_, node.getProperty( SgfId.ARROW ) );
    }

    private static void add( List<String> list, Property property ) {
        if( property != null ){
            for( String s : property.getStrings() ){
                list.add( s );
            }
        }
    }

    public boolean isEmpty() {
        return labels_.isEmpty() && lines_.isEmpty() && arrows_.isEmpty();
    }

    /**
     * Copies all marks of the other marker.
     */
    public void set( OverblockMarker other ) {
        ArgumentChecker.throwIfNull( other );
        labels_.clear();
        labels_.addAll( other.labels_ );
        lines_.clear();
        lines_.addAll( other.lines_ );
        arrows_.clear();
        arrows_.addAll( other.arrows_ );
    }

    public Label[] getLabels( SgfSize size ) {
        List<Label> ret = new ArrayList<Label>();
        for( String s : labels_ ){
            Label label = Label.parseQuietly( size, s );
            if( label != null ){
                ret.add( label );
            }
        }
        return ret.toArray( new Label[ ret.size() ] );
    }

    /**
     * @param sgfId {@link SgfId#LINE} or {@link SgfId#ARROW}
     */
    public SgfLine[] getLine( SgfId sgfId, SgfSize size ) {
        List<SgfLine> ret = new ArrayList<SgfLine>();
        for( String s : SgfId.ARROW.equals( sgfId ) ? arrows_ : lines_ ){
            try{
                ret.add( SgfLine.parse( size, s ) );
            }catch( TypeParseException e ){
                // a value that does not parse is skipped
            }
        }
        return ret.toArray( new SgfLine[ ret.size() ] );
    }
}
