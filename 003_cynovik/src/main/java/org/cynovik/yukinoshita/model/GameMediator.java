/*
 * GameMediator manages one game tree, an editable node list built from it and a command driver,
 * and every edit goes through them. Commands run through executeCommand, and the inner listener
 * moves the list's position after each execute, undo or redo while counting real changes. A
 * problem-solving mode starts from the constructor when the tree's game type datum is PROBLEM, or
 * when called. Entering it saves four display context values and swaps in "no label" ones.
 * Finishing it undoes back to the StartSolvingProblem command and puts the saved values back, and
 * changes made while solving are never counted.
 */
package org.cynovik.yukinoshita.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.cynovik.cmd.Command;
import org.cynovik.cmd.CommandDriver;
import org.cynovik.cmd.CommandDriverListener;
import org.cynovik.cmd.RedoUndoController;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.BasicFinder;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.sgf.util.provider.crdlp.NoCoordinatesProvider;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.model.cmd.Command4NodeList;
import org.cynovik.yukinoshita.model.cmd.SelectVariation;
import org.cynovik.yukinoshita.model.cmd.StartSolvingProblem;
import org.cynovik.yukinoshita.view.provider.blklp.BlockLabelProvider;
import org.cynovik.yukinoshita.view.provider.blklp.NoBlockLabelProvider;
import org.cynovik.yukinoshita.view.provider.vlp.NoVariationProvider;
import org.cynovik.yukinoshita.view.provider.vlp.VariationLabelProvider;

/**
 * <pre>
 * Modelの状態( {@link NodeList} ＆ {@link CommandDriver} )を一元的に管理
 * {@link Command}を実行する唯一の窓口
 * </pre>
 */
public class GameMediator
{
    public GameMediator( RootGameTree root )
    {
        // sidetrackContextMap_ and the listener must exist before initializeByGameType, because
        // starting problem mode fills the map and executes a command through the driver. The
        // counter is zeroed last, so setup never leaves the model marked changed.
        ArgumentChecker.throwIfNull( root );
        root_ = root;
        nodeList_ = new EditableNodeList( root_ );
        commandDriver_ = new CommandDriver();
        commandDriver_.addListener( new ChangeListener() );
        sidetrackContextMap_ = new HashMap< String, Object >();
        initializeByGameType();
        changedCounter_ = 0;
    }
    
    private void initializeByGameType()
    {
        isSolvingProblem_ = false;
        // Starts at the last node of the list, before the game type check can switch into problem
        // mode.
        nodeList_.setPositionIndex( nodeList_.size() - 1 );
        
        String datum = BasicFinder.findDatum( root_.getSequence(), SgfId.GAME_TYPE );
        if( datum.equals( GameType.PROBLEM.getString() ) ) {
            startSolvingProblem();
        }
    }
    
    public RootGameTree getRootGameTree()
    {
        return root_;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //  Command
    ////////////////////////////////////////////////////////////////////////////
    public void executeCommand( Command4NodeList command )
    {
        // A command may arrive unbound (null list) or already bound to this mediator's list. A
        // list from another mediator is rejected with IllegalArgumentException. Execution then
        // triggers ChangeListener.executed, which moves the position to the command's executed
        // index.
        ArgumentChecker.throwIfNull( command );
        EditableNodeList editableNodeList = command.getEditableNodeList();
        if( editableNodeList != null ) {
            if( nodeList_ != editableNodeList ) {
                throw new IllegalArgumentException( "Bad match of EditableNodeList" );
            }
        }
        command.setEditableNodeList( nodeList_ );
        commandDriver_.execute( command );
    }
    
    public RedoUndoController getRedoUndoController()
    {
        return commandDriver_.getRedoUndoController();
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //  NodeList & NodeIndex
    ////////////////////////////////////////////////////////////////////////////
    public NodeList getNodeList()
    {
        return nodeList_;
    }
    
    public NodeView getCurrentNodeView()
    {
        return nodeList_.getNodeView( nodeList_.getPositionIndex() );
    }
    
    public int getCurrentNodeIndex()
    {
        return nodeList_.getPositionIndex();
    }
    
    public void setNodeIndex( int index )
    {
        nodeList_.setPositionIndex( index );
    }
    
    public NodeView setNodeIndexDelta( int delta )
    {
        // The result is clamped into [0, size-1]. Example with size 5 and position 3: a delta of
        // +10 gives 13, clamped to 4; a delta of -7 gives -4, clamped to 0.
        int newIndex = nodeList_.getPositionIndex();
        newIndex += delta;
        if( newIndex < 0 ) {
            newIndex = 0;
        } else if( nodeList_.size() <= newIndex ) {
            newIndex = nodeList_.size() - 1;
        }
        nodeList_.setPositionIndex( newIndex );
        return getCurrentNodeView();
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //  Change
    ////////////////////////////////////////////////////////////////////////////
    public GameType getGameType()
    {
        return root_.getGameType();
    }
    
    /**
     * The listener keeps changedCounter_ in step with the undo history and moves the node list
     * position after every driver event.
     */
    private class ChangeListener implements CommandDriverListener
    {
        public ChangeListener()
        {
            // Matching uses getClass, so only these exact classes are ignored, not their
            // subclasses.
            ignoreCommandSet_ = new HashSet< Class< ? extends Command4NodeList > >();
            ignoreCommandSet_.add( SelectVariation.class );
            ignoreCommandSet_.add( StartSolvingProblem.class );
        }
        
        private boolean isChangedCommand( Command command )
        {
            // Nothing counts as a change while solving, and neither do variation selections or the
            // problem start itself.
            return ! isSolvingProblem_ && ! ignoreCommandSet_.contains( command.getClass() );
        }

        @Override
        public void undoExecuted( Command command )
        {
            // Undo decrements the counter, so the count can come back to zero. Example: two edits
            // give 2, and undoing both gives 0, so isChanged is false again.
            if( isChangedCommand( command ) ) {
                --changedCounter_;
            }
            if( command instanceof Command4NodeList ) {
                // Node-list commands restore their own undone index. Any other command type sends
                // the position to 0.
                nodeList_.setPositionIndex( ( (Command4NodeList) command ).getUndoneNodeIndex() );
            } else {
                nodeList_.setPositionIndex( 0 );
            }
        }

        @Override
        public void executed( Command command )
        {
            if( isChangedCommand( command ) ) {
                ++changedCounter_;
            }
            if( command instanceof Command4NodeList ) {
                // Both execute and redo use the executed index, so the view after a redo matches
                // the view after the first run.
                nodeList_.setPositionIndex( ( (Command4NodeList) command ).getExecutedNodeIndex() );
            } else {
                nodeList_.setPositionIndex( 0 );
            }
        }

        @Override
        public void redoExecuted( Command command )
        {
            if( isChangedCommand( command ) ) {
                ++changedCounter_;
            }
            if( command instanceof Command4NodeList ) {
                nodeList_.setPositionIndex( ( (Command4NodeList) command ).getExecutedNodeIndex() );
            } else {
                nodeList_.setPositionIndex( 0 );
            }
        }
        
        private final Set< Class< ? extends Command4NodeList > > ignoreCommandSet_;
    }
    
    public boolean isChanged()
    {
        // Any nonzero value counts, negative included. Example: after clearChanged, undoing one
        // earlier edit leaves -1, and isChanged returns true.
        if( changedCounter_ == 0 ) {
            return false;
        } else {
            return true;
        }
    }
    
    public void clearChanged()
    {
        // This sets a new baseline only. The undo history itself is left as it is.
        changedCounter_ = 0;
    }
    
    private final RootGameTree root_;
    private final EditableNodeList nodeList_;
    private final CommandDriver commandDriver_;
    private int changedCounter_;
    
    ////////////////////////////////////////////////////////////////////////////
    //  Problem
    ////////////////////////////////////////////////////////////////////////////
    public void startSolvingProblem()
    {
        // Restarting while already solving first ends the old session. That restores the original
        // context, so the map below saves pre-problem values, not the "no label" ones.
        if( isSolvingProblem_ ) {
            finishSolvingProblem();
        }
        
        //// モデルの状態を設定し、最初にcontextを初期化
        storeContextForSolvingProblem();
        // The flag is set before executing, so the StartSolvingProblem command and everything
        // after it skip the change counter.
        isSolvingProblem_ = true;
        StartSolvingProblem command = new StartSolvingProblem( this );
        commandDriver_.execute( command );
    }
    
    private void storeContextForSolvingProblem()
    {
        // Four entries are saved: the last-move-mark attribute, keyed by its id, and three
        // providers, keyed by their interface class names. Each is then replaced for this root
        // only, and one event names all four keys.
        Context context = Yukinoshita.context();
        // Only the most recent session's values are kept.
        sidetrackContextMap_.clear();
        sidetrackContextMap_.put(
                Context.SHOW_LAST_MOVE_MARK.id(),
                context.getAttribute( Context.SHOW_LAST_MOVE_MARK.id(), root_ ) );
        sidetrackContextMap_.put(
                BlockLabelProvider.class.getName(),
                context.getProvider( BlockLabelProvider.class, root_ ) );
        sidetrackContextMap_.put(
                VariationLabelProvider.class.getName(),
                context.getProvider( VariationLabelProvider.class, root_ ) );
        sidetrackContextMap_.put(
                CoordinatesLabelProvider.class.getName(),
                context.getProvider( CoordinatesLabelProvider.class, root_ ) );
        
        context.setAttribute(
                Context.SHOW_LAST_MOVE_MARK.id(), Boolean.FALSE, root_ );
        context.setProvider(
                BlockLabelProvider.class, NoBlockLabelProvider.class, root_ );
        context.setProvider(
                VariationLabelProvider.class, NoVariationProvider.class, root_ );
        context.setProvider(
                CoordinatesLabelProvider.class, NoCoordinatesProvider.class, root_ );
        
        Set< String > keyset = sidetrackContextMap_.keySet();
        context.fireAttributeChanged( keyset.toArray( new String[keyset.size()] ) );
    }
    
    public void finishSolvingProblem()
    {
        // Calling this outside problem mode does nothing.
        if( ! isSolvingProblem_ ) {
            return;
        }
        
        //// StartSolvingProblemまでundoしてlistenerに状態を変更させる
        Command command;
        Command firstCommand = null;
        // Commands are undone one at a time until a StartSolvingProblem is undone, which makes the
        // listener move the position back. firstCommand holds the most recent command undone, so a
        // failed search can be rolled back.
        while( true ) {
            if( ! commandDriver_.isUndoable() ) {
                if( firstCommand != null ) {
                    // Redo runs until the first undone command comes back, compared by identity.
                    // This returns the history to where it stood before the exception is thrown.
                    while( firstCommand != commandDriver_.redo() ) {}
                }
                isSolvingProblem_ = false;
                restoreContextBySolvingProblem();
                throw new IllegalStateException( "Can't find StartSolvingProblem command." );
            }
            command = commandDriver_.undo();
            if( firstCommand == null ) {
                firstCommand = command;
            }
            // The search stops at the nearest StartSolvingProblem, meaning the newest one in the
            // history.
            if( command instanceof StartSolvingProblem ) {
                break;
            }
        }
        
        //// モデルの状態を設定し、再度contextを初期化
        isSolvingProblem_ = false;
        restoreContextBySolvingProblem();
    }
    
    private void restoreContextBySolvingProblem()
    {
        Context context = Yukinoshita.context();
        // Every saved entry goes back through setAttribute under its saved key, the provider
        // entries included. The change event then fires for the same keys.
        Iterator< Entry< String, Object > > it = sidetrackContextMap_.entrySet().iterator();
        while( it.hasNext() ) {
            Entry< String, Object > entry = it.next();
            context.setAttribute( entry.getKey(), entry.getValue(), root_ );
        }
        Set< String > keyset = sidetrackContextMap_.keySet();
        context.fireAttributeChanged( keyset.toArray( new String[keyset.size()] ) );
    }
    
    private final Map< String, Object > sidetrackContextMap_;
    private boolean isSolvingProblem_;
    
    public SgfPoint[] findInvalidPoints()
    {
        // A separate driver keeps the SelectVariation commands used for traversal out of the
        // user's undo history. Undoing all of them restores the variation choices, and the
        // position is reset afterwards.
        CommandDriver driver4Validate = new CommandDriver();
        int positionIndex = nodeList_.getPositionIndex();
        Set< SgfPoint > invalidPoint = validatePoint( nodeList_, positionIndex, driver4Validate );
        while( driver4Validate.isUndoable() ) {
            driver4Validate.undo();
        }
        nodeList_.setPositionIndex( positionIndex );
        return invalidPoint.toArray( new SgfPoint[invalidPoint.size()] );
    }
    
    private Set< SgfPoint > validatePoint( EditableNodeList nodeList, int nodeIndex, CommandDriver driver4Validate )
    {
        // Validation walks forward from nodeIndex and collects each board's invalid points until
        // it reaches a node that has variations.
        Set< SgfPoint > invalidPoint = new HashSet< SgfPoint >();

        while( nodeIndex < nodeList.size() ) {
            nodeList.setPositionIndex( nodeIndex );
            NodeEntity entity = nodeList.getPosition();
            invalidPoint.addAll( entity.getIgoBoard().validate() );
            
            // Zero variations means the line just continues to the next index.
            if( entity.getNodeTree().getVariationSize() == 0 ) {
                ++nodeIndex;
            } else {
                int nextNodeIndex = nodeIndex + 1;
                // Example: a node at index 2 with variation size 3. The walk recurses from 3 along
                // the branch currently selected, then selects variations 1 and 2 in turn and
                // recurses from 3 each time.
                invalidPoint.addAll( validatePoint( nodeList, nextNodeIndex, driver4Validate ) );
                for( int i = 1; i < entity.getNodeTree().getVariationSize(); ++i ) {
                    // The recursion moved the position, so it is reset to the branching node
                    // before selecting the next variation.
                    nodeList.setPositionIndex( nodeIndex );
                    SelectVariation command = new SelectVariation( i );
                    command.setEditableNodeList( nodeList );
                    driver4Validate.execute( command );
                    invalidPoint.addAll( validatePoint( nodeList, nextNodeIndex, driver4Validate ) );
                }
                // Everything after this node was covered by the recursive calls, so the loop ends
                // here.
                break;
            }
        }
        return invalidPoint;
    }
    
    ////////////////////////////////////////////////////////////////////////////
    //  Context
    ////////////////////////////////////////////////////////////////////////////
    public CurrentContext getContext()
    {
        // Returns the current context for this root game tree, not a global one.
        return Yukinoshita.context().getCurrent( root_ );
    }
}
