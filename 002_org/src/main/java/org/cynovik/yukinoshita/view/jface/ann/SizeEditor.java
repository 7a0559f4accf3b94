package org.cynovik.yukinoshita.view.jface.ann;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.type.TypeParseException;

/**
 * 碁盤サイズ(SZ)のエディタです。
 * <p>
 * Offers the usual sizes. In advanced mode any size the SGF allows ("19" or "19:13", up to 52) can
 * be typed; otherwise only the usual sizes are taken. A size that is not taken is refused: the
 * combo shows the last size again and nothing is reported.
 * </p>
 */
public class SizeEditor extends Editor {

	/** 通常のサイズ */
	private static final String[] USUAL_SIZES = { "19", "13", "9" };

	/** コンボボックス */
	private Combo combo_ = null;

	/** 現在のサイズ */
	private SgfSize size_ = SgfSize.DEFAULT;

	/** 拡張モード */
	private boolean advanced_ = false;

	public Control createContents(Composite parent) {
		combo_ = new Combo(parent, SWT.DROP_DOWN);
		combo_.setItems(USUAL_SIZES);
		combo_.setText(size_.getString());
		combo_.setData(SgfId.SIZE);
		combo_.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				commit();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				commit();
			}
		});
		combo_.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
		return combo_;
	}

	/**
	 * Takes the size in the combo, or refuses it.
	 */
	private void commit() {
		SgfSize size;
		try {
			size = SgfSize.parse(combo_.getText());
		} catch (TypeParseException e) {
			size = null;
		}
		if (size == null || (!advanced_ && combo_.indexOf(size.getString()) < 0)) {
			combo_.setText(size_.getString());
			return;
		}
		if (!size.equals(size_)) {
			size_ = size;
			combo_.setText(size.getString());
			fireModifyText(combo_);
		}
	}

	public Control getControl() {
		return combo_;
	}

	public void close() {
		// nothing to do
	}

	/**
	 * @param advanced
	 *            true: 通常以外のサイズも受け付ける
	 */
	public void setAdvanced(boolean advanced) {
		advanced_ = advanced;
	}

	/**
	 * @param size
	 *            表示するサイズ
	 */
	public void select(SgfSize size) {
		size_ = size;
		if (combo_ != null) {
			combo_.setText(size.getString());
		}
	}

	/**
	 * @param editable
	 *            編集できるか
	 */
	public void setEditable(boolean editable) {
		combo_.setEnabled(editable);
	}

	@Override
	String getDatum() {
		return size_.getString();
	}
}
