/*
 * Gathers per-point markers for a node and tracks which board points must be repainted.
 * update(NodeView) is the entry point. It stores the view and clears the markers. It moves the
 * previous transient points aside and collects new points from the registered BlockPainters. It
 * then rebuilds markers from the node's point properties, its inherited markers and its overblock
 * marker. getMarkers, getMarkerPoints, calcView, getRedrawBlocks, getLabels and getLine then read
 * that state. The ones that use the board size need update to have run first, since nodeView_
 * starts null.
 */
package org.cynovik.yukinoshita.model.board;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.cynovik.lang.NullArgumentException;
import org.cynovik.lang.UEnum;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.ValueType;
import org.cynovik.sgf.type.Label;
import org.cynovik.sgf.type.SgfLine;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.SgfRectangle;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.board.BlockPainter;

public class BlockedBoardDesigner {
    
    /**
     * The point-valued properties that updateMarkers reads from the current node itself; inherited
     * properties are handled separately.
     */
    private static final SgfId[] drawTypes_s_ = {
        SgfId.MARK_WITH_X,
        SgfId.CIRCLE,
        SgfId.SQUARE,
        SgfId.TRIANGLE,
        SgfId.SELECTED,
        SgfId.TERRITORY_WHITE,
        SgfId.TERRITORY_BLACK,
        SgfId.DIM_POINTS
    };
    

    /**
     * Rebuilt on every update; the sorted map and sets return points and ids in sorted order.
     */
    private final Map< SgfPoint, Set< SgfId > > markerMap_ = new TreeMap< SgfPoint, Set < SgfId > >();
    /**
     * Holds the inherited markers from the previous update, so points whose markers vanish can be
     * queued for redraw.
     */
    private final InheritableMarker inheritableMarker_ = new InheritableMarker();
    private final OverblockMarker overblockMarker_ = new OverblockMarker();
    private final List< BlockPainter > blockPainters_ = new ArrayList< BlockPainter >();

    private NodeView nodeView_ = null;
    private final Set< SgfPoint > durablePaintings_ = new TreeSet< SgfPoint >();
    private final Set< SgfPoint > transientPaintings_ = new TreeSet< SgfPoint >();
    /**
     * Keeps the previous update's transient points, so anything painted last time is redrawn once
     * more and cleared.
     */
    private final Set< SgfPoint > lastTransientPaintings_ = new TreeSet< SgfPoint >();
    
    
    /**
     * The board argument is not used.
     */
    public BlockedBoardDesigner( final IgoBoard igoBoard_tmp ){
    }
    
    public void addBlockPainter( final BlockPainter blockPainter ){
        ArgumentChecker.throwIfNull( blockPainter );
        blockPainters_.add( blockPainter );
    }

    public void removeBlockPainter( final BlockPainter blockPainter ){
        ArgumentChecker.throwIfNull( blockPainter );
        blockPainters_.remove( blockPainter );
    }
    
    private void addMarker( final SgfPoint point, final SgfId sgfType ){
        ArgumentChecker.throwIfNull( point, sgfType );
        // Creates a point's set on first use; adding the same id twice leaves one entry.
        Set< SgfId > markerSet = markerMap_.get( point );
        if( markerSet == null ){
            markerSet = new TreeSet< SgfId >();
            markerMap_.put( point, markerSet );
        }
        markerSet.add(sgfType);
    }
    
    public void addRedrawPoint( final SgfPoint point ){
        ArgumentChecker.throwIfNull( point );
        // Points added during update are redrawn with that update, then carried into
        // lastTransientPaintings_ by the next update.
        transientPaintings_.add(point);
    }

    
    public SgfId[] getMarkers( final SgfPoint point ){
        ArgumentChecker.throwIfNull( point );
        final Set< SgfId > markerSet = markerMap_.get( point );
        if( markerSet == null ){
            // A point without markers gives an empty array, never null.
            return new SgfId[0];
        }
        return markerSet.toArray( new SgfId[ markerSet.size() ] );
    }
    
    public SgfPoint[] getMarkerPoints( final SgfId sgfType ){
        if( sgfType == null ){
            throw new NullArgumentException( "sgfType must not be null." );
        }
        final List< SgfPoint > ret = new ArrayList< SgfPoint >( markerMap_.size() );
        // Scans every entry, so the cost grows with the number of marked points; the result
        // follows point order.
        for( Map.Entry< SgfPoint, Set< SgfId > > entry : markerMap_.entrySet() ){
            final Set< SgfId > markers = entry.getValue();
            if( markers != null && markers.contains( sgfType ) ){
                ret.add( entry.getKey() );
            }
        }
        return ret.toArray( new SgfPoint[ ret.size() ] );
    }
    
    public boolean hasOverblockMark(){
        return !overblockMarker_.isEmpty();
    }
    
    
    public void update( final NodeView newNodeView ){
        ArgumentChecker.throwIfNull( newNodeView );
        nodeView_ = newNodeView;
        
        markerMap_.clear();
        
        durablePaintings_.clear();
        // This copy must come before transientPaintings_ is cleared, or the previous transient
        // points would never be repainted.
        lastTransientPaintings_.clear();
        lastTransientPaintings_.addAll( transientPaintings_ );
        transientPaintings_.clear();
        
        for( BlockPainter blockPainter : blockPainters_ ){
            final Set< SgfPoint > set = blockPainter.getDurablePaintings( newNodeView );
            // A painter that returns no durable set is skipped whole, including its transient
            // points.
            if( set == null ) continue;
            durablePaintings_.addAll( set );
            transientPaintings_.addAll( blockPainter.getTransientPaintings( nodeView_ ) );
        }
        
                
        // Own markers first, then inherited ones; the inherited pass also queues redraw points
        // into the fresh transient set.
        updateMarkers( newNodeView );
        updateInheritableMarkers( newNodeView.getInheritableDecoration() );
        updateOverblockMarker( newNodeView );        
    }
    
    private void updateMarkers( final NodeView nodeView ){
        for( int i = 0; i < drawTypes_s_.length; i++ ){
            final Property property = nodeView.getProperty( drawTypes_s_[ i ] );
            // Only POINT-valued properties are parsed, using the current board size; each parsed
            // point gets the id as a marker.
            if( property != null && property.sgfId().valueType().equals( ValueType.POINT ) ){
                final String[] values = property.getStrings();
                final SgfPoint[] points = SgfPoint.parse( nodeView_.getSize(), values );
                for( int j = 0; j < points.length; j++ ){
                    addMarker( points[ j ], drawTypes_s_[ i ]  );
                }
            }
        }        
    }
  
    private void updateInheritableMarkers( final InheritableMarker inheritableMarker ){
        // Goes through every SgfId constant but handles only the INHERIT type, and VIEW has its
        // own rule.
        final UEnum[] enums = UEnum.getAll( SgfId.class );
        for( int i = 0; i < enums.length; i++ ){
            final SgfId sgfId = (SgfId)enums[ i ];
            if( sgfId.propertyType().equals( PropertyType.INHERIT ) ){
                if( SgfId.VIEW.equals( sgfId ) ){
                    updateInheritableMarkerImpl4VW( inheritableMarker );
                }else{
                    updateInheritableMarkerImpl( inheritableMarker, sgfId );
                }
            }
        }    
        // Stored only after the loop, because each handler compares against the old values still
        // held here.
        inheritableMarker_.set( inheritableMarker );
    }
    
    private void updateInheritableMarkerImpl( final InheritableMarker inheritable, final SgfId sgfType ){
        final String[] oldValues = inheritableMarker_.get( sgfType );
        final String[] newValues = inheritable.get( sgfType );
        SgfPoint[] oldPoints = getPoints( oldValues );
        SgfPoint[] newPoints = getPoints( newValues );
        
        // Old points are queued for redraw so removed markers get painted over; absent values
        // contribute nothing.
        if( oldPoints != null ){
            for( int i = 0; i < oldPoints.length; i++ ){
                addRedrawPoint( oldPoints[ i ] );
            }
        }
        if( newPoints == null ) return;
        for( int i = 0; i < newPoints.length; i++ ){
            addMarker( newPoints[ i ], sgfType );
        }
    }
    
    private void updateInheritableMarkerImpl4VW( final InheritableMarker inheritable ){
        final String[] oldValues = inheritableMarker_.get( SgfId.VIEW );
        final String[] newValues = inheritable.get( SgfId.VIEW );
        SgfPoint[] oldPoints = getPoints( oldValues );
        SgfPoint[] newPoints = getPoints( newValues );
        
        // With neither an old nor a new view, nothing changes.
        if( oldPoints == null && newPoints == null ){
            return;
        }
        
        // An absent or empty view stands for the whole board.
        if( oldPoints == null || oldPoints.length == 0 ){
            final Set< SgfPoint > all = nodeView_.getSize().all();
            oldPoints = all.toArray( new SgfPoint[ all.size() ] );
        }     
              
        // On a 19x19 board with no old view and a new view of 4 points, all 361 points are queued,
        // then the 4 points are marked and queued again.
        for( int i = 0; i < oldPoints.length; i++ ){
            addRedrawPoint( oldPoints[ i ] );
        }
        // An absent or empty new view marks every point with VIEW.
        if( newPoints == null || newPoints.length == 0 ){
            final Set< SgfPoint > all = nodeView_.getSize().all();
            newPoints = all.toArray( new SgfPoint[ all.size() ] );
        }        
        for( int i = 0; i < newPoints.length; i++ ){
            addMarker( newPoints[ i ], SgfId.VIEW );
            addRedrawPoint( newPoints[ i ] );
        }
    }

        
    private SgfPoint[] getPoints( final  String[] values ){
        // Null stays null, so callers can tell an absent property from an empty one.
        return ( values == null ) ? null : SgfPoint.parse( nodeView_.getSize(), values );
    }
        
    private void updateOverblockMarker( final NodeView nodeView ){
        final OverblockMarker newMarker = nodeView.getOverblockMarker();
        boolean isEmpty = overblockMarker_.isEmpty() && newMarker.isEmpty();
        // Replaces the held overblock marker with the node's; hasOverblockMark, getLabels and
        // getLine read it.
        overblockMarker_.set( newMarker );
        
        if( isEmpty ){
            return;
        }
    }
    
    
    public SgfRectangle calcView(){
        final SgfRectangle ret = new SgfRectangle();
        final SgfPoint[] points = getMarkerPoints( SgfId.VIEW );
        // Folds each VIEW point into the rectangle through intersect.
        for( int i = 0; i < points.length; i++ ){
            ret.intersect( points[ i ] );
        }
        // Without VIEW markers the rectangle covers the whole board; on a 9x9 board that is (1,1)
        // to (9,9).
        if( points.length == 0 ){
            final SgfSize size = nodeView_.getSize();
            ret.set(
                    SgfPoint.create( size, 1, 1 ),
                    SgfPoint.create( size, size.width(), size.height() ) 
            );
        }
        return ret;
    }
    
    public Set< SgfPoint > getRedrawBlocks(){
        // Returns a new set on each call holding the union of durable, current transient and
        // previous transient points.
        final Set< SgfPoint > allPoints = new TreeSet< SgfPoint >();  
        allPoints.addAll( durablePaintings_ );
        allPoints.addAll( transientPaintings_ );
        allPoints.addAll( lastTransientPaintings_ );
        return allPoints;
    }
    
    public Label[] getLabels(){
        // Labels and lines come from the last stored overblock marker, read with the current board
        // size.
        return overblockMarker_.getLabels( nodeView_.getSize() );
    }
    
    public SgfLine[] getLine( final SgfId sgfType ){
        return overblockMarker_.getLine( sgfType, nodeView_.getSize() );
    }
    
}
