/*
 * One line of game info: each current-node change goes to every GiItem, and their texts, joined by
 * single spaces, fill a read-only wrapping Text.
 */
package org.cynovik.yukinoshita.view.jface.gi;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Node;
import org.cynovik.swt.WidgetContainer;

public class GiLine implements WidgetContainer {

	private Text text_;
	private final List<GiItem> giItems_; 
	
	public GiLine() {
		text_ = null;
		giItems_ = new ArrayList<GiItem>();
	}
	
	
	//WidgetContainer

	/* (非 Javadoc)
	 * @see org.cynovik.swt.WidgetContainer#createContents(org.eclipse.swt.widgets.Composite)
	 */
	public Text createContents(Composite parent) {
		ArgumentChecker.throwIfNull(parent);
		text_ = new Text(parent, SWT.READ_ONLY | SWT.WRAP);
		return text_;
	}

	/* (non-Javadoc)
	 * @see org.cynovik.swt.WidgetContainer#close()
	 */
	public void close() {
		//do nothing
	}

	/* (非 Javadoc)
	 * @see org.cynovik.swt.WidgetContainer#getControl()
	 */
	public Text getControl() {
		return text_;
	}


	//GiLine
	
	public void addItem(final GiItem item) {
		// setup runs when the item is added, before any node or label reaches it.
		item.setup();
		
		giItems_.add(item);
	}
	
	
	public void currentChanged(final Node currentNode) {
		ArgumentChecker.throwIfNull(currentNode);
		for (GiItem item : giItems_) {
			item.currentChanged(currentNode);
		}

		// コントロール作成済みなら表示を更新する
		if (text_ != null) {
			// Before createContents, only the items are updated.
			text_.setText(getText().toString());
			// pack resizes the control to the new text before the sheet recomputes its layout.
			text_.pack();
		}
	}

	public CharSequence getText() {
		StringBuilder buff = new StringBuilder();
		for (GiItem item : giItems_) {
			buff.append(item.getText());
			buff.append(' ');
		}
		// Drops the trailing space: items A and B give "A B " and then "A B".
		buff.setLength(buff.length() - 1);
		return buff;
	}

	public void setLabel(final Properties properties) {
		ArgumentChecker.throwIfNull(properties);
		for (GiItem item : giItems_) item.setLocalizedLabel(properties);
	}

}//GiLine
