/*
 * Wraps one game tree with a node list editor and a command driver so that edits run as undoable
 * commands, tracks whether the game has unsaved edits, and manages problem-solving mode. Commands
 * go through executeCommand to the driver. The inner listener reacts to each execute, undo and
 * redo by adjusting a change counter and moving the current node to the index the command
 * recorded. Starting a problem saves three display settings from the game's context, hides them
 * and runs a StartSolvingProblem marker command; finishing undoes back to that marker, drops the
 * redo history and restores the settings.
 */
package org.cynovik.yukinoshita.model;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.cynovik.cmd.Command;
import org.cynovik.cmd.CommandDriver;
import org.cynovik.cmd.CommandDriver.Status;
import org.cynovik.cmd.CommandDriverListener;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.ProblemProperties;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.BasicFinder;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.sgf.util.provider.crdlp.NoCoordinatesProvider;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.DatabaseManager;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.model.cmd.NodeListCommand;
import org.cynovik.yukinoshita.model.cmd.SelectVariation;
import org.cynovik.yukinoshita.model.cmd.StartSolvingProblem;
import org.cynovik.yukinoshita.view.provider.vlp.NoVariationProvider;
import org.cynovik.yukinoshita.view.provider.vlp.VariationLabelProvider;

/**
 * All GameEntity operation must be executed via {@link RgtProxy}
 */
public class RgtProxy {
	private final RootGameTree root_;
	private final NodeListEditor nodeList_;
	private final CommandDriver commandDriver_;
	/**
	 * Executed edits minus undone edits. Any nonzero value means changed, so executing then
	 * undoing one edit goes 1 then 0.
	 */
	private int changedCounter_;
	private boolean isSolvingProblem_;
	/**
	 * When the current attempt at the problem started, in milliseconds.
	 */
	private long solvingStartTime_;
	/**
	 * Context values saved when solving starts, keyed by attribute id or provider interface name,
	 * and written back when solving finishes.
	 */
	private final Map<String, Object> sidetrackContextMap_;

	public RgtProxy(RootGameTree root) {
		this(root, false);
	}
	
	public RgtProxy(RootGameTree root, boolean changed) {
		ArgumentChecker.throwIfNull(root);
		root_ = root;
		nodeList_ = new NodeListEditor(root_);
		commandDriver_ = new CommandDriver();
		commandDriver_.addListener(new ChangeListener());
		sidetrackContextMap_ = new HashMap<String, Object>();
		// Size minus one: a list of 8 nodes starts at index 7.
		nodeList_.setPositionIndex(nodeList_.size() - 1); // Last node
		// With changed set, executing and then undoing one edit goes 1, 2, 1, so the game still
		// counts as changed.
		changedCounter_ = changed ? 1 : 0;
	}
	
	/**
	 * Starts solving a problem. Called by the owner once this proxy is stored: starting tells the
	 * views, and they ask the owner for the active game again.
	 */
	void initializeByGameType() {
		// Only a root sequence whose game-type datum equals the problem type's string enters
		// solving mode.
		if(BasicFinder.findDatum(root_.getSequence(), SgfId.GAME_TYPE).equals(GameType.PROBLEM.getString())) {
			startSolvingProblem();
		}
	}
	
	public RootGameTree getRootGameTree() {
		return root_;
	}
	
	public Status executeCommand(NodeListCommand cmd) {
		ArgumentChecker.throwIfNull(cmd);
		final NodeListEditor nodeList = cmd.getNodeListEditor();
		// A command bound to another editor is rejected, and an unbound one is bound here, so a
		// command can only edit this game's node list.
		if(nodeList != null && nodeList_ != nodeList) {
			throw new IllegalArgumentException("Bad match of NodeListEditor");
		}
		cmd.setNodeListEditor(nodeList_);
		return commandDriver_.execute(cmd);
	}
	
	public Status undo() {
		return commandDriver_.undo();
	}
	
	public Status redo() {
		return commandDriver_.redo();
	}
	
	public Status getCommandDriverStatus() {
		return commandDriver_.getStatus();
	}
	
	public NodeList getNodeList() {
		return nodeList_;
	}
	
	public NodeView getCurrentNodeView() {
		return nodeList_.getNodeView(nodeList_.getPositionIndex());
	}
	
	public int getCurrentNodeIndex() {
		return nodeList_.getPositionIndex();
	}
	
	/**
	 * Walks backward from the current node to the nearest node holding a property of the given
	 * type, or -1 if none does; from index 5 with a match only at 2, the result is 2.
	 */
	public int findNodeView(final PropertyType pt) {
		int result = getCurrentNodeIndex();
		nodeList_.getNodeView(0);
		while(0 <= result && ! nodeList_.getNodeView(result).containsPropertyType(pt)) {
			--result;
		}
		return result;
	}
	
	public void setNodeIndex(int index) {
		nodeList_.setPositionIndex(index);
	}
	
	/**
	 * Clamps to the list: at index 3 a delta of -10 gives 0, and in a list of 8 at index 6 a delta
	 * of +5 gives 7.
	 */
	public NodeView setNodeIndexDelta(int indexDelta) {
		int newIndex = nodeList_.getPositionIndex() + indexDelta;
		if(newIndex < 0) {
			newIndex = 0;
		} else if(nodeList_.size() <= newIndex) {
			newIndex = nodeList_.size() - 1;
		}
		nodeList_.setPositionIndex(newIndex);
		return getCurrentNodeView();
	}
	
	public GameType getGameType() {
		return root_.getGameType();
	}
	
	public boolean isChanged() {
		return changedCounter_ != 0;
	}
	
	public void clearChanged() {
		changedCounter_ = 0;
	}
	
	public void startSolvingProblem() {
		// Finishing first undoes the earlier attempt and restores the settings, so the values
		// saved next are the visible ones and not the hidden ones.
		if(isSolvingProblem_) {
			finishSolvingProblem();
		}
		storeContextForSolvingProblem();
		isSolvingProblem_ = true;
		solvingStartTime_ = System.currentTimeMillis();
		final StartSolvingProblem cmd = new StartSolvingProblem(this);
		// Runs on the driver directly; the flag is already set, so the listener doesn't count the
		// marker as a change.
		commandDriver_.execute(cmd);
	}
	
	private void storeContextForSolvingProblem() {
		final CurrentContext ctx = getContext();
		sidetrackContextMap_.clear();
		sidetrackContextMap_.put(Context.SHOW_LAST_MOVE_MARK.id(), ctx.getAttribute(Context.SHOW_LAST_MOVE_MARK.id()));
		sidetrackContextMap_.put(VariationLabelProvider.class.getName(), ctx.getProvider(VariationLabelProvider.class));
		sidetrackContextMap_.put(CoordinatesLabelProvider.class.getName(), ctx.getProvider(CoordinatesLabelProvider.class));
		
		ctx.setAttribute(Context.SHOW_LAST_MOVE_MARK.id(), Boolean.FALSE);
		ctx.setProvider(VariationLabelProvider.class, NoVariationProvider.class);
		ctx.setProvider(CoordinatesLabelProvider.class, NoCoordinatesProvider.class);
		
		// Listeners hear about all three keys in one event.
		Yukinoshita.context().fireAttributeChanged(new HashSet<String>(sidetrackContextMap_.keySet()));
	}
	
	public void finishSolvingProblem() {
		if(! isSolvingProblem_) {
			return;
		}
		
		// Undoes until the marker is reached, remembering the first command undone. When the
		// marker is found, solving ends, the redo history is cleared so attempt moves can't
		// return, and the settings are restored.
		Command current = null;
		while(commandDriver_.getStatus().isUndoable()) {
			final Command undo = commandDriver_.undo().getExecutedCommand();
			if(current == null) {
				current = undo;
			}
			if(undo instanceof StartSolvingProblem) {
				isSolvingProblem_ = false;
				commandDriver_.clearRedo();
				restoreContextBySolvingProblem();
				return;
			}
		}
		// No marker was found, so everything undone is redone up to the first command undone.
		// Solving then ends and the settings are restored before the exception.
		if(current != null) {
			while(current != commandDriver_.redo().getExecutedCommand());
		}
		isSolvingProblem_ = false;
		restoreContextBySolvingProblem();
		throw new IllegalStateException("Can't find StartSolvingProblem command.");
	}
	
	/**
	 * Records the result of the current attempt, with the seconds since it started, when
	 * {@link Context#SAVE_PROBLEM_RESULT} is on.
	 */
	public void saveProblemResult(final ProblemStatus status) {
		// Elapsed time is truncated to whole seconds: started at 1000 ms and now 62500 ms gives
		// 61.
		if(getContext().getAttribute(Context.SAVE_PROBLEM_RESULT)) {
			DatabaseManager.instance().insertScore(root_, status,
					ProblemProperties.parsePpQuietly(BasicFinder.findDatum(root_.getSequence(), SgfId.PROBLEM_PROPERTIES)),
					(int)((System.currentTimeMillis() - solvingStartTime_) / 1000));
		}
	}
	
	private void restoreContextBySolvingProblem() {
		final CurrentContext ctx = getContext();
		// Every saved entry goes back through setAttribute, the provider entries included, under
		// their interface names as keys.
		for(Iterator i = sidetrackContextMap_.entrySet().iterator(); i.hasNext(); ) {
			final Map.Entry entry = (Map.Entry)i.next();
			ctx.setAttribute((String)entry.getKey(), entry.getValue());
		}
		Yukinoshita.context().fireAttributeChanged(new HashSet<String>(sidetrackContextMap_.keySet()));
	}
	
	public SgfPoint[] findInvalidPoints() {
		final NodeListEditor tmpNodeList = nodeList_;
		// A separate driver keeps the variation selections out of the proxy's undo history and
		// away from the change listener. Undoing all of them and resetting the index afterwards
		// returns the list to where it was.
		final CommandDriver tmpCmdDrv = new CommandDriver();
		final int savedIndex = tmpNodeList.getPositionIndex();
		final Set validationResult = validatePoint(tmpNodeList, savedIndex, tmpCmdDrv);
		// restore position
		while(tmpCmdDrv.getStatus().isUndoable()) {
			tmpCmdDrv.undo();
		}
		tmpNodeList.setPositionIndex(savedIndex);
		return (SgfPoint[])validationResult.toArray(new SgfPoint[validationResult.size()]);
	}
	
	/**
	 * Follows the selected line from the given index, adding each board's validation result. At a
	 * branch it recurses from the next node for the current selection, then selects each other
	 * variation in turn and recurses again. The loop then stops, because the nodes after a branch
	 * belong to whichever variation is selected. For a node at index 3 with three variations, it
	 * recurses from 4 three times, with variations 1 and 2 selected for the second and third
	 * passes.
	 */
	private Set<SgfPoint> validatePoint(NodeListEditor nodeList, int currentNodeIndex, CommandDriver tmpCmdDrv) {
		final Set<SgfPoint> result = new HashSet<SgfPoint>();
		while(currentNodeIndex < nodeList.size()) {
			nodeList.setPositionIndex(currentNodeIndex);
			final NodeEntity ne = nodeList.getPosition();
			result.addAll(ne.getIgoBoard().validate());
			final int varSize = ne.getNodeTree().getVariationSize();
			if(varSize == 0) {
				++currentNodeIndex;
			} else {
				final int nextNodeIndex = currentNodeIndex + 1;
				result.addAll(validatePoint(nodeList, nextNodeIndex, tmpCmdDrv));
				for(int i = 1; i < ne.getNodeTree().getVariationSize(); ++i) {
					// The recursion moved the position, so the branch node is selected again
					// before choosing the next variation.
					nodeList.setPositionIndex(currentNodeIndex);
					final SelectVariation cmd = new SelectVariation(i);
					cmd.setNodeListEditor(nodeList);
					tmpCmdDrv.execute(cmd);
					result.addAll(validatePoint(nodeList, nextNodeIndex, tmpCmdDrv));
				}
				break;
			}
		}
		return result;
	}
	
	public CurrentContext getContext() {
		return Yukinoshita.context(root_);
	}
	
	private class ChangeListener implements CommandDriverListener {
		private final Set<Class<? extends NodeListCommand>> ignoreCommandSet_;
		
		public ChangeListener() {
			ignoreCommandSet_ = new HashSet<Class<? extends NodeListCommand>>();
			ignoreCommandSet_.add(SelectVariation.class);
			// Selecting a variation and starting a problem don't edit the game, so they never
			// count as changes.
			ignoreCommandSet_.add(StartSolvingProblem.class);
		}
		
		private boolean isChangedCommand(Command cmd) {
			// While solving, no command counts as a change, because finishing undoes them all.
			return !isSolvingProblem_ && !ignoreCommandSet_.contains(cmd.getClass());
		}
		
		public void undoExecuted(Command cmd) {
			if(isChangedCommand(cmd)) {
				--changedCounter_;
			}
			if(cmd instanceof NodeListCommand) {
				// A node list command puts the position at the index it recorded; any other
				// command resets it to node 0.
				nodeList_.setPositionIndex(((NodeListCommand)cmd).getUndoneNodeIndex());
			} else {
				nodeList_.setPositionIndex(0);
			}
		}

		public void executed(Command cmd) {
			if(isChangedCommand(cmd)) {
				++changedCounter_;
			}
			if(cmd instanceof NodeListCommand) {
				nodeList_.setPositionIndex(((NodeListCommand)cmd).getExecutedNodeIndex());
			} else {
				nodeList_.setPositionIndex(0);
			}
		}

		public void redoExecuted(Command cmd) {
			if(isChangedCommand(cmd)) {
				++changedCounter_;
			}
			if(cmd instanceof NodeListCommand) {
				nodeList_.setPositionIndex(((NodeListCommand)cmd).getExecutedNodeIndex());
			} else {
				nodeList_.setPositionIndex(0);
			}
		}
	}
}
