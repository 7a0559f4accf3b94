/*
 * Shows the games of an SGF collection as text filtered by the user, and copies that text to the
 * clipboard. The constructor collects the property ids found in every game. createDialogArea then
 * builds the text pane, the game checklist, the filter group, the id checklist and the line-width
 * scale, and renders once. Each control's listener updates the shared fields (utrType_,
 * slbOptions_, sgfIds_ or the check states) and calls updateText, which rebuilds the filter chain
 * from the current state and replaces the whole text. The widget fields stay null until
 * createDialogArea has run, so updateText and updateSgfIds depend on it having run first.
 */
package org.cynovik.yukinoshita.view.jface.dlg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.parser.SgfFormatter;
import org.cynovik.sgf.util.filter.InsertLineSeparatorFilter;
import org.cynovik.sgf.util.filter.RemoveSoftLineBreakFilter;
import org.cynovik.sgf.util.filter.RemoveUtrFilter;
import org.cynovik.sgf.util.filter.SgfIdFilter;
import org.cynovik.swt.ComboStyle;
import org.cynovik.swt.Swts;
import org.cynovik.swt.UCombo;
import org.cynovik.swt.UComboProviderFactory;
import org.cynovik.swt.USashForm;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;
import org.cynovik.yukinoshita.view.provider.rgtlp.RootGameTreeLabelProvider;

public class SgfTextDialog extends Dialog {

	/**
	 * IDs for buttons<p>
	 */
	private static final int CLOSE_ID = 12;
	/**
	 * The button ids are passed to createButton and matched in buttonPressed, so the two values
	 * must differ from each other.
	 */
	private static final int COPY_ID = 1024;

	/**
	 * label dialog title<p>
	 */
	private static final Message LB_DIALOG_TITLE =
		new Message(SgfTextDialog.class, "lbDialogTitle");

	/**
	 * check label button Copy<p>
	 */
	private static final Message CLB_COPY =
		new Message(SgfTextDialog.class, "clbCopy");

	/**
	 * check label button filter option<p>
	 */
	private static final Message CLB_GROUP_FILTER_OPTION =
		new Message(SgfTextDialog.class, "clbGroupFilterOption");

	/**
	 * check label button UTR combo<p>
	 */
	private static final Message CLB_UTR_COMBO =
		new Message(SgfTextDialog.class, "clbUtrCombo");

	/**
	 * check label button SGFID option<p>
	 */
	private static final Message CLB_SGFID_OPTION =
		new Message(SgfTextDialog.class, "clbSgfidOption");

	/**
	 * label line size
	 */
	private static final Message LB_LINE_SIZE =
		new Message(SgfTextDialog.class, "lbLineSize");

	/**
	 * requisite SgfId set<p>
	 * The requisite SgfId is following
	 * <br> GAME_TYPE, SIZE, RESULT, PLAYER_WHITE, PLAYER_BLACK, KOMI, HANDICAP,
	 * ADD_WHITE, ADD_BLACK, ADD_EMPTY, WHITE, BLACK
	 */
	private static final Set<SgfId> requisiteIds_;

	static {
		// The set is filled once and then wrapped as unmodifiable, so the shared static set cannot
		// change. updateSgfIdType reads it in REQUISITE mode to decide which rows are checked.
		final Set<SgfId> set = new HashSet<SgfId>();
		set.addAll(Arrays.asList(new SgfId[] { SgfId.GAME_TYPE, SgfId.SIZE, SgfId.RESULT, SgfId.PLAYER_WHITE,
				SgfId.PLAYER_BLACK, SgfId.KOMI, SgfId.HANDICAP, SgfId.ADD_WHITE, SgfId.ADD_BLACK, SgfId.ADD_EMPTY,
				SgfId.WHITE, SgfId.BLACK }));
		requisiteIds_ = Collections.unmodifiableSet(set);
	}

	/**
	 * Type of handling SGF ids.<p>
	 */
	enum HandleSgfId {
		/**
		 * Manual type<p>
		 */
		MANUAL,
		/**
		 * ALL type<p>
		 */
		ALL,
		/**
		 * REQUISITE type<p>
		 */
		REQUISITE,
		;
		@Override
		public String toString() {
			// The label is a Message keyed by the enum class and the constant name, such as
			// MANUAL. This is the text produced wherever a constant is turned into a string.
			return new Message(getClass(), name()).get();
		}
	}

	/**
	 * Collection of this dialog.<p>
	 */
	private final Collection collection_;

	/**
	 * index of active game
	 */
	private final int activeGameIndex_;

	/**
	 * include kind of SgfId.
	 */
	private SgfId[] sgfIds_;

	/**
	 * UTR option
	 */
	private RemoveUtrFilter.Option utrType_;

	/**
	 * SLB option
	 */
	private final EnumSet<InsertLineSeparatorFilter.Option> slbOptions_;

	/**
	 * combo for UTR removing option<p>
	 */
	private UCombo<RemoveUtrFilter.Option> cbUtrOption_;

	/**
	 * combo for handling SGF id
	 */
	private UCombo<HandleSgfId> cbHandleSgfId_;

	/**
	 * text of displayed SGF<p>
	 */
	private Text text_;

	/**
	 * table viewer for RootGameTree
	 */
	private CheckboxTableViewer rgtViewer_;

	/**
	 * table viewer for SgfId
	 */
	private CheckboxTableViewer sgfIdViewer_;

	/**
	 * label of line size
	 */
	private Label lbLineSize_;

	/**
	 * Scale of line size
	 */
	private Scale scale_;

	/**
	 * A null collection or a negative index throws. An index at or past the collection size is
	 * accepted, but then createControlArea leaves no game checked at first.
	 */
	public SgfTextDialog(Shell parentShell, Collection collection, int activeGameIndex) {
		super(parentShell);
		ArgumentChecker.throwIfNull(collection);
		ArgumentChecker.throwIfNegative(activeGameIndex);

		int style = SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE;
		setShellStyle(style);
		collection_ = collection;
		activeGameIndex_ = activeGameIndex;

		// UTR removal starts as REMOVE_ALL. The SLB set starts empty, so both SLB check boxes are
		// created unchecked, since createUseSlb reads their state from this set.
		utrType_ = RemoveUtrFilter.Option.REMOVE_ALL;
		slbOptions_ = EnumSet.noneOf(InsertLineSeparatorFilter.Option.class);

		// Only the combo models are built here, with every enum constant as an item. Their widgets
		// are made later, through createContents in createUtrOption and createSgfIdOption.
		cbUtrOption_ = new UCombo<RemoveUtrFilter.Option>(
				UComboProviderFactory.<RemoveUtrFilter.Option> createForEnum(), EnumSet.of(ComboStyle.READ_ONLY));
		cbUtrOption_.addAll(Arrays.asList(RemoveUtrFilter.Option.values()));

		cbHandleSgfId_ = new UCombo<HandleSgfId>(UComboProviderFactory.<HandleSgfId> createForEnum(), EnumSet
				.of(ComboStyle.READ_ONLY));
		cbHandleSgfId_.addAll(Arrays.asList(HandleSgfId.values()));

		text_ = null;
		rgtViewer_ = null;
		sgfIdViewer_ = null;
		lbLineSize_ = null;
		scale_ = null;

		// make sgfId list
		final Set<SgfId> set = new HashSet<SgfId>();
		// The first id list is the union over every game, not just the active one. Sorting an enum
		// array follows declaration order. updateSgfIds later narrows the list to the checked
		// games.
		for (RootGameTree rootGameTree : collection_) {
			addAllSgfId(rootGameTree, set);
		}
		sgfIds_ = set.toArray(new SgfId[set.size()]);
		Arrays.sort(sgfIds_);
	}

	/******************************************************************************
	 *
	 * Implementation for UI
	 *
	 *****************************************************************************/

	/**
	 * update SGFID type<p>
	 * @param type update type
	 */
	private void updateSgfIdType(HandleSgfId type) {
		// MANUAL only clears the gray marks and keeps the current checks. ALL checks every row.
		// REQUISITE checks only the ids in requisiteIds_ and unchecks the rest. In both of the
		// last two modes the gray mark flags that the mode, not the user, set the checks.
		switch (type) {
		case MANUAL: {
			final TableItem[] items = sgfIdViewer_.getTable().getItems();
			for (TableItem item : items) {
				item.setGrayed(false);
			}
			break;
		}
		case ALL:
			for (TableItem item : sgfIdViewer_.getTable().getItems()) {
				item.setChecked(true);
				item.setGrayed(true);
			}
			break;
		case REQUISITE:
			for (TableItem item : sgfIdViewer_.getTable().getItems()) {
				item.setChecked(requisiteIds_.contains(item.getData()));
				item.setGrayed(true);
			}
			break;
		default:
			assert false;
			break;
		}
	}

	/**
	 * add all SgfId of checked RootGameTree
	 */
	private void updateSgfIds() {
		// collect checked RGT
		final Collection checkedList = new Collection();
		// The games are gathered in collection order, and only the checked ones are kept, so the
		// id list matches what updateText will format.
		for (RootGameTree rootGameTree : collection_) {
			if (rgtViewer_.getChecked(rootGameTree)) {
				checkedList.addLast(rootGameTree);
			}
		}

		// collect sgfId
		final Set<SgfId> set = new HashSet<SgfId>();
		for (RootGameTree rootGameTree : checkedList) {
			addAllSgfId(rootGameTree, set);
		}

		// get old SgfId
		final Set<SgfId> oldList = new HashSet<SgfId>(Arrays.asList(sgfIds_));

		// get oldly-checked SgfId
		{
			final Set<Object> tmpSet = new HashSet<Object>(Arrays.asList(sgfIdViewer_.getCheckedElements()));
			oldList.removeAll(tmpSet);
		}

		// change of viewer
		sgfIdViewer_.remove(sgfIds_);
		sgfIds_ = set.toArray(new SgfId[set.size()]);
		Arrays.sort(sgfIds_);
		sgfIdViewer_.add(sgfIds_);

		// check old
		final Set<SgfId> checkSet = new HashSet<SgfId>(Arrays.asList(sgfIds_));
		// Every row in the new list is checked except the ones unchecked before, so ids that
		// appear for the first time come in checked. Example: the rows were B, W and C with C
		// unchecked, and a newly checked game adds KM. The new list is B, W, C and KM, and B, W
		// and KM end up checked.
		checkSet.removeAll(oldList);
		sgfIdViewer_.setCheckedElements(checkSet.toArray());

		// The current mode is applied again, so ALL or REQUISITE overrides the restored checks and
		// a new row gets the same treatment as the others.
		updateSgfIdType(cbHandleSgfId_.getSelected());
	}

	/**
	 * add SgfId recursively
	 * @param tree parent game tree
	 * @param sgfIdSet set to store SgfId
	 */
	private void addAllSgfId(GameTree tree, Set<SgfId> sgfIdSet) {
		// Root
		for (Node node : tree.getSequence()) {
			// Every node in the main sequence adds the id of each of its properties. The recursion
			// below covers every variation. Duplicates collapse in the set.
			for (final Property property : node.getProperties()) {
				sgfIdSet.add(property.sgfId());
			}
		}

		// Children
		final GameTree[] children = tree.getChildren();
		for (GameTree child : children) {
			addAllSgfId(child, sgfIdSet);
		}
	}

	/**
	 * update SGF text
	 */
	private void updateText() {
		final List<SgfId> idSet = new ArrayList<SgfId>();
		// The ids come from the checked rows of the viewer. The SgfIdFilter built below keeps
		// these checked ids and is given nothing else.
		for (Object o : sgfIdViewer_.getCheckedElements()) {
			idSet.add((SgfId) o);
		}
		final SgfId[] sgfIds = idSet.toArray(new SgfId[idSet.size()]);

		// Checked games are copied in their collection order, so the output keeps the original
		// game order.
		final Collection collection = new Collection();
		for (int i = 0; i < collection_.size(); i++) {
			if (rgtViewer_.getChecked(collection_.get(i))) {
				collection.addLast(collection_.get(i));
			}
		}
		// Each filter wraps the previous one: SgfIdFilter, then soft-line-break removal, then UTR
		// removal, and the line-separator filter outermost. Only the outermost wrapper's filter is
		// called.
		final RemoveSoftLineBreakFilter softLineBreakFilter = new RemoveSoftLineBreakFilter(new SgfIdFilter(sgfIds));
		final RemoveUtrFilter utrFilter = new RemoveUtrFilter(softLineBreakFilter);

		utrFilter.setOption(utrType_);

		// The line width is the scale's current value, from 10 to 100. This is why
		// createSliderArea must have run before the first updateText.
		final InsertLineSeparatorFilter lineSeparatorFilter = new InsertLineSeparatorFilter(utrFilter, scale_.getSelection());
		lineSeparatorFilter.setOption(slbOptions_);
		final Collection filteredCol = lineSeparatorFilter.filter(collection);

		final SgfFormatter formatter = FileManager.instance().getFormatter();
		// These UTR and newline options are removed on the formatter returned by FileManager, so
		// the layout of the text is set only by the filters chosen in this dialog.
		final EnumSet<SgfFormatter.Option> options = formatter.getOptions();
		options.remove(SgfFormatter.Option.REMOVE_UTR_IN_SGF);
		options.remove(SgfFormatter.Option.REMOVE_UTR_BETWEEN_SGF);
		options.remove(SgfFormatter.Option.ADD_NEW_LINE_BEFORE_NODE);
		options.remove(SgfFormatter.Option.ADD_NEW_LINE_BEFORE_RGT);
		formatter.setOptions(options);

		final String str = Swts.toWidgetText(formatter.formatAsString(filteredCol));

		text_.setText(str);
	}

	/**
	 * label provider for SGF id
	 */
	private static class SgfIdLabelProvider implements ITableLabelProvider {

		public void addListener(ILabelProviderListener listener) {
		}

		public void dispose() {
		}

		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		public void removeListener(ILabelProviderListener listener) {
		}

		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		/**
		 * Column 0 shows the id and column 1 its display name. These match the two TableColumns
		 * added in createSgfIdControllerArea. Any other element or column gives an empty string.
		 */
		public String getColumnText(Object element, int columnIndex) {
			if (!(element instanceof SgfId)) {
				return "";
			}
			final SgfId sgfId = (SgfId) element;
			switch (columnIndex) {
			case 0:
				return sgfId.id();
			case 1:
				return sgfId.displayName();
			default:
				return "";
			}
		}
	}

	private static class RgtLabelProvider extends LabelProvider {
		@Override
		public String getText(Object element) {
			// The cast holds because createControlArea adds only RootGameTree elements to this
			// viewer.
			return Yukinoshita.context(null).getProvider(RootGameTreeLabelProvider.class).getLabel((RootGameTree) element);
		}
	}

	/******************************************************************************
	 *
	 * Implementation for Dialog
	 *
	 *****************************************************************************/

	@Override
	protected Control createDialogArea(Composite parent) {
		getShell().setText(LB_DIALOG_TITLE.get());

		// The parent's layout data is assumed to be GridData. The 640x480 hint is set before
		// super.createDialogArea builds the content.
		final GridData data = (GridData) parent.getLayoutData();
		data.heightHint = 480;
		data.widthHint = 640;

		final Composite composite = (Composite) super.createDialogArea(parent);
		// The order matters. createTextArea builds both viewers and creates lbLineSize_,
		// createSliderArea sets that label and makes scale_, and updateText needs all of them.
		createTextArea(composite);
		createSliderArea(composite);

		updateText();

		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, COPY_ID, CLB_COPY.get(), false);
		createButton(parent, CLOSE_ID, BasicMessages.CLB_CLOSE.get(), true);
	}

	/**
	 * if the copy button is pressed, copy displayed text. <br>
	 * if the close button is pressed, close this dialog.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case CLOSE_ID:
			// Close goes through cancelPressed, so the dialog closes with the CANCEL return code.
			cancelPressed();
			break;
		case COPY_ID:
			// copy text to clipboard
			final Clipboard clipboard = new Clipboard(Display.getCurrent());
			final TextTransfer textTransfer = TextTransfer.getInstance();
			clipboard.setContents(new Object[] { text_.getText() }, new Transfer[] { textTransfer });
			clipboard.dispose();
			break;
		default:
			break;
		}
	}

	/******************************************************************************
	 *
	 * Implementation for layout
	 *
	 *****************************************************************************/

	/**
	 * create text area<p>
	 * @param parent parent composite<p>
	 */
	private void createTextArea(Composite parent) {
		final USashForm sashForm = SwtFactory.createUSashForm(parent, SWT.HORIZONTAL);
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);

		sashForm.setLayoutData(data);

		// The text is not read-only, so the user can edit it. Copy takes the edited text, but the
		// next updateText replaces any edits.
		text_ = new Text(sashForm, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);

		createControlArea(sashForm);

		sashForm.setWeights(new int[] { 1, -220 });
	}

	/**
	 * create control area for SGF filters<p>
	 * @param parent parent composite<p>
	 */
	private void createControlArea(Composite parent) {
		final USashForm sashForm = SwtFactory.createUSashForm(parent, SWT.VERTICAL);

		// #1 RGT choice
		final Composite compositeRgtChoice = new Composite(sashForm, SWT.NONE);
		compositeRgtChoice.setLayout(new GridLayout());

		rgtViewer_ = CheckboxTableViewer.newCheckList(compositeRgtChoice,
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		rgtViewer_.setLabelProvider(new RgtLabelProvider());
		final int size = collection_.size();
		for (int i = 0; i < size; i++) {
			final RootGameTree rootGameTree = collection_.get(i);
			rgtViewer_.add(rootGameTree);
			// Only the active game's row starts checked, so the first render shows that game
			// alone.
			if (i == activeGameIndex_) {
				rgtViewer_.setChecked(rootGameTree, true);
			}
		}

		final GridData rgtViewerData = new GridData(SWT.FILL, SWT.FILL,
				true, true);
		rgtViewer_.getTable().setLayoutData(rgtViewerData);
		// When a game is checked or unchecked, the id list is rebuilt before the text, because
		// updateText reads the id checks that updateSgfIds sets.
		rgtViewer_.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				updateSgfIds();
				updateText();
			}
		});

		createFilterControllerArea(compositeRgtChoice);

		// #2 SgfId choice
		createSgfIdControllerArea(sashForm);

		sashForm.setWeights(new int[] { 2, 3 });
	}

	/**
	 * create control area for filter<p>
	 * @param parent parent composite<p>
	 */
	private void createFilterControllerArea(Composite parent) {
		final Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
		final GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
		group.setLayoutData(data);
		group.setText(CLB_GROUP_FILTER_OPTION.get());

		final RowLayout layout = new RowLayout(SWT.VERTICAL);
		group.setLayout(layout);

		createUtrOption(group);
		createUseSlb(group, InsertLineSeparatorFilter.Option.USE_SLB_FOR_TEXT);
		createUseSlb(group, InsertLineSeparatorFilter.Option.USE_SLB_FOR_SIMPLETEXT);
	}

	/**
	 * create UTR option controller<p>
	 * @param parent parent composite<p>
	 */
	private void createUtrOption(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		composite.setLayout(layout);

		final Label label = new Label(composite, SWT.CENTER | SWT.SYSTEM_MODAL);
		label.setText(CLB_UTR_COMBO.get());

		final Combo combo = cbUtrOption_.createContents(composite);
		// The combo starts on the current utrType_, which is REMOVE_ALL from the constructor.
		cbUtrOption_.select(utrType_);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection is copied into utrType_ because updateText reads this field, not
				// the combo.
				utrType_ = cbUtrOption_.getSelected();
				updateText();
			}
		});
	}

	/**
	 * create contoller for using SLB
	 * @param parent parent composite
	 * @param option kind of option
	 */
	private void createUseSlb(Composite parent, final InsertLineSeparatorFilter.Option option) {
		final Button check = new Button(parent, SWT.CHECK);
		check.setText(option.toString());
		check.setSelection(slbOptions_.contains(option));

		check.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The check box state is mirrored into the shared EnumSet. updateText passes that
				// set to the line-separator filter.
				if (check.getSelection()) {
					slbOptions_.add(option);
				} else {
					slbOptions_.remove(option);
				}
				updateText();
			}
		});
	}

	/**
	 * create control area for SGF ID filters<p>
	 * @param parent parent composite<p>
	 */
	private void createSgfIdControllerArea(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		createSgfIdOption(composite);

		// create viewer
		sgfIdViewer_ = CheckboxTableViewer.newCheckList(composite,
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER);
		sgfIdViewer_.setLabelProvider(new SgfIdLabelProvider());
		final Table table = sgfIdViewer_.getTable();
		final GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		table.setLayoutData(data);

		table.setHeaderVisible(false);
		// The two columns give the label provider its column indexes 0 and 1. Without them the
		// table has no column for the name.
		new TableColumn(table, SWT.CENTER);
		new TableColumn(table, SWT.LEFT);

		sgfIdViewer_.add(sgfIds_);

		// Every row starts checked and ungrayed, which matches MANUAL, the combo's starting
		// choice.
		sgfIdViewer_.setAllChecked(true);
		sgfIdViewer_.setAllGrayed(false);

		sgfIdViewer_.addCheckStateListener(new ICheckStateListener() {
			public void checkStateChanged(CheckStateChangedEvent event) {
				updateText();
			}
		});

		// The columns are packed after the rows are added, so their widths fit the ids and names
		// that are shown.
		for (TableColumn column : table.getColumns()) {
			column.pack();
		}

		// The label is created here, but its text is first set in createSliderArea, which must run
		// after this method.
		lbLineSize_ = new Label(composite, SWT.NONE);
		lbLineSize_.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false));
	}

	/**
	 * create option of SGF ID<p>
	 * @param parent parent composite<p>
	 */
	private void createSgfIdOption(Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		final RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		composite.setLayout(layout);

		final Label label = new Label(composite, SWT.CENTER | SWT.SYSTEM_MODAL);
		label.setText(CLB_SGFID_OPTION.get());

		final Combo combo = cbHandleSgfId_.createContents(composite);
		cbHandleSgfId_.select(HandleSgfId.MANUAL);

		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Changing the mode first reapplies the checks for that mode and then renders with
				// them.
				updateSgfIdType(cbHandleSgfId_.getSelected());
				updateText();
			}
		});
	}

	/**
	 * create slider for the number of charactor in a line.
	 * @param parent parent composite
	 */
	private void createSliderArea(Composite parent) {
		scale_ = new Scale(parent, SWT.HORIZONTAL);
		final GridData data = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
		scale_.setLayoutData(data);

		// The range is 10 to 100 with 40 as the start. The value becomes the line width given to
		// InsertLineSeparatorFilter.
		scale_.setMinimum(10);
		scale_.setMaximum(100);
		scale_.setSelection(40);
		scale_.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				lbLineSize_.setText(LB_LINE_SIZE.get(String.valueOf(scale_.getSelection())));
				updateText();
			}
		});
		// The label is set here once, because the listener above runs only when the user moves the
		// scale.
		lbLineSize_.setText(LB_LINE_SIZE.get(String.valueOf(scale_.getSelection())));
	}
}
