/*
 * Static factories that turn a ContextValue into the matching JFace field editor, using the
 * value's id as the preference name and its display name as the label. The provider and enum
 * builders make label/value pairs for a RadioGroupFieldEditor, whose last argument true puts the
 * radios inside a group box. The class cannot be instantiated.
 */
package org.cynovik.yukinoshita.view.jface.pref;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.RadioGroupFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.util.Provider;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.ContextValue;
import org.cynovik.yukinoshita.context.IntContextValue;

/**
 * 設定値({@link ContextValue})を編集するフィールドエディタを作成します。
 * <p>
 * The preference name is the id of the value and the label its display name. The values are
 * stored as text: "true"/"false", the number, the class name of the provider, or the name of the
 * enum constant.
 * </p>
 */
public final class FieldEditorBuilder
{
	/** インスタンスは作成しません。 */
	private FieldEditorBuilder()
	{
	}

	/** 真偽値のチェックボックス */
	public static FieldEditor buildForBoolean(final Composite parent, final ContextValue<Boolean> cv)
	{
		ArgumentChecker.throwIfNull(parent, cv);
		return new BooleanFieldEditor(cv.id(), cv.displayName(), parent);
	}

	/** 範囲のある整数の入力欄。範囲外の値はエラーメッセージを表示して受け付けません。 */
	public static FieldEditor buildForInteger(final Composite parent, final IntContextValue cv)
	{
		ArgumentChecker.throwIfNull(parent, cv);
		IntegerFieldEditor editor = new IntegerFieldEditor(cv.id(), cv.displayName(), parent);
		// The range comes from the context value itself, and the custom error message replaces the
		// editor's default when input falls outside it.
		editor.setValidRange(cv.minInt(), cv.maxInt());
		editor.setErrorMessage(cv.errorMessage());
		return editor;
	}

	/** 登録されているプロバイダから一つを選ぶラジオボタン */
	public static <T extends Provider> FieldEditor buildForProvider(final Composite parent, final ContextValue<?> cv,
			final Class<T> interfaceClass, final int numColumns)
	{
		ArgumentChecker.throwIfNull(parent, cv, interfaceClass);
		// Radios follow the order the context returns; with no registered providers the group has
		// no radios.
		T[] providers = Yukinoshita.context().getProviders(interfaceClass);
		String[][] labelAndValues = new String[providers.length][];
		for (int i = 0; i < providers.length; ++i)
		{
			// The stored value is the provider's class name, so two registered instances of one
			// class would map to the same value.
			labelAndValues[i] = new String[] { providers[i].displayName(), providers[i].getClass().getName() };
		}
		return new RadioGroupFieldEditor(cv.id(), cv.displayName(), numColumns, labelAndValues, parent, true);
	}

	/** 列挙型の定数から一つを選ぶラジオボタン */
	public static <E extends Enum<E>> FieldEditor buildForEnum(final Composite parent, final ContextValue<?> cv,
			final Class<E> enumClass, final int numColumns)
	{
		ArgumentChecker.throwIfNull(parent, cv, enumClass);
		E[] constants = enumClass.getEnumConstants();
		String[][] labelAndValues = new String[constants.length][];
		for (int i = 0; i < constants.length; ++i)
		{
			// Labels come from toString, which can be localized, while the stored value is name(),
			// so COORDINATES is stored as COORDINATES in any language.
			labelAndValues[i] = new String[] { constants[i].toString(), constants[i].name() };
		}
		return new RadioGroupFieldEditor(cv.id(), cv.displayName(), numColumns, labelAndValues, parent, true);
	}
}
