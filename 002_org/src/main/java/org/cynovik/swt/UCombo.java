/*
 * Wraps an SWT drop-down Combo whose entries are labels that a UComboProvider makes from a typed
 * item list, and maps the combo's text back to items and ids. Items can be added before the widget
 * exists: createContents builds the Combo once and fills it from the stored list, and later addAll
 * and clear update both the list and the combo. With PERMIT_NO_CHOICE a blank entry sits at combo
 * index 0, so combo index i holds item i-1. select, setText, getText, getId and getSelected all
 * use combo_, so createContents must run first.
 */
package org.cynovik.swt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;

public class UCombo<T> implements WidgetContainer {
	
	private static final Log log_s_ = LogFactory.getLog(UCombo.class);
	
	private final UComboProvider<T> provider_;
	
	private final boolean permitsNoChoise_;
	
	private final boolean readOnly_;
	
	private final int comboStyle_;
	
	private final List<T> items_;
	
	private Combo combo_;
	
	public UCombo(final UComboProvider<T> provider) {
		// The default style is read-only with a blank first entry.
		this(provider, EnumSet.of(ComboStyle.READ_ONLY, ComboStyle.PERMIT_NO_CHOICE));
	}
	
	public UCombo(final UComboProvider<T> provider, EnumSet<ComboStyle> comboStyle) {
		ArgumentChecker.throwIfNull(provider, comboStyle);
		provider_ = provider;
		permitsNoChoise_ = comboStyle.contains(ComboStyle.PERMIT_NO_CHOICE);
		readOnly_ = comboStyle.contains(ComboStyle.READ_ONLY);
		// PERMIT_NO_CHOICE has no SWT flag; it only controls the blank entry.
		comboStyle_ = SWT.DROP_DOWN
				| (comboStyle.contains(ComboStyle.READ_ONLY) ? SWT.READ_ONLY : 0);
		items_ = new ArrayList<T>();
	}
	
	public void addAll(final Collection<T> items) {
		ArgumentChecker.throwIfNull(items);
		// New labels are appended after the existing ones, so combo order keeps matching list
		// order.
		items_.addAll(items);
		if (combo_ == null) {
			return;
		}
		for (final T item : items) {
			combo_.add(provider_.getString(item));
		}
	}
	
	public void clear() {
		items_.clear();
		if (combo_ == null) {
			return;
		}
		combo_.removeAll();
		// The blank entry is added back after removeAll so that index 0 stays the no-choice slot.
		if (permitsNoChoise_) {
			combo_.add("");
		}
	}
	
	@Override
	public Combo createContents(final Composite parent) {
		// A second call returns the existing combo, even when a different parent is passed.
		if (combo_ != null) {
			return combo_;
		}
		combo_ = new Combo(parent, comboStyle_);
		if (permitsNoChoise_) {
			combo_.add("");
		}
		for (final T item : items_) {
			combo_.add(provider_.getString(item));
		}
		return combo_;
	}
	
	public Combo getControl() {
		return combo_;
	}
	
	@Override
	public void close() {
		// Can not be closed.
	}
	
	// ----------------------------------------------------------------
	// Selection.
	
	public void select(final T item) {
		if (item == null) {
			if (!permitsNoChoise_) {
				throw new IllegalStateException("Need PERMIT_NO_CHOICE");
			}
			combo_.setText("");
			return;
		}
		final String name = provider_.getString(item);
		// An editable combo accepts any text, but a read-only one only takes registered labels;
		// otherwise a warning is logged and the text is left as it was.
		if (combo_.indexOf(name) >= 0 || !readOnly_) {
			combo_.setText(name);
		} else {
			log_s_.log(LogLevel.WARN, "[IGNORE]Unregistered item: {0}", item);
		}
	}
	
	public void setText(final String id) {
		for (final T item : items_) {
			// Items are matched by id; if no id matches, the id itself becomes the text.
			if (provider_.getId(item).equals(id)) {
				// TODO getStringがtoStringになっているけどIDをsetするのが正しいか?
				combo_.setText(provider_.getString(item));
				return;
			}
		}
		combo_.setText(id);
	}
	
	public String getText() {
		return combo_.getText();
	}
	
	public String getId() {
		// Duplicate labels resolve to the first match. Example with the blank entry: text at combo
		// index 2 gives the id of items_.get(1), while the blank entry (0) or unknown text (-1)
		// gives the raw text.
		final int selection = combo_.indexOf(combo_.getText());
		if (permitsNoChoise_) {
			if (selection <= 0) {
				return combo_.getText();
			}
			return provider_.getId(items_.get(selection - 1));
		} else {
			if (selection < 0) {
				return combo_.getText();
			}
			return provider_.getId(items_.get(selection));
		}
	}
	
	public T getSelected() {
		final int selection = combo_.indexOf(combo_.getText());
		if (permitsNoChoise_) {
			// This uses the same index mapping as getId, but returns null for blank or unmatched
			// text.
			if (selection <= 0) {
				return null;
			}
			return items_.get(selection - 1);
		} else {
			if (selection < 0) {
				return null;
			}
			return items_.get(selection);
		}
	}
	
}
