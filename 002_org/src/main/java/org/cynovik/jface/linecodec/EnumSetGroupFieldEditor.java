/*
 * Shows one checkbox per constant of a given EnumSet in a vertical group and stores the ticked
 * constants as a string made by EnumSetCodec. doFillIntoGrid builds the buttons and fills
 * buttonMap_. doLoad and doLoadDefault decode a store string and tick the mapped constants it
 * holds, a click rebuilds value_ from every ticked box, and doStore writes value_ back.
 */
package org.cynovik.jface.linecodec;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.linecodec.EnumSetCodec;

/**
 * <p>
 * コンストラクターで指定した {@link EnumSet} の各要素を checkbox で表示し、選択された要素の集合を設定値とするフィールドエディターです。
 * </p>
 * <p>
 * 設定値のエンコード/デコードには {@link EnumSetCodec} を使います。
 * </p>
 *
 * @param <E> enum クラスの型
 */
public class EnumSetGroupFieldEditor<E extends Enum<E>> extends FieldEditor {

	/**
	 * Private copy of the choices; its iteration order sets the order of the checkboxes.
	 */
	private EnumSet<E> enumSet_;
	private String value_;
	private Group frame_;
	/**
	 * Constant-to-checkbox lookup filled in doFillIntoGrid; its keys are exactly the constants
	 * shown.
	 */
	private final Map<E, Button> buttonMap_;
	private final SelectionListener buttonListener_;

	/**
	 * コンストラクターが初期化、コントロールの作成を同時に行います。
	 *
	 * @param name 編集値の項目名
	 * @param labelText 項目のラベル
	 * @param parent 親となるコンテナコントロール
	 * @param enumSet 選択肢となる enum の値の集合
	 *
	 * @throws NullPointerException 引数にいずれか null 指定があった場合
	 */
	public EnumSetGroupFieldEditor(final String name, final String labelText, final Composite parent, final EnumSet<E> enumSet) {
		super();

		ArgumentChecker.throwIfNull(name, labelText, parent, enumSet);

		// Cloned so later changes to the caller's set do not change the choices.
		this.enumSet_ = enumSet.clone();
		this.frame_ = null;
		this.buttonMap_ = new HashMap<E, Button>();
		this.buttonListener_ = new ButtonListener();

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
		// Builds the group only once; a repeated call keeps the existing buttons and map.
		if (this.frame_ != null) {
			return;
		}

		this.frame_ = new Group(parent, SWT.SHADOW_ETCHED_IN);
		final GridData groupData = new GridData(SWT.FILL, SWT.FILL, true, true);
		groupData.horizontalSpan = numColumns;
		this.frame_.setLayoutData(groupData);
		this.frame_.setText(getLabelText());
		// Stacks the checkboxes vertically in the group, one per row.
		this.frame_.setLayout(new FillLayout(SWT.VERTICAL));

		for (final E e : this.enumSet_) {
			final Button bt = new Button(this.frame_, SWT.CHECK);
			bt.setText(e.toString());
			bt.setData(e);
			bt.addSelectionListener(this.buttonListener_);

			this.buttonMap_.put(e, bt);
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
		if (this.value_ == null) {
			this.value_ = "";
		}

		final EnumSetCodec codec = new EnumSetCodec();
		// Only constants that have a button are checked against the decoded set; decoded constants
		// without one have no effect.
		@SuppressWarnings("unchecked") final EnumSet<E> set = (EnumSet<E>) codec.decode(value);
		for (final Map.Entry<E, Button> e : this.buttonMap_.entrySet()) {
			e.getValue().setSelection(set.contains(e.getKey()));
		}
	}

	@Override
	public int getNumberOfControls() {
		return 1;
	}

	private class ButtonListener extends SelectionAdapter {

		@Override
		public void widgetSelected(final SelectionEvent e) {
			// Cloning then clearing yields an empty set bound to the same enum type, which EnumSet
			// needs and which would otherwise require the enum's Class.
			final EnumSet<E> set = EnumSetGroupFieldEditor.this.enumSet_.clone();
			set.clear();

			for (final Map.Entry<E, Button> entry : EnumSetGroupFieldEditor.this.buttonMap_.entrySet()) {
				if (!entry.getValue().getSelection()) {
					continue;
				}
				set.add(entry.getKey());
			}

			final EnumSetCodec codec = new EnumSetCodec();
			EnumSetGroupFieldEditor.this.value_ = codec.encode(set);
			// Marks the value as user-set so FieldEditor.store calls doStore.
			EnumSetGroupFieldEditor.this.setPresentsDefaultValue(false);
		}
	}
}
