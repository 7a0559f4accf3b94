/*
 * Gives a read-only view of one game-tree node by wrapping a NodeEntity. Most methods hand off to
 * the entity, its node tree or its board. getNextMoveColor and getVariationHash walk back along
 * getPrevious to the first node. findProperty searches upward through findAbove. The point-type
 * queries combine the board's stones with its forbidden-move test, so callers can tell what may be
 * played at a point.
 */
package org.cynovik.yukinoshita.model;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.sgf.util.Stone;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.board.IgoBoardView;
import org.cynovik.yukinoshita.model.board.InheritableMarker;
import org.cynovik.yukinoshita.model.board.OverblockMarker;

public final class NodeView {
	
	private final NodeEntity nodeEntity_;
	private final RootView rootView_;

	public NodeView( NodeEntity nodeEntity ){
		ArgumentChecker.throwIfNull( nodeEntity );
		nodeEntity_ = nodeEntity;
		
		// The RootView is built once per NodeView, from the root game tree that the entity's node
		// tree reaches.
		rootView_ = new RootView( nodeEntity_.getNodeTree().getRootGameTree() );		
	}
	
	public RootView getRootView(){
		return rootView_;
	}

	public NodeList getNodeList(){
		return nodeEntity_.getNodeList();
	}

	/**
	 * @return a copy of this node, free to be edited
	 */
	public Node copyNode(){
		return new Node( nodeEntity_.getNode() );
	}

	public boolean isSameNodeEntity( NodeView nodeView ){
		ArgumentChecker.throwIfNull( nodeView );
		// Two views count as the same when their entities are equal, even if the views are
		// distinct objects.
		return nodeEntity_.equals( nodeView.nodeEntity_ );
	}

	public IgoBoardView getIgoBoard(){
		return nodeEntity_.getIgoBoard();
	}

	/**
	 * @return the stones of the color captured up to this node
	 */
	public List< Stone > getCaptured( SgfColor color ){
		return nodeEntity_.getIgoBoard().getCaptured( color );
	}

	public InheritableMarker getInheritableDecoration(){
		return nodeEntity_.getInheritableDecoration();
	}
	
	public boolean containsPropertyType( PropertyType propertyType ){
		ArgumentChecker.throwIfNull( propertyType );
		// True as soon as any property id of the node has the given type; a node without
		// properties gives false.
		for( SgfId sgfId : nodeEntity_.getNode().getPropertyIds() ){
			if( sgfId.propertyType() == propertyType ){
				return true;
			}
		}
		return false;
	}
	
    public int variationSize() {
        return nodeEntity_.getNodeTree().getVariationSize();
    }

	public NodeView[] getVariations(){
		NodeEntity[] entities = nodeEntity_.getVariations();
		NodeView[] ret = new NodeView[ entities.length ];
		for( int i = 0; i < ret.length; i++ ){
			// Each entity supplies its own view, so the array keeps the entity's variation order.
			ret[ i ] = entities[ i ].getNodeView();
		}		
		return ret;
	}
	
    public Stone getMove(){
		return nodeEntity_.getMove();
	}
	
	public Property getProperty( SgfId id ){
		return nodeEntity_.getNode().getProperty( id );
	}
	
	public Property findProperty( SgfId sgfId ){
		ArgumentChecker.throwIfNull( sgfId );
		// Finds the nearest entity holding a property of this type. Null when none exists; that
		// entity may still lack this particular id, and then the result is null too.
		NodeEntity neGameInfo_ = nodeEntity_.findAbove(sgfId.propertyType() );
		if( neGameInfo_ == null ) return null;
		return neGameInfo_.getNode().getProperty( sgfId );
	}
	
	public boolean isChildrenStyle(){
		return nodeEntity_.getNodeTree().isChildrenStyle();
	}	
	
	public SgfColor getOppositeColor(){
		// In children style the color is the one due to move next; otherwise it is the color of
		// this node's own move.
		return isChildrenStyle() ? 
			getNextMoveColor() :
			getMove().getColor();
	}
	
	public int getSelectedVariationIndex(){
		return nodeEntity_.getSelectedVariationIndex();
	}
	
	/**
	 * Starts at -1 and adds every selected variation index from this node back to the first,
	 * skipping -1 entries; for example, indexes 2, -1 and 1 give -1 + 2 + 1 = 2.
	 */
	public int getVariationHash(){
		NodeEntity ne = nodeEntity_;
		int hash = -1;
		while( ne != null ){
			int index = ne.getSelectedVariationIndex();
			if( index != -1 ){
				hash += index;
			}
			ne = ne.getPrevious();
		}
		return hash;
	}
	
	public OverblockMarker getOverblockMarker(){
		return new OverblockMarker( nodeEntity_.getNode() );
	}
	
	public SgfSize getSize(){
		return nodeEntity_.getNodeTree().getSize();
	}
	
	
	public SgfColor getNextMoveColor(){
		NodeEntity entity = nodeEntity_;
		// The nearest node with a SETUP property decides alone: its PLAYER_TO_PLAY color, or null
		// without one. Otherwise the first colored move found gives its opposite, so a black last
		// move yields white; reaching the first node gives null.
		do{
			if( entity.getNode().contains( PropertyType.SETUP )){
				Property property = entity.getNode().getProperty( SgfId.PLAYER_TO_PLAY );
				if( property != null ){
					return SgfColor.parseQuietly( property.getString() );
				}
				return null;
			}else{
				SgfColor curColor = entity.getMove().getColor();
				if( curColor != null ){
					return curColor.opposite();
				}
			}
			entity = entity.getPrevious();
		}while( entity != null );
		return null;
	}
	
	public boolean isFirst(){
		return ( nodeEntity_.getPrevious() == null ) ?
			true : 
			false;
	}
	
	public boolean isLast(){
		NodeTree nodeTree = nodeEntity_.getNodeTree();
		// Last only when the game tree has no child trees and the node tree reports this as its
		// last node.
		return ( nodeTree.getGameTree().getChildrenSize() == 0 && nodeTree.isLastNode() )  ?
				true : 
				false;
	}

	
	public EnumSet< SgfPointType > getPointTypes( SgfPoint point ) {
		ArgumentChecker.throwIfNull( point );
		EnumSet< SgfPointType > ret = EnumSet.noneOf( SgfPointType.class );
		
		IgoBoardView igoBoard = nodeEntity_.getIgoBoard();
		// Without a board every point reports both FORBIDDEN and EMPTY.
		if( igoBoard == null ){
        	ret.add( SgfPointType.FORBIDDEN );
        	ret.add( SgfPointType.EMPTY );
			return ret;
		}

        Stone stone = igoBoard.getStone( point );
        if( stone == null ){
        	ret.add( SgfPointType.EMPTY );
        }else if(  SgfColor.BLACK.equals( stone.getColor() ) ){
        	ret.add( SgfPointType.BLACK );
        }else if(  SgfColor.WHITE.equals( stone.getColor() ) ){
        	ret.add( SgfPointType.WHITE );
        }else{
            assert false : "Known types are found:" + stone.getColor(); 
        }
        
    	// The forbidden test asks whether the player after this node's move may play here, given
    	// this move and the stones it captured; the result can hold a stone color together with
    	// FORBIDDEN.
    	Stone lastMove = nodeEntity_.getMove();
        if( lastMove.isValid() && 
        	igoBoard.isForbiddenMove(
        			point, 
        			lastMove.getColor().opposite(),
        			lastMove.getPoint(),
        			nodeEntity_.getLastCaptured() 
        	)
        ){
        	ret.add( SgfPointType.FORBIDDEN );        	
        }
        
        return ret;
	}
	
	public SgfPointType getPointTypes4Variation( SgfPoint point ) {
		ArgumentChecker.throwIfNull( point );

		// In children style the answer comes from this node's board; otherwise this node is an
		// alternative to its own move, so the previous node's board decides.
		if (isChildrenStyle()) {
			EnumSet<SgfPointType> set = getPointTypes(point);
			return set.contains(SgfPointType.FORBIDDEN) ? SgfPointType.FORBIDDEN
					: SgfPointType.EMPTY;
		}

		NodeEntity previous = nodeEntity_.getPrevious();

		// A point on the first node, or one occupied on the previous board, is FORBIDDEN; if the
		// previous move is invalid, any empty point is EMPTY.
		if (previous != null
				&& previous.getIgoBoard().getStone(point) == null) {
			if (!previous.getMove().isValid()) {
				return SgfPointType.EMPTY;
			}
			return previous
					.getIgoBoard()
					.isForbiddenMove(point, previous.getMove().getColor().opposite(),
							previous.getMove().getPoint(),
							previous.getLastCaptured()) ? SgfPointType.FORBIDDEN
					: SgfPointType.EMPTY;
		}
		return SgfPointType.FORBIDDEN;
	}


	public Set<SgfPoint> getInvalid(){
		return nodeEntity_.getInvalid();
	}

	public boolean appends( final SgfId sgfId ){
		return nodeEntity_.appends( sgfId );
	}

}
