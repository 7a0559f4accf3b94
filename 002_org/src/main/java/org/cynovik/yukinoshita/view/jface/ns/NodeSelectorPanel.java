/*
 * Lists every node of the active game in a table, under the variation buttons, and keeps the
 * current node selected. rows_ mirrors the game's node list: the Adapter rebuilds it on a new game
 * or a context change, replaces its tail on a node-list update, and rebuilds it when
 * currentChanged finds the sizes differ. refresh copies rows_ into the viewer and select
 * highlights rgtProxy_'s current index. Clicking a row or pressing Home, End, PageUp or PageDown
 * sends commands through eventBroker_ instead of moving the table directly, and the table then
 * follows the node events. The fields come last, but as instance initializers they are all set
 * before any method runs.
 */
package org.cynovik.yukinoshita.view.jface.ns;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.swt.Layouts;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.TieredModelEventNotifier;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.ViewerUtils;
import org.cynovik.yukinoshita.view.cmd.NodeSelectionCommand;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.monitor.ContextMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeListMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

/**
 * ノード選択パネル
 *
 * The variation buttons above the table of the nodes of the active game. Choosing a row moves to
 * that node.
 */
public class NodeSelectorPanel implements YukinoshitaPanel
{
	/** 列の幅: 手数, 経過時間, 着手, ツリー */
	private static final int[] COLUMN_WIDTHS = { 60, 60, 50, 150 };

	// YukinoshitaPanel

	@Override
	public Object getAdapter(final Class<?> adapterType)
	{
		// isInstance matches each interface of the Adapter, so a request for any of its monitor
		// types returns the same object.
		if (adapterType == null)
			return null;
		if (adapterType.isInstance(adapter_))
			return adapter_;
		return null;
	}

	@Override
	public Control createContents(final Composite parent)
	{
		frame_ = new Composite(parent, SWT.NONE);
		frame_.setLayout(Layouts.createForm(0, 0, 0));

		// The variation buttons sit at the top at their preferred height.
		final Control variations = variationSelectorPanel_.createContents(frame_);
		{
			final FormData data = Layouts.createSpreadFormData(0);
			data.bottom = null;
			variations.setLayoutData(data);
		}

		// SINGLE selection matches the one-node command sent below.
		viewer_ = new TableViewer(frame_, SWT.SINGLE | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER);
		final Table table = viewer_.getTable();
		for (int width : COLUMN_WIDTHS)
		{
			// The columns have widths only and no header text.
			new TableColumn(table, SWT.LEFT).setWidth(width);
		}
		// Each element of the input array is one NodeView row, drawn by labelProvider_.
		viewer_.setContentProvider(ArrayContentProvider.getInstance());
		viewer_.setLabelProvider(labelProvider_);
		{
			final FormData data = Layouts.createSpreadFormData(0);
			data.top = new FormAttachment(variations);
			table.setLayoutData(data);
		}
		table.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(final SelectionEvent e)
			{
				// The index is -1 when nothing is selected. Clicking the row that is already
				// current sends no command, and no command is sent before a game arrives.
				final int index = table.getSelectionIndex();
				if (0 <= index && rgtProxy_ != null && index != rgtProxy_.getCurrentNodeIndex())
					eventBroker_.executeCommand(new NodeSelectionCommand(index));
			}
		});
		table.addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(final KeyEvent e)
			{
				// Without a game there is no node list to move in.
				if (rgtProxy_ == null)
					return;
				switch (e.keyCode)
				{
				// Only these four keys are taken over; the arrow keys keep the table's own
				// behavior.
				case SWT.HOME:
				case SWT.END:
				case SWT.PAGE_UP:
				case SWT.PAGE_DOWN:
					// The commands move the node; the table follows through currentChanged.
					e.doit = false;
					ViewerUtils.handleSelectNode(e.keyCode, rgtProxy_.getNodeList(), eventBroker_);
					break;
				default:
					break;
				}
			}
		});
		// Rows that arrived before the table existed were kept in rows_ and are shown now.
		refresh();
		return frame_;
	}

	@Override
	public Control getControl()
	{
		return frame_;
	}

	@Override
	public void close()
	{
		Ios.closeQuietly(variationSelectorPanel_);
	}

	/**
	 * 表を行の一覧と現在のノードに合わせる。
	 */
	private void refresh()
	{
		if (viewer_ == null || viewer_.getTable().isDisposed())
			return;
		// The viewer gets a fresh array, so changes to rows_ only show after the next refresh.
		viewer_.setInput(rows_.toArray());
		select();
	}

	private void select()
	{
		if (viewer_ == null || viewer_.getTable().isDisposed() || rgtProxy_ == null)
			return;
		final Table table = viewer_.getTable();
		final int index = rgtProxy_.getCurrentNodeIndex();
		// The selection is skipped while the table has fewer rows than the current index needs,
		// e.g. before rows_ has caught up with the game.
		if (index < table.getItemCount())
		{
			table.setSelection(index);
			table.showSelection();
		}
	}

	private class Adapter extends TieredModelEventNotifier
			implements GameMonitor, NodeListMonitor, NodeMonitor, ContextMonitor
	{
		@Override
		protected Adaptable[] getAdaptables()
		{
			// The broker is handed on to the variation buttons.
			return new Adaptable[] { variationSelectorPanel_ };
		}

		@Override
		public void setEventBroker(final EventBroker eventBroker)
		{
			ArgumentChecker.throwIfNull(eventBroker);
			// The panel moves from the old broker to the new one; at first the old broker is
			// NULL_BROKER.
			eventBroker_.removeView(NodeSelectorPanel.this);
			eventBroker_ = eventBroker;
			eventBroker_.addView(NodeSelectorPanel.this);
			super.setEventBroker(eventBroker);
		}

		/** 局面が変わったら、全ノードを並べ直す */
		@Override
		public void update(final RgtProxy rgtProxy)
		{
			ArgumentChecker.throwIfNull(rgtProxy);
			rgtProxy_ = rgtProxy;
			final NodeList nodeList = rgtProxy.getNodeList();
			// The rows are refilled in node-list order, so a row's position equals its node index.
			rows_.clear();
			for (int i = 0; i < nodeList.size(); ++i)
			{
				rows_.add(nodeList.getNodeView(i));
			}
			refresh();
		}

		/** 送られたノードは一覧の末尾の部分で、その前の行はそのまま残す */
		@Override
		public void update(final NodeView[] nodeViews)
		{
			ArgumentChecker.throwIfNull((Object) nodeViews);
			if (rgtProxy_ == null)
				return;
			// Example: the list holds 10 nodes and 3 views arrive, so start is 7; a 12-row rows_
			// drops to 7 and then grows back to 10. With more views than nodes, start is 0 and
			// every row is replaced.
			final int start = Math.max(0, rgtProxy_.getNodeList().size() - nodeViews.length);
			while (start < rows_.size())
			{
				rows_.remove(rows_.size() - 1);
			}
			rows_.addAll(Arrays.asList(nodeViews));
			refresh();
		}

		/** ノードが増減したときは、全ノードを並べ直す */
		@Override
		public void currentChanged(final NodeView newCurrent)
		{
			ArgumentChecker.throwIfNull(newCurrent);
			// A different row count means nodes were added or removed, so a full rebuild is done,
			// which also selects the current row.
			if (rgtProxy_ != null && rows_.size() != rgtProxy_.getNodeList().size())
			{
				update(rgtProxy_);
				return;
			}
			select();
		}

		@Override
		public void attributeChanged(final Set<String> targets)
		{
			if (targets.contains(CoordinatesLabelProvider.CONTEXT.id()))
			{
				// Only a change to the coordinate label provider matters here; the new provider
				// affects how the move column is drawn.
				labelProvider_.setProvider(
						Yukinoshita.context(null).getProvider(CoordinatesLabelProvider.class));
				// The rows are read again: ending a problem's solving undoes its moves and tells of
				// the context before the views are told of the nodes.
				if (rgtProxy_ != null)
					update(rgtProxy_);
			}
		}
	}

	// fields ---------------------------------------------------------------
	private final VariationSelectorPanel variationSelectorPanel_ = new VariationSelectorPanel();
	/**
	 * Shared by the viewer and attributeChanged, which swaps its coordinate provider.
	 */
	private final NodeListLabelProvider labelProvider_ = new NodeListLabelProvider();
	/**
	 * Holds the current game's node views in node order; it can be filled before the table exists.
	 */
	private final List<NodeView> rows_ = new ArrayList<NodeView>();
	/**
	 * Set by the Adapter and used by the table listeners to send commands; NULL_BROKER until a
	 * broker is attached.
	 */
	private EventBroker eventBroker_ = EventBroker.NULL_BROKER;
	private RgtProxy rgtProxy_ = null;
	private Composite frame_ = null;
	private TableViewer viewer_ = null;
	private final Adapter adapter_ = new Adapter();
}
