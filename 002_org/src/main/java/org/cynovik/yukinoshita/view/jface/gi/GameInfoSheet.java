/*
 * Displays one game type's info as a column of read-only GiLine text controls inside a vertically
 * scrolling ScrolledComposite. Lines are added and labelled before createContents, which builds
 * one control per line. update(Node) passes the node to each line and then resizes, hinting every
 * line to the frame's width so that wrapped text gets its height. The private Adapter listens for
 * broker events: a game update searches back from the current node for game info, and a wheel
 * event scrolls when the pointer is over the sheet.
 */
package org.cynovik.yukinoshita.view.jface.gi;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.jface.util.Geometry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ScrollBar;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Objects;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.type.GameType;
import org.cynovik.swt.Swts;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.EventBrokerMonitor;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.monitor.GameInfoNodeMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.MouseWheelMonitor;

public class GameInfoSheet implements YukinoshitaPanel, EventBrokerMonitor {

	private GameType gameType_;
	
	private ScrolledComposite scFrame_;
	private Composite frame_;
	
	private final List<GiLine> giLines_;

	private final Adapter adapter_;
	private EventBroker eventBroker_;

	public GameInfoSheet() {
		// Unparsable ids given to setGameTypeId also fall back to GAME.
		gameType_ = GameType.GAME;
		scFrame_ = null;
		frame_ = null;
		giLines_ = new ArrayList<GiLine>();

		adapter_ = new Adapter();
		eventBroker_ = EventBroker.NULL_BROKER;
	}

	public Object getAdapter(final Class<?> adapterType) {
		if (adapterType == null) return null;
		if (adapterType.isAssignableFrom(adapter_.getClass())) return adapter_;
		return null;
	}

	// WidgetContainer

	/* (非 Javadoc)
	 * @see org.cynovik.swt.WidgetContainer#createContents(org.eclipse.swt.widgets.Composite)
	 */
	public Control createContents(final Composite parent) {
		ArgumentChecker.throwIfNull(parent);
		// Only a vertical bar: the content is stretched to the client width and scrolled up and
		// down.
		scFrame_ = new ScrolledComposite(parent, SWT.V_SCROLL);
		scFrame_.setExpandHorizontal(true);
		scFrame_.setExpandVertical(true);
		
		frame_ = new Composite(scFrame_, SWT.NONE);

		GridLayout layout = new GridLayout(1, false);
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 4;
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		frame_.setLayout(layout);
		for (GiLine line : giLines_) {
			Control c = line.createContents(frame_);
			// No width hint yet; resized sets one per line once the client size is known.
			c.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		}

		scFrame_.addControlListener(new ControlAdapter() {
			@Override
			public void controlResized(ControlEvent e) {
				resized();
			}
		});
		scFrame_.setContent(frame_);
		
		return scFrame_;
	}

	private void resized() {
		Point clientSize = Geometry.getSize(scFrame_.getClientArea());

		// The frame's size when wrapped to the client width; its x becomes every line's width
		// hint.
		Point minSize = frame_.computeSize(clientSize.x, SWT.DEFAULT);

		for (GiLine line : giLines_) {
			((GridData) line.getControl().getLayoutData()).widthHint = minSize.x;
		}
		// The heights follow the new hints, and so does the room the parent gives the sheet.
		scFrame_.setMinSize(frame_.computeSize(clientSize.x, SWT.DEFAULT, true));
		scFrame_.requestLayout();
	}

	/* (非 Javadoc)
	 * @see org.cynovik.swt.WidgetContainer#close()
	 */
	public void close() {
		// do nothing
	}

	/* (非 Javadoc)
	 * @see org.cynovik.swt.WidgetContainer#getControl()
	 */
	public Control getControl() {
		return scFrame_;
	}

	public GameType getGameType() {
		return gameType_;
	}

	public void setGameTypeId(final String typeId) {
		ArgumentChecker.throwIfNull(typeId);
		gameType_ = GameType.parseQuietly(typeId, GameType.GAME);
	}

	public void addLine(final GiLine line) {
		ArgumentChecker.throwIfNull(line);
		// Line controls are only built in createContents, so lines belong here before it runs.
		giLines_.add(line);
	}

	public void setLabel(final Properties properties) {
		ArgumentChecker.throwIfNull(properties);
		for (GiLine line : giLines_)
			line.setLabel(properties);
	}

	// EventBrokerMonitor
	/* (非 Javadoc)
	 * @see org.cynovik.yukinoshita.events.EventBrokerMonitor#setEventBroker(org.cynovik.yukinoshita.events.EventBroker)
	 */
	public void setEventBroker(final EventBroker eventBroker) {
		ArgumentChecker.throwIfNull(eventBroker);

		eventBroker_.removeView(this);
		eventBroker_ = eventBroker;
		eventBroker_.addView(this);
	}

	// GameInfoSheet

	public void update(final Node node) {
		ArgumentChecker.throwIfNull(node);
		for (GiLine line : giLines_)
			line.currentChanged(node);
		// createContents must have run, since frame_ is packed and resized reads the line
		// controls.
		frame_.pack();
		resized();
	}

	private class Adapter implements MouseWheelMonitor, GameMonitor, GameInfoNodeMonitor {

		public boolean mouseWheelRolled(final Point point, final int direction) {
			// The wheel is claimed if the pointer is over the frame or any line; false leaves it
			// unhandled, and true is returned even when there is no vertical bar.
			boolean isOn = Swts.isMouseOn(frame_);
			for (GiLine line : giLines_) {
				isOn |= Swts.isMouseOn(line.getControl());
			}
			if (!isOn) return false;

			ScrollBar verticalBar = scFrame_.getVerticalBar();
			if (verticalBar == null) return true;

			// Moves 10 per wheel step: from selection 25, direction 1 gives 35 and direction -1
			// gives 15, before preventOverRange is given the bar's minimum and maximum.
			int newSelection = Objects.preventOverRange(verticalBar.getSelection() + direction * 10,
					verticalBar.getMinimum(), verticalBar.getMaximum());
			// The origin is moved along with the bar, and only when the value changed.
			if (verticalBar.getSelection() != newSelection) {
				verticalBar.setSelection(newSelection);
				scFrame_.setOrigin(0, newSelection);
			}
			return true;
		}

		public void update(final RgtProxy proxy) {
			ArgumentChecker.throwIfNull(proxy);
			// Ignored until the controls exist.
			if (scFrame_ == null) return;
			
			NodeList nodeList = proxy.getNodeList();
			int currentNodeIndex = proxy.getCurrentNodeIndex();

			// Walks back from the current node: with current index 5 and game info at 2, nodes 5,
			// 4, 3 and 2 are checked, then the sheet is filled from node 2 and scrolled to the
			// top.
			for (int i=currentNodeIndex; 0<=i; --i) {
				NodeView nodeView = nodeList.getNodeView(i);
				if (nodeView.containsPropertyType(PropertyType.GAME_INFO)) {
					gameInfoChanged(nodeView);
					Point p = scFrame_.getOrigin();
					if (p.x != 0 || p.y != 0) {
						scFrame_.setOrigin(0, 0);
					}
					return;
				}
			}
			// With no game-info node at or before the current one, node 0 is used and the scroll
			// position is left as it is.
			gameInfoChanged(nodeList.getNodeView(0));
		}
		
		public void gameInfoChanged(final NodeView nodeView) {
			ArgumentChecker.throwIfNull(nodeView);
			if (scFrame_ == null) return;
			GameInfoSheet.this.update(nodeView.copyNode());
		}

	}// Adapter
	
}//GameInfoSheet
