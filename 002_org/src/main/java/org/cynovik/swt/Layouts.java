/*
 * Factory methods that fill in the fields of SWT FormLayout and FormData.
 */
package org.cynovik.swt;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;

/**
 * レイアウトとレイアウトデータの生成です。
 */
public final class Layouts {

	private Layouts() {
	}

	public static FormLayout createForm(final int marginWidth, final int marginHeight, final int spacing) {
		final FormLayout layout = new FormLayout();
		layout.marginWidth = marginWidth;
		layout.marginHeight = marginHeight;
		layout.spacing = spacing;
		return layout;
	}

	/**
	 * 親の上下左右の端から<code>margin</code>だけ離して全体に広げる{@link FormData}を返します。
	 */
	public static FormData createSpreadFormData(final int margin) {
		final FormData data = new FormData();
		data.left = new FormAttachment(0, margin);
		// Right and bottom attach at 100 percent with a negative offset, so all four edges sit
		// margin pixels inside the parent; e.g. margin 5 in a parent 200 wide spans x 5 to 195.
		data.right = new FormAttachment(100, -margin);
		data.top = new FormAttachment(0, margin);
		data.bottom = new FormAttachment(100, -margin);
		return data;
	}
}
