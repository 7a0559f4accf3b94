package org.cynovik.yukinoshita.view.jface.ann;

import java.util.Arrays;
import java.util.EnumSet;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.UEnum;
import org.cynovik.sgf.type.TypedString;
import org.cynovik.swt.ComboStyle;
import org.cynovik.swt.UCombo;
import org.cynovik.swt.UComboProvider;
import org.cynovik.swt.UComboProviderFactory;

/**
 * 列挙型の値を持つプロパティのエディタです。
 * <p>
 * A choice from the list, or (without {@link ComboStyle#READ_ONLY}) a typed value when the combo
 * loses the focus or Enter is pressed, is reported to the listeners. The empty choice removes the
 * property.
 * </p>
 * 
 * @param <T>
 *            項目の型
 */
public class EnumEditor<T> extends Editor {

	/** コンボボックス */
	private final UCombo<T> combo_;

	/**
	 * {@link UEnum}の全項目を選べるエディタを作成します。
	 * 
	 * @param <T>
	 *            {@link UEnum}の派生クラス
	 * @param clazz
	 *            対応するクラス
	 * @param style
	 *            表示方法
	 * @return エディタ
	 */
	public static <T extends UEnum> EnumEditor<T> createUEnum(Class<T> clazz, EnumSet<ComboStyle> style) {
		ArgumentChecker.throwIfNull(clazz);
		EnumEditor<T> editor = new EnumEditor<T>(UComboProviderFactory.<T> createForUEnum(), style);
		editor.combo_.addAll(Arrays.asList(UEnum.getAll(clazz)));
		return editor;
	}

	/**
	 * SGFの値の列挙型の項目を選べるエディタを作成します。
	 * 
	 * @param <T>
	 *            {@link TypedString}の列挙型
	 * @param style
	 *            表示方法
	 * @param typeSet
	 *            選べる項目
	 * @return エディタ
	 */
	public static <T extends Enum<T> & TypedString<T>> EnumEditor<T> createSgfEnum(EnumSet<ComboStyle> style,
			EnumSet<T> typeSet) {
		ArgumentChecker.throwIfNull(typeSet);
		EnumEditor<T> editor = new EnumEditor<T>(UComboProviderFactory.<T> createForSgfEnum(), style);
		editor.combo_.addAll(typeSet);
		return editor;
	}

	private EnumEditor(UComboProvider<T> provider, EnumSet<ComboStyle> style) {
		combo_ = new UCombo<T>(provider, style);
	}

	public Combo createContents(Composite parent) {
		final Combo combo = combo_.createContents(parent);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fireModifyText(combo);
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				fireModifyText(combo);
			}
		});
		combo.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				fireModifyText(combo);
			}
		});
		return combo;
	}

	public Control getControl() {
		return combo_.getControl();
	}

	public void close() {
		// nothing to do
	}

	/**
	 * @param item
	 *            選ぶ項目 (nullなら空の項目)
	 */
	public void select(T item) {
		combo_.select(item);
	}

	/**
	 * @param id
	 *            SGFの値 (項目に無ければそのまま表示)
	 */
	public void setText(String id) {
		combo_.setText(id);
	}

	@Override
	String getDatum() {
		return combo_.getId();
	}
}
