/*
 * Shows labelled checkboxes in an SWT group and keeps the ticked ones as one preference string
 * built by an ArrayCodec. The constructor copies the label/value rows, then createControl calls
 * doFillIntoGrid, which makes a checkbox per row carrying that row's first decoded element. doLoad
 * and doLoadDefault decode a store string and tick the matching buttons. A click re-encodes the
 * data of every ticked button into value_, and doStore writes value_ back.
 */
package org.cynovik.jface.linecodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.linecodec.ArrayCodec;

/**
 * checkbox を group 化し、個々の checkbox の選択状態を文字列表現とするフィールドエディターです。
 *
 * @param <T> ラベルに対応するデコード された値の型
 * 
 * @see ArrayCodec
 */
public class CheckGroupFieldEditor<T> extends FieldEditor {

	private Group frame_;
	private final int columns_;
	/**
	 * Copy of the constructor rows: index 0 is the checkbox label and index 1 the encoded value;
	 * any further entries are copied but never read.
	 */
	private final String[][] items_;
	private final SelectionListener listener_;
	/**
	 * Buttons in row order, but rows whose value decodes to nothing get no button, so positions
	 * here need not match items_.
	 */
	private final List<Button> buttons_;
	/**
	 * Encoded selection written by doStore; a null value makes doStore reset the key to its
	 * default instead.
	 */
	private String value_;
	private final ArrayCodec<T> codec_;

	/**
	 * <p>
	 * コンストラクター。
	 * </p>
	 * <p>
	 * 配列 items のそれぞれの要素には、{@link String} 型のラベルと、その値をエンコードした {@link String} 型の値のペアを設定します。
	 * </p>
	 * <p>
	 * codec_ は checkbox に対応する値のエンコード/デコードを行います。
	 * </p>
	 *
	 * @param name 設定名
	 * @param labelText ラベルテキスト
	 * @param parent 親となるコンテナーコントロール
	 * @param items 配列要素にラベルテキストとエンコードされた対応する値で構成される二次元配列
	 * @param columns checkbox を配置するテーブルコントロールの列数
	 * @param codec チェックされた checkbox の配列をデコードまたはエンコードするためのコーデック
	 *
	 * @throws NullPointerException items が  null の場合
	 * @throws NullPointerException codec が  null の場合
	 * @throws IllegalArgumentException columns が０以下の場合
	 * @throws IllegalArgumentException 配列要素に要素数が２未満である配列が配置される場合
	 */
	public CheckGroupFieldEditor(final String name, final String labelText, final Composite parent, final String[][] items, final int columns, final ArrayCodec<T> codec) {
		super();

		ArgumentChecker.throwIfNull(items, codec);
		ArgumentChecker.throwIfZeroOrLess(columns);

		this.items_ = new String[items.length][];
		for (int i = 0; i < this.items_.length; ++i) {
			final String[] src = items[i];
			// Index 1 is read for every row, so a row with fewer than two entries is rejected here
			// rather than failing when the checkboxes are built.
			if (src.length < 2) {
				throw new IllegalArgumentException();
			}

			this.items_[i] = new String[src.length];
			System.arraycopy(src, 0, this.items_[i], 0, this.items_[i].length);
		}
		this.columns_ = columns;
		this.listener_ = new ButtionListener();
		this.buttons_ = new ArrayList<Button>(items.length);

		this.value_ = "";
		this.codec_ = codec;

		// init must run first: createControl builds the widgets through doFillIntoGrid, which
		// reads the label text and the fields set above.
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
		final GridData gdGroup = new GridData(SWT.FILL, SWT.FILL, false, false);
		gdGroup.horizontalSpan = numColumns;
		this.frame_.setLayoutData(gdGroup);
		this.frame_.setText(getLabelText());
		// Checkboxes fill the grid row by row in equal-width columns, e.g. five items with columns
		// 2 give rows of 2, 2 and 1.
		this.frame_.setLayout(new GridLayout(this.columns_, true));

		createCheckBoxes();
	}

	private void createCheckBoxes() {
		for (final String[] item : this.items_) {
			// Only the first decoded element becomes the button's data; an empty decode skips the
			// row entirely.
			final Object[] ary = this.codec_.decode(item[1]);

			// TODO: logging
			if (ary.length == 0) {
				continue;
			}

			final Button bt = new Button(this.frame_, SWT.CHECK);

			bt.setData(ary[0]);
			bt.setText(item[0]);
			bt.addSelectionListener(this.listener_);

			this.buttons_.add(bt);
		}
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

	private void updateValue(final String value) {
		this.value_ = value;
		// TODO: もう少し丁寧な処理
		if (this.buttons_.isEmpty()) {
			return;
		}

		if (this.value_ == null) {
			this.value_ = "";
		}

		// Ticks are matched by equals and hashCode between decoded values and button data: a value
		// decoding to [A, C] ticks the A and C boxes and clears B, and decoded values without a
		// button are ignored.
		final Set<Object> set = new HashSet<Object>(Arrays.asList(this.codec_.decode(this.value_)));
		for (final Button bt : this.buttons_) {
			bt.setSelection(set.contains(bt.getData()));
		}
	}

	@Override
	public int getNumberOfControls() {
		return 1;
	}

	private class ButtionListener extends SelectionAdapter {

		@Override
		public void widgetSelected(final SelectionEvent e) {
			final List<Object> selection = new ArrayList<Object>(CheckGroupFieldEditor.this.buttons_.size());
			for (final Button check : CheckGroupFieldEditor.this.buttons_) {
				if (check.getSelection()) {
					selection.add(check.getData());
				}
			}

			CheckGroupFieldEditor.this.value_ = CheckGroupFieldEditor.this.codec_.encode(selection);
			// Clearing presentsDefaultValue makes FieldEditor.store call doStore with the new
			// value instead of resetting the key to its default.
			CheckGroupFieldEditor.this.setPresentsDefaultValue(false);
		}
	}
}
