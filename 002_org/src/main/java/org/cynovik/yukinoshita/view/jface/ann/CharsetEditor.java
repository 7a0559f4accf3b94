package org.cynovik.yukinoshita.view.jface.ann;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.SgfId;
import org.cynovik.swt.ComboStyle;
import org.cynovik.swt.UCombo;
import org.cynovik.swt.UComboProvider;
import org.cynovik.util.Adaptable;
import org.cynovik.util.CharsetLabeler;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.view.monitor.ContextMonitor;

/**
 * 文字コード(CA)のエディタです。
 * <p>
 * The choices are the charsets of {@link Context#CHARSET_OPTIONS} (set on the file preference
 * page), plus the charset of the file when it is not among them. The list follows changes of the
 * setting.
 * </p>
 */
public class CharsetEditor extends Editor implements Adaptable {

	/** 表示は{@link CharsetLabeler}、値は文字コードの名前 */
	private static final UComboProvider<Charset> PROVIDER = new UComboProvider<Charset>() {
		private final CharsetLabeler labeler_ = new CharsetLabeler();

		public String getString(Charset item) {
			return labeler_.label(item);
		}

		public String getId(Charset item) {
			return item.name();
		}
	};

	/** コンボボックス */
	private final UCombo<Charset> combo_ = new UCombo<Charset>(PROVIDER,
			EnumSet.of(ComboStyle.READ_ONLY, ComboStyle.PERMIT_NO_CHOICE));

	/** 現在の値 */
	private String datum_ = "";

	/** アダプタ */
	private final Adapter adapter_ = new Adapter();

	public CharsetEditor() {
		loadOptions();
	}

	/**
	 * Fills the combo with the charset options of the context.
	 */
	private void loadOptions() {
		combo_.clear();
		Charset[] options = Yukinoshita.context(null).getAttribute(Context.CHARSET_OPTIONS);
		combo_.addAll(Arrays.asList(options));
	}

	public Control createContents(Composite parent) {
		final Combo combo = combo_.createContents(parent);
		combo.setData(SgfId.CHARSET);
		combo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				datum_ = combo_.getId();
				fireModifyText(combo);
			}
		});
		setDatum(datum_);
		return combo;
	}

	public Control getControl() {
		return combo_.getControl();
	}

	public void close() {
		// nothing to do
	}

	/**
	 * @param datum
	 *            CAの値 (空なら未選択)
	 */
	public void setDatum(String datum) {
		ArgumentChecker.throwIfNull(datum);
		datum_ = datum;
		if (combo_.getControl() == null) {
			return;
		}
		if (datum.length() == 0) {
			combo_.select(null);
			return;
		}
		Charset charset;
		try {
			charset = Charset.forName(datum);
		} catch (IllegalArgumentException e) {
			// A name this Java does not know is not offered; the file keeps it until another
			// charset is chosen.
			combo_.select(null);
			return;
		}
		if (combo_.getControl().indexOf(PROVIDER.getString(charset)) < 0) {
			combo_.addAll(Collections.singletonList(charset));
		}
		combo_.select(charset);
	}

	/**
	 * @param editable
	 *            編集できるか
	 */
	public void setEditable(boolean editable) {
		combo_.getControl().setEnabled(editable);
	}

	@Override
	String getDatum() {
		return datum_;
	}

	public Object getAdapter(Class<?> adapterType) {
		if (adapterType != null && adapterType.isAssignableFrom(adapter_.getClass())) {
			return adapter_;
		}
		return null;
	}

	/**
	 * 設定の変更に追従します。
	 */
	private class Adapter implements ContextMonitor {
		public void attributeChanged(Set<String> targets) {
			if (!targets.contains(Context.CHARSET_OPTIONS.id())) {
				return;
			}
			loadOptions();
			setDatum(datum_);
		}
	}
}
