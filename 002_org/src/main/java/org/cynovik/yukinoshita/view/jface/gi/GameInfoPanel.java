/*
 * Shows the game-info sheet for the current game's type. One GameInfoSheet per GameType is kept in
 * a map, and a StackLayout in frame_ raises the matching sheet's control, creating that control on
 * first use. createDefaultPanel fills the map with game, problem and drill sheets labelled from
 * the package messages. The private Adapter registers the panel and every mapped sheet with a new
 * broker and switches sheets on a GameMonitor update, while update(RootGameTree) switches the
 * sheet and also fills it. createContents must run first, since updateSheet lays out frame_.
 */
package org.cynovik.yukinoshita.view.jface.gi;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Messages;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.util.BasicFinder;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.EventBrokerMonitor;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;

public class GameInfoPanel implements YukinoshitaPanel {

	/**
	 * Labels in the sheets below are %-prefixed message keys; each create method ends with
	 * setLabel, which passes these properties down to every item.
	 */
	static public GameInfoPanel createDefaultPanel() {
		Messages messages = Messages.createByPackage(GameInfoPanel.class);
		Properties properties = messages.getAll();

		GameInfoPanel panel = new GameInfoPanel();

		// The three sheets have distinct game types, so each add succeeds.
		panel.add(createGameSheet(properties));
		panel.add(createProblemSheet(properties));
		panel.add(createDrillSheet(properties));

		return panel;
	}

	static private GameInfoSheet createGameSheet(final Properties properties) {
		GameInfoSheet sheet = new GameInfoSheet();
		sheet.setGameTypeId(GameType.GAME.getString());
		GiLine line;
		GiItem item;

		line = new GiLine();
		item = new GiItem("%GiItem.lbGameName", "GN"); //$NON-NLS-1$ //$NON-NLS-2$
		item.addEmpty(new GiEmpty("GN" , "%GiItem.lbGameNameEmpty")); //$NON-NLS-1$ //$NON-NLS-2$
		line.addItem(item);
		sheet.addLine(line);

		line = new GiLine();
		line.addItem(new GiItem("%GiItem.lbBlack", "PB[BR]")); //$NON-NLS-1$ //$NON-NLS-2$
		line.addItem(new GiItem("%GiItem.lbWhite", "PW[WR] ")); //$NON-NLS-1$ //$NON-NLS-2$
		sheet.addLine(line);

		line = new GiLine();
		item = new GiItem("%GiItem.lbHandicap", "HA"); //$NON-NLS-1$ //$NON-NLS-2$
		item.addEmpty(new GiEmpty("HA" , "%GiItem.lbHandicapEmpty")); //$NON-NLS-1$ //$NON-NLS-2$
		// A handicap of 0 uses the same message key as a missing one; each pattern is anchored, so
		// a value such as 10 matches none of ^0$ to ^9$.
		item.addEnum(new GiEnum("HA", "^0$", "%GiItem.lbHandicapEmpty")); //$NON-NLS-1$ //$NON-NLS-2$
		item.addEnum(new GiEnum("HA", "^1$", "%GiItem.lbHandicap1")); //$NON-NLS-1$ //$NON-NLS-2$
		item.addEnum(new GiEnum("HA", "^2$", "%GiItem.lbHandicap2")); //$NON-NLS-1$ //$NON-NLS-2$
		item.addEnum(new GiEnum("HA", "^3$", "%GiItem.lbHandicap3")); //$NON-NLS-1$ //$NON-NLS-2$
		item.addEnum(new GiEnum("HA", "^4$", "%GiItem.lbHandicap4")); //$NON-NLS-1$ //$NON-NLS-2$
		item.addEnum(new GiEnum("HA", "^5$", "%GiItem.lbHandicap5")); //$NON-NLS-1$ //$NON-NLS-2$
		item.addEnum(new GiEnum("HA", "^6$", "%GiItem.lbHandicap6")); //$NON-NLS-1$ //$NON-NLS-2$
		item.addEnum(new GiEnum("HA", "^7$", "%GiItem.lbHandicap7")); //$NON-NLS-1$ //$NON-NLS-2$
		item.addEnum(new GiEnum("HA", "^8$", "%GiItem.lbHandicap8")); //$NON-NLS-1$ //$NON-NLS-2$
		item.addEnum(new GiEnum("HA", "^9$", "%GiItem.lbHandicap9")); //$NON-NLS-1$ //$NON-NLS-2$
		line.addItem(item);
		line.addItem(new GiItem("%GiItem.lbKomi", "KM")); //$NON-NLS-1$ //$NON-NLS-2$
		line.addItem(new GiItem("%GiItem.lbResult", "RE")); //$NON-NLS-1$ //$NON-NLS-2$
		sheet.addLine(line);

		line = new GiLine();
		line.addItem(new GiItem("%GiItem.lbGameComment", "GC")); //$NON-NLS-1$ //$NON-NLS-2$
		sheet.addLine(line);

		// Runs after every line is added, since it only reaches lines already in the sheet.
		sheet.setLabel(properties);
		return sheet;
	}

	static private GameInfoSheet createProblemSheet(final Properties properties) {
		GameInfoSheet sheet = new GameInfoSheet();
		sheet.setGameTypeId(GameType.PROBLEM.getString());
		GiLine line;

		line = new GiLine();
		line.addItem(new GiItem("%GiItem.lbProblemName", "GN")); //$NON-NLS-1$ //$NON-NLS-2$
		sheet.addLine(line);

		line = new GiLine();
		line.addItem(new GiItem("%GiItem.lbProblemResult", "RE")); //$NON-NLS-1$ //$NON-NLS-2$
		line.addItem(new GiItem("%GiItem.lbProblemLevel", "BR")); //$NON-NLS-1$ //$NON-NLS-2$
		sheet.addLine(line);

		line = new GiLine();
		line.addItem(new GiItem("%GiItem.lbProblemTime", "TM")); //$NON-NLS-1$ //$NON-NLS-2$
		sheet.addLine(line);

		line = new GiLine();
		line.addItem(new GiItem("%GiItem.lbProblemComment", "GC")); //$NON-NLS-1$ //$NON-NLS-2$
		sheet.addLine(line);

		sheet.setLabel(properties);
		return sheet;
	}

	static private GameInfoSheet createDrillSheet(final Properties properties) {
		GameInfoSheet sheet = new GameInfoSheet();
		sheet.setGameTypeId(GameType.DRILL.getString());
		GiLine line;

		line = new GiLine();
		line.addItem(new GiItem("%GiItem.lbDrillName", "GN")); //$NON-NLS-1$ //$NON-NLS-2$
		sheet.addLine(line);

		line = new GiLine();
		line.addItem(new GiItem("%GiItem.lbDrillLevel", "BR")); //$NON-NLS-1$ //$NON-NLS-2$
		sheet.addLine(line);

		line = new GiLine();
		line.addItem(new GiItem("%GiItem.lbDrillComment", "GC")); //$NON-NLS-1$ //$NON-NLS-2$
		sheet.addLine(line);

		sheet.setLabel(properties);
		return sheet;
	}


	/**
	 * Shared with frame_ from createContents; its topControl picks the visible sheet.
	 */
	private final StackLayout stackLayout_;
	private Composite frame_;
	/**
	 * Null until the first updateSheet; afterwards it is the sheet last shown.
	 */
	private GameInfoSheet currentSheet_;
	private GameInfoSheet blankSheet_;
	
	//getControl時に作ればいいのでは?
	private final Map<GameType,GameInfoSheet> panelsMap_;
	
	private final Adapter adapter_;

	
	/**
	 * Sheets must be added before the broker is set, because setEventBroker passes the broker only
	 * to sheets already in the map.
	 */
	public GameInfoPanel() {
		stackLayout_ = new StackLayout();
		frame_ = null;
		currentSheet_ = null;
		
		panelsMap_ = new HashMap<GameType,GameInfoSheet>();
		
		adapter_ = new Adapter();
	}


	// Adaptable

	/* (非 Javadoc)
	 * @see org.cynovik.util.Adaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(final Class<?> adapterType) {
		if (adapterType == null) return null;
		// Returns the adapter for any type it can be assigned to, such as EventBrokerMonitor or
		// GameMonitor, and null otherwise.
		if (adapterType.isAssignableFrom(adapter_.getClass())) {
			return adapter_;
		}
		return null;
	}


	//WidgetContainer

	/* (非 Javadoc)
	 * @see org.cynovik.swt.WidgetContainer#createContents(org.eclipse.swt.widgets.Composite)
	 */
	public Control createContents(final Composite parent) {
		// No sheet control is built here; topControl stays null, so the frame is empty until the
		// first update picks a sheet.
		frame_ = new Composite(parent, SWT.NONE);
		frame_.setLayout(stackLayout_);
		stackLayout_.topControl = null;		
		return frame_;
	}

	/* (非 Javadoc)
	 * @see org.cynovik.swt.WidgetContainer#close()
	 */
	public void close() {
		//do nothing
	}

	/* (非 Javadoc)
	 * @see org.cynovik.swt.WidgetContainer#getControl()
	 */
	public Control getControl() {
		return frame_;
	}


	//

	public boolean add(final GameInfoSheet giSheet) {
		ArgumentChecker.throwIfNull(giSheet);
		// Keyed by the sheet's own game type: a second sheet of the same type is refused with
		// false, and the first one is kept.
		GameInfoSheet aSheet = panelsMap_.get(giSheet.getGameType());
		if (aSheet != null) return false;
		panelsMap_.put(giSheet.getGameType(), giSheet);
		return true;
	}


	
	
	/**
	 * An unknown type gets a blank sheet that is not put in the map. It never receives the broker,
	 * and one blank sheet is built once and shared by every unknown type.
	 */
	private GameInfoSheet getSheet(final GameType gameType) {
		GameInfoSheet giSheet = panelsMap_.get(gameType);
		
		if (giSheet == null) {
			if (blankSheet_ == null) blankSheet_ = new GameInfoSheet();
			giSheet = blankSheet_;
		}
		return giSheet;
	}
	
	
	/**
	 * Needs a non-null tree and an existing frame_. The sheet is filled from the first GAME_INFO
	 * node found from the root, or from an empty Node when none is found, so the sheet's update
	 * never gets null.
	 */
	public void update(final RootGameTree rootGameTree) {
		updateSheet(rootGameTree.getGameType());
		
		//ルートからの順方向の検索をしている。
		Node node = BasicFinder.findNode(rootGameTree.getSequence(), PropertyType.GAME_INFO);
		//Sequenceが空(のはずはないけれど)
		if (node == null) node = new Node();

		currentSheet_.update(node);
	}

	private void updateSheet(final GameType gameType) {
		currentSheet_ = getSheet(gameType);
		
		// Example: showing GAME, then PROBLEM, then GAME again creates the game sheet's control
		// only on the first pass and merely raises it on the third.
		Control widget = currentSheet_.getControl();
		if (widget == null) widget = currentSheet_.createContents(frame_);
		stackLayout_.topControl = widget;
		// StackLayout only shows the new topControl after the frame is laid out again.
		frame_.layout();
	}
	
	
	private class Adapter implements EventBrokerMonitor, GameMonitor {

		/**
		 * The adapter tracks its own broker, separate from any sheet's.
		 */
		private EventBroker eventBroker_;
		
		Adapter() {
			eventBroker_ = EventBroker.NULL_BROKER;
		}
		

		// EventBrokerMonitor
		
		/* (非 Javadoc)
		 * @see org.cynovik.yukinoshita.events.EventBrokerMonitor#setEventBroker(org.cynovik.yukinoshita.events.EventBroker)
		 */
		public void setEventBroker(final EventBroker eventBroker) {
			ArgumentChecker.throwIfNull(eventBroker);
			
			// The panel's view moves from the old broker, at first NULL_BROKER, to the new one.
			eventBroker_.removeView(GameInfoPanel.this);
			eventBroker_ = eventBroker;
			eventBroker_.addView(GameInfoPanel.this);
			
			// The blank sheet used for unknown types is not in the map and never gets the broker.
			for (GameInfoSheet panel : panelsMap_.values()) {
				panel.setEventBroker(eventBroker);
			}
		}
		
		
		//GameMonitor

		/* (非 Javadoc)
		 * @see org.cynovik.yukinoshita.view.monitor.GameMonitor#update(org.cynovik.yukinoshita.model.RgtProxy)
		 */
		public void update(final RgtProxy proxy) {
			ArgumentChecker.throwIfNull(proxy);
			//コントロール作成前は何もしない
			if (frame_ == null) return;
			// This only switches which sheet is visible; filling it is left to the sheets, which
			// get the broker above and carry their own GameMonitor adapter.
			updateSheet(proxy.getGameType());
		}
		
	}//Adapter
	
}//GameInfoPanel
