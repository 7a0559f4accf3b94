/*
 * Adds owner-draw callbacks to UTableProvider: UOwnerDrawTable calls measureItem to size each cell
 * and paintItem to draw it.
 */
package org.cynovik.swt;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TableItem;

public interface UOwnerDrawTableProvider<T> extends UTableProvider<T> {
	
	public Point measureItem(final GC gc, final Point suggestedSize, final TableItem item,
			final int columnIndex);
	
	public void paintItem(final GC gc, final Rectangle suggestedRect, final TableItem item,
			final int columnIndex);
	
}
