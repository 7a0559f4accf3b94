/*
 * Builds an SWT panel with a game chooser on top and, below it, a tab folder of four child panels
 * (move tree, game info, root annotation, score). Only the move tab gets its content at build
 * time; the other tabs build their controls the first time they are selected, using the panel
 * stored in each tab's data under KEY_PANEL. The inner Adapter gives all five child panels to a
 * tiered event notifier as adaptables and registers this panel with whichever event broker is
 * injected. createContents must run before getControl returns anything but null.
 */
package org.cynovik.yukinoshita.view.jface.gm;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.swt.Layouts;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.TieredModelEventNotifier;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.jface.ann.GameInfoAnnotationPanel;
import org.cynovik.yukinoshita.view.jface.ann.RootAnnotationPanel;

public class ControllerPanel implements YukinoshitaPanel {

	/** message labels for each tab. */
	private static final Message LB_MOVE = new Message(ControllerPanel.class, "lbMove");
	private static final Message LB_GAME = new Message(ControllerPanel.class, "lbGame");
	private static final Message LB_ROOT = new Message(ControllerPanel.class, "lbRoot");
	private static final Message LB_SCORE = new Message(ControllerPanel.class, "lbScore");

	/** Key to keep panel object at tab item data. */
	private static final String KEY_PANEL = "PANEL";

	/**
	 * Shown above the tab folder rather than as a tab, but still listed among the adaptables so it
	 * receives broker events.
	 */
	private final GameChooserPanel gameChooserPanel_  = new GameChooserPanel();

	private final RootGameTreePanel rootGameTreePanel_ = new RootGameTreePanel();

	private final GameInfoAnnotationPanel gameInfoAnnotationPanel_ = new GameInfoAnnotationPanel();

	private final RootAnnotationPanel rootAnnotationPanel_ = new RootAnnotationPanel();

	private final ScorePanel scorePanel_ = new ScorePanel();

	/**
	 * Set only by createGameTabFolder; getControl returns this field, so it stays null until
	 * createContents has run.
	 */
	private CTabFolder tabFolder_ = null;

	private final Adapter adapter_ = new Adapter();

	/**
	 * Constructor.
	 */
	public ControllerPanel() {
		super();
	}

	/**
	 * Getter for adapter.
	 * @param adapterType key to search in Class object.
	 * @return adapter object or null if it is not found.
	 */
	public Object getAdapter(final Class<?> adapterType) {
		if (adapterType == null) return null;
		// Returns adapter_ when the requested type is Adapter or one of its supertypes, such as
		// TieredModelEventNotifier; any other type gets null.
		if (adapterType.isAssignableFrom(adapter_.getClass())) return adapter_;
		return null;
	}

	/**
	 * Create Control component.
	 * @param parent parent composite.
	 * @return Control object.
	 */
	public Control createContents(final Composite parent) {
		final Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(Layouts.createForm(0, 0, 0));
		final Control gcc = gameChooserPanel_.createContents(top);
		{
			final FormData data = Layouts.createSpreadFormData(0);
			// Clearing the bottom attachment lets the chooser keep its natural height at the top
			// instead of stretching over the whole form.
			data.bottom = null;
			gcc.setLayoutData(data);
		}
		final Control gtc = createGameTabFolder(top);
		{
			final FormData data = Layouts.createSpreadFormData(0);
			// Attaching the top edge to the chooser puts the tab folder directly below it, filling
			// the remaining space.
			data.top = new FormAttachment(gcc);
			gtc.setLayoutData(data);
		}

		return top;
	}

	/**
	 * Create tab folder.
	 * @param parent parent object.
	 * @return Control object.
	 */
	private Control createGameTabFolder(final Composite parent) {
		tabFolder_ = new CTabFolder(parent, SWT.BORDER | SWT.TOP);
		final Display display = tabFolder_.getDisplay();
		tabFolder_.setForeground(display.getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
		// Paints selected tabs with a vertical gradient from highlight shadow to background across
		// the full (100 percent) height.
		tabFolder_.setSelectionBackground(
				new Color[]{
						display.getSystemColor(SWT.COLOR_WIDGET_HIGHLIGHT_SHADOW),
						display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND),
				},
				new int[]{100},
				true);
		// The move tab is built and selected up front, because selecting it here does not go
		// through the lazy creation in the listener below.
		CTabItem it = new CTabItem(tabFolder_, SWT.NONE);
		it.setControl(rootGameTreePanel_.createContents(tabFolder_));
		it.setText(LB_MOVE.get());
		it.setData(KEY_PANEL, rootGameTreePanel_);
		tabFolder_.setSelection(it);

		// Has no control yet; the selection listener creates it on first selection.
		it = new CTabItem(tabFolder_, SWT.NONE);
		it.setText(LB_GAME.get());
		it.setData(KEY_PANEL, gameInfoAnnotationPanel_);

		it = new CTabItem(tabFolder_, SWT.NONE);
		it.setText(LB_ROOT.get());
		it.setData(KEY_PANEL, rootAnnotationPanel_);

		it = new CTabItem(tabFolder_, SWT.NONE);
		it.setText(LB_SCORE.get());
		it.setData(KEY_PANEL, scorePanel_);

		tabFolder_.addSelectionListener(new SelectionAdapter() {
			/* (Non Javadoc)
			 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
			 */
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final CTabItem item= tabFolder_.getSelection();
				final YukinoshitaPanel p= (YukinoshitaPanel) item.getData(KEY_PANEL);
				// A null control means the panel has not been built, so content is created once
				// and later selections reuse it.
				if (p.getControl() == null) {
					item.setControl(p.createContents(tabFolder_));
				}
			}
		});
		return tabFolder_;
	}

	/**
	 * {@inheritDoc}
	 */
	public Control getControl() {
		return tabFolder_;
	}



	/**
	 * {@inheritDoc}
	 */
	public void close() {
		Ios.closeQuietly(rootGameTreePanel_);
	}


	/**
	 * Inner class that keeps all the child panel as adapter object.
	 */
	private class Adapter extends TieredModelEventNotifier {
		/** current event broker. */
		private EventBroker	eventBroker_ = EventBroker.NULL_BROKER;

		/** return array of adaptables. */
		@Override
		protected Adaptable[] getAdaptables() {
			// Builds a new array on each call from the five child panels.
			return new Adaptable[]{
					gameChooserPanel_,
					rootGameTreePanel_,
					rootAnnotationPanel_,
					gameInfoAnnotationPanel_,
					scorePanel_
			};
		}

		/**
		 * Setter for event broker.
		 * @param eventBroker inject event broker.
		 */
		@Override
		public void setEventBroker(final EventBroker eventBroker) {
			// Checking for null first leaves the old broker registration untouched if the argument
			// is invalid.
			ArgumentChecker.throwIfNull(eventBroker);
			// The first call removes this panel from NULL_BROKER, the initial value, before adding
			// it to the real broker.
			eventBroker_.removeView(ControllerPanel.this);
			eventBroker_ = eventBroker;
			eventBroker_.addView(ControllerPanel.this);
			super.setEventBroker(eventBroker);
		}
	}
}
