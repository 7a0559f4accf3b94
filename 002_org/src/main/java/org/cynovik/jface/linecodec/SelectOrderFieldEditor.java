/*
 * Lets the user move values between an unselected list and a selected list and reorder the
 * selected one, storing the selected values in order as one string built by an ArrayCodec.
 * unselected_ and selected_ are the live inputs of the two ListViewers. Every action edits these
 * lists in place, refreshes the viewers, and through updateSelected re-encodes selected_ into
 * value_ and resets the arrow buttons. doLoad and doLoadDefault decode a store string into
 * selected_ and return all other choices to unselected_, and doStore writes value_ back. The
 * viewers and buttons exist only after doFillIntoGrid, which the constructor triggers through
 * createControl.
 */
package org.cynovik.jface.linecodec;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.ListViewer;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.linecodec.ArrayCodec;
import org.cynovik.util.Labeler;

/**
 * <p>
 * 選択肢の中から設定値を選び、その順番とあわせて２つの {@link List} 表示でユーザーの設定を司るフィールドエディターです。
 * </p>
 * <p>
 * 値のエンコード/デコードには {@link ArrayCodec} を使います。
 * </p>
 * <p>
 * このエディターで操作される設定値には、選ばれたかどうかの情報の他に選ばれた順番の情報も保持します。
 * </p>
 * 
 * @param <T> 一つの設定値の型
 * 
 * @see ArrayCodec
 */
public class SelectOrderFieldEditor<T> extends FieldEditor {

	/**
	 * Choices not yet picked; values are moved between this list and selected_ rather than copied.
	 */
	private final List<T> unselected_;
	/**
	 * Picked values in their chosen order; this order is what gets encoded.
	 */
	private final List<T> selected_;
	private final ArrayCodec<T> codec_;
	private final Labeler<T> labeler_;
	private String value_;
	private Group frame_;
	private ListViewer lvUnselected_;
	private ListViewer lvSelected_;
	private Button btAdd_;
	private Button btRemove_;
	private Button btUp_;
	private Button btDown_;
	private final String unselectedText_;
	private final String selectedText_;

	/**
	 * <p>
	 * コンストラクター。
	 * </p>
	 * <p>
	 * items は設定値になり得る値の全集合を指定します。
	 * codec はシリアライズ、デシリアライズに使います。
	 * labeler は表示するときのラベルを管理します。
	 * </p>
	 * 
	 * @param name 設定名
	 * @param labelText グループのラベルテキスト
	 * @param unselectedText 未選択リストのラベルテキスト
	 * @param selectedText 選択済みリストのラベルテキスト
	 * @param parent 親となるコンテナーコントロール
	 * @param items 設定値になり得る値の全集合
	 * @param codec 選択された設定値の並びをシリアライズ/デシリアライズするクラス
	 * @param labeler 設定値の表示ラベルを作るクラス
	 * 
	 * @throws NullPointerException 引数にいずれか null が指定された場合
	 */
	public SelectOrderFieldEditor(final String name, final String labelText
			, final String unselectedText
			, final String selectedText
			, final Composite parent, final List<T> items, final ArrayCodec<T> codec, final Labeler<T> labeler) {
		super();

		ArgumentChecker.throwIfNull(name, labelText, unselectedText, selectedText, parent, items, codec, labeler);
		this.unselectedText_ = unselectedText;
		this.selectedText_ = selectedText;
		// Every item starts unselected; the caller's list is copied so later changes to it do not
		// affect the editor.
		this.unselected_ = new ArrayList<T>(items);
		this.selected_ = new ArrayList<T>(items.size());
		this.codec_ = codec;
		this.labeler_ = labeler;
		this.value_ = "";
		this.frame_ = null;
		this.lvUnselected_ = null;
		this.lvSelected_ = null;
		this.btAdd_ = null;
		this.btRemove_ = null;
		this.btUp_ = null;
		this.btDown_ = null;

		init(name, labelText);

		createControl(parent);
	}

	@Override
	protected void adjustForNumColumns(final int numColumns) {
		final Control lc = getLabelControl();
		if (lc != null) {
			((GridData) lc.getLayoutData()).horizontalSpan = numColumns;
		}
		((GridData) this.frame_.getLayoutData()).horizontalSpan = numColumns;
	}

	@Override
	protected void doFillIntoGrid(final Composite parent, final int numColumns) {
		if (this.frame_ != null) {
			return;
		}

		this.frame_ = new Group(parent, SWT.SHADOW_ETCHED_IN);
		final GridData groupData = new GridData(SWT.FILL, SWT.FILL, true, true);
		groupData.horizontalSpan = numColumns;
		this.frame_.setLayoutData(groupData);
		this.frame_.setText(getLabelText());
		// Four columns: unselected list, add/remove arrows, selected list, up/down arrows. Each
		// list spans two rows, so the bottom-aligned add and up arrows sit in the first row and
		// the top-aligned remove and down arrows in the second, meeting at the middle.
		this.frame_.setLayout(new GridLayout(4, false));

		this.lvUnselected_ = createListViewer(this.frame_, this.unselectedText_);
		this.lvUnselected_.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				// Add is enabled whenever anything is selected in the unselected list.
				SelectOrderFieldEditor.this.btAdd_.setEnabled(!event.getSelection().isEmpty());
			}
		});

		this.btAdd_ = new Button(this.frame_, SWT.ARROW | SWT.RIGHT);
		this.btAdd_.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, true));
		this.btAdd_.setEnabled(false);
		this.btAdd_.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				addItemToSelected();
			}
		});

		this.lvSelected_ = createListViewer(this.frame_, this.selectedText_);
		this.lvSelected_.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				updateEnableButton();
			}
		});

		this.btUp_ = new Button(this.frame_, SWT.ARROW | SWT.UP);
		this.btUp_.setLayoutData(new GridData(SWT.CENTER, SWT.BOTTOM, false, true));
		this.btUp_.setEnabled(false);
		this.btUp_.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				changeSelectionItemOrder(true);
			}
		});

		this.btRemove_ = new Button(this.frame_, SWT.ARROW | SWT.LEFT);
		this.btRemove_.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, true));
		this.btRemove_.setEnabled(false);
		this.btRemove_.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				removeItemFromSelected();
			}
		});

		this.btDown_ = new Button(this.frame_, SWT.ARROW | SWT.DOWN);
		this.btDown_.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, true));
		this.btDown_.setEnabled(false);
		this.btDown_.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				changeSelectionItemOrder(false);
			}
		});

		// The lists themselves are the viewer inputs, so edits to them show after refresh.
		this.lvUnselected_.setInput(this.unselected_);
		this.lvSelected_.setInput(this.selected_);
	}

	private ListViewer createListViewer(final Composite parent, final String title) {
		final Composite frame = new Composite(parent, SWT.NONE);
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.verticalSpan = 2;
		// Each list frame spans both arrow rows and asks for 200 pixels of height.
		gridData.heightHint = 200;
		frame.setLayoutData(gridData);
		frame.setLayout(new GridLayout(1, true));

		final Label lbl = new Label(frame, SWT.LEFT);
		lbl.setText(title);
		lbl.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false));

		final ListViewer listViewer = new ListViewer(frame, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		final ListViewerProvider listViewerProvider = new ListViewerProvider();
		listViewer.setContentProvider(listViewerProvider);
		listViewer.setLabelProvider(listViewerProvider);
		listViewer.getList().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		return listViewer;
	}

	private void updateEnableButton() {
		// Remove needs at least one selected row; up and down need exactly one, not already at the
		// top or bottom. E.g. with three selected values, row 0 enables only down, row 2 only up,
		// and two rows enable neither. The length check comes first, so items[0] is never read on
		// an empty selection.
		final int[] items = this.lvSelected_.getList().getSelectionIndices();
		this.btRemove_.setEnabled(items.length != 0);
		final boolean isChangeOrder = (items.length == 1);
		this.btUp_.setEnabled(isChangeOrder && 0 < items[0]);
		this.btDown_.setEnabled(isChangeOrder && items[0] < this.selected_.size() - 1);
	}

	private void addItemToSelected() {
		// Values are collected by index before anything is removed, because removing shifts the
		// indices. E.g. unselected [A, B, C] with rows 0 and 2 chosen appends A and C to selected_
		// and leaves [B].
		final int[] items = this.lvUnselected_.getList().getSelectionIndices();
		final List<T> cache = new ArrayList<T>(items.length);
		for (final int i :  items) {
			cache.add(this.unselected_.get(i));
		}

		this.selected_.addAll(cache);
		// removeAll drops every element equal to a moved value.
		this.unselected_.removeAll(cache);
		this.lvUnselected_.refresh();
		updateSelected();
	}

	private void removeItemFromSelected() {
		final int[] items = this.lvSelected_.getList().getSelectionIndices();
		final List<T> cache = new ArrayList<T>(items.length);
		for (final int i :  items) {
			cache.add(this.selected_.get(i));
		}

		this.unselected_.addAll(cache);
		this.selected_.removeAll(cache);
		// Only the unselected viewer is refreshed here; updateSelected refreshes the selected one.
		this.lvUnselected_.refresh();
		updateSelected();
	}

	private void changeSelectionItemOrder(final boolean isUp) {
		final int[] items = this.lvSelected_.getList().getSelectionIndices();
		// Reordering works on a single row only; any other selection does nothing.
		if (items.length != 1) {
			return;
		}

		final int idx = items[0];
		if (isUp && 0 < idx) {
			final T obj = this.selected_.remove(idx);
			// E.g. selected [A, B, C] with row 1 moved up becomes [B, A, C]; moving row 0 up or
			// the last row down changes nothing.
			this.selected_.add(idx - 1, obj);
			updateSelected();
		} else if (!isUp && idx < this.selected_.size() - 1) {
			final T obj = this.selected_.remove(idx);
			this.selected_.add(idx + 1, obj);
			updateSelected();
		}
	}

	private void updateSelected() {
		this.lvSelected_.refresh();
		// Every change re-encodes the whole ordered list and marks the value as user-set so
		// FieldEditor.store calls doStore.
		this.value_ = this.codec_.encode(this.selected_);
		setPresentsDefaultValue(false);
		updateEnableButton();
	}

	@Override
	protected void doLoad() {
		updateValue(getPreferenceStore().getString(getPreferenceName()));
	}

	@Override
	protected void doLoadDefault() {
		updateValue(getPreferenceStore().getDefaultString(getPreferenceName()));
	}

	@Override
	protected void doStore() {
		if (this.value_ == null) {
			getPreferenceStore().setToDefault(getPreferenceName());
		} else {
			getPreferenceStore().setValue(getPreferenceName(), this.value_);
		}
	}

	@SuppressWarnings("unchecked")
	private void updateValue(final String value) {
		this.value_ = value;
		if (this.value_ == null) {
			this.value_ = "";
		}

		// All previously picked values go back to unselected_ first, so each load starts from the
		// full set of choices.
		this.unselected_.addAll(this.selected_);
		this.selected_.clear();
		for (final Object item : this.codec_.decode(this.value_)) {
			this.selected_.add((T) item);
			// Decoded values keep their encoded order in selected_; one that is not among the
			// unselected choices is still added to selected_, and remove simply finds nothing.
			this.unselected_.remove(item);
		}
		this.lvUnselected_.refresh();
		this.lvSelected_.refresh();
	}

	@Override
	public int getNumberOfControls() {
		return 1;
	}

	private class ListViewerProvider extends LabelProvider implements IStructuredContentProvider {

		public Object[] getElements(final Object inputElement) {
			// Inputs are set only to unselected_ or selected_, so the cast to List holds.
			final List<?> list = (List<?>) inputElement;
			return list.toArray();
		}

		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		}

		@Override
		public String getText(final Object element) {
			// Display text for each value comes from labeler_.
			return SelectOrderFieldEditor.this.labeler_.label((T) element);
		}
	}
}
