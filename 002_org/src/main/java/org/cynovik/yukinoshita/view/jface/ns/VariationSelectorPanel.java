/*
 * Shows the variations of the current node as a wrapping row of radio buttons, and turns a button
 * choice into a SelectVariation command on the event broker. The inner Adapter, handed out by
 * getAdapter, receives the broker and each new current node, and every node change refreshes the
 * buttons through update. Buttons are created as needed and never removed; surplus ones are hidden
 * and excluded from the layout, so the list only grows. update does nothing until createContents
 * has built the frame and a node has arrived, whichever comes last.
 */
package org.cynovik.yukinoshita.view.jface.ns;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.jface.ImageResource;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.Stone;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.EventBrokerMonitor;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.SelectVariation;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.jface.resource.NodeImage;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;
import org.cynovik.yukinoshita.view.provider.vlp.VariationLabelProvider;

/**
 * 変化選択パネル
 *
 * One radio button per variation of the current node; choosing one selects that variation.
 */
public class VariationSelectorPanel implements YukinoshitaPanel
{
	/** 変化が選ばれた */
	public void variationChanged(final MoveButton button)
	{
		ArgumentChecker.throwIfNull(button);
		// The button's index is its position in buttons_, which update keeps equal to the
		// variation index it displays.
		eventBroker_.executeCommand(new SelectVariation(button.getIndex(), true));
	}

	// YukinoshitaPanel

	@Override
	public Object getAdapter(final Class<?> adapterType)
	{
		if (adapterType == null)
			return null;
		// isInstance returns the adapter for any type it implements, so a request for either
		// EventBrokerMonitor or NodeMonitor gets the same object.
		if (adapterType.isInstance(adapter_))
			return adapter_;
		return null;
	}

	@Override
	public Control createContents(final Composite parent)
	{
		frame_ = new Composite(parent, SWT.NONE);
		final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.wrap = true;
		frame_.setLayout(layout);
		// Filling the frame at once covers a current node that arrived before the widgets existed.
		update();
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
		// Each button is closed, but the list keeps them.
		for (MoveButton button : buttons_)
		{
			button.close();
		}
	}

	/**
	 * ボタンを現在のノードの変化に合わせる。変化が一つ以下ならボタンは隠す。
	 */
	private void update()
	{
		// Both callers land here, so whichever of createContents and currentChanged runs second
		// does the first real fill.
		if (frame_ == null || frame_.isDisposed() || nodeView_ == null)
			return;
		final NodeView[] variations = nodeView_.getVariations();
		// A lone variation is just the main line, so one or no variations gives size 0 and hides
		// every button; three variations give size 3.
		final int size = (variations.length < 2) ? 0 : variations.length;
		final CurrentContext context = Yukinoshita.context(null);
		final VariationLabelProvider labels = context.getProvider(VariationLabelProvider.class);
		final CoordinatesLabelProvider coordinates = context.getProvider(CoordinatesLabelProvider.class);

		// Each new button takes buttons_.size() as its index before being added, so indexes run 0,
		// 1, 2 in list order.
		while (buttons_.size() < size)
		{
			final MoveButton button = new MoveButton(this, buttons_.size(), SWT.RADIO);
			button.createContents(frame_).setLayoutData(new RowData());
			buttons_.add(button);
		}
		for (int i = 0; i < buttons_.size(); ++i)
		{
			final MoveButton button = buttons_.get(i);
			final boolean visible = i < size;
			((RowData) button.getControl().getLayoutData()).exclude = !visible;
			button.setVisible(visible);
			if (!visible)
				continue;
			final Stone move = variations[i].getMove();
			final SgfPoint point = move.getPoint();
			// A move with no point (such as a pass) gets an empty coordinate label.
			button.set(labels.getVariationLabel(i), getImage(move.getColor()),
					(point == null) ? "" : coordinates.getMoveLabel(point));
			// Only the button whose index matches the node's selected variation is checked.
			button.setSelection(i == nodeView_.getSelectedVariationIndex());
		}
		// The frame's size may change with the number of visible buttons, so the parent is laid
		// out again, including its descendants.
		frame_.getParent().layout(true, true);
	}

	private static ImageResource getImage(final SgfColor color)
	{
		// Any other color, null included, falls back to the VNONE image.
		if (SgfColor.BLACK.equals(color))
			return NodeImage.BLACK;
		if (SgfColor.WHITE.equals(color))
			return NodeImage.WHITE;
		return NodeImage.VNONE;
	}

	private class Adapter implements EventBrokerMonitor, NodeMonitor
	{
		@Override
		public void setEventBroker(final EventBroker eventBroker)
		{
			ArgumentChecker.throwIfNull(eventBroker);
			// The panel leaves the previous broker before joining the new one, so it stays
			// registered with only one; the first previous broker is NULL_BROKER.
			eventBroker_.removeView(VariationSelectorPanel.this);
			eventBroker_ = eventBroker;
			eventBroker_.addView(VariationSelectorPanel.this);
		}

		@Override
		public void currentChanged(final NodeView newCurrent)
		{
			ArgumentChecker.throwIfNull(newCurrent);
			nodeView_ = newCurrent;
			update();
		}
	}

	// fields ---------------------------------------------------------------
	private EventBroker eventBroker_ = EventBroker.NULL_BROKER;
	private NodeView nodeView_ = null;
	private Composite frame_ = null;
	private final List<MoveButton> buttons_ = new ArrayList<MoveButton>();
	private final Adapter adapter_ = new Adapter();
}
