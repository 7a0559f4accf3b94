/*
 * Extends UTable so that an UOwnerDrawTableProvider sizes and draws each cell itself. Each
 * constructor passes the provider to the matching UTable constructor and also keeps it with the
 * owner-draw type for the listeners. createContents lets UTable build the Table and then adds SWT
 * MeasureItem, PaintItem and EraseItem listeners, which hand the graphics context, row item and
 * column index to the provider.
 */
package org.cynovik.swt;

import java.util.Collection;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * OwnerDrawに対応した{@link Table}です。
 */
public class UOwnerDrawTable<T> extends UTable<T> {
	
	private final UOwnerDrawTableProvider<T> provider_;
	
	public UOwnerDrawTable(UOwnerDrawTableProvider<T> provider_, Collection<T> columnNames,
			int style) {
		super(provider_, columnNames, style);
		this.provider_ = provider_;
	}
	
	public UOwnerDrawTable(UOwnerDrawTableProvider<T> provider_, Collection<T> columnNames) {
		super(provider_, columnNames);
		this.provider_ = provider_;
	}
	
	public UOwnerDrawTable(UOwnerDrawTableProvider<T> provider_, int additionnalStyle) {
		super(provider_, additionnalStyle);
		this.provider_ = provider_;
	}
	
	public UOwnerDrawTable(UOwnerDrawTableProvider<T> provider_, T[] columnNames) {
		super(provider_, columnNames);
		this.provider_ = provider_;
	}
	
	public UOwnerDrawTable(UOwnerDrawTableProvider<T> provider) {
		super(provider);
		this.provider_ = provider;
	}
	
	@Override
	public Table createContents(final Composite parent) {
		final Table table = super.createContents(parent);
		table.addListener(SWT.MeasureItem, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// The event carries SWT's proposed cell size; the provider's returned point
				// replaces it and becomes the cell's width and height.
				Point point = provider_.measureItem(event.gc, new Point(event.width, event.height),
						(TableItem) event.item, event.index);
				event.width = point.x;
				event.height = point.y;
			}
		});
		table.addListener(SWT.PaintItem, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// These are the cell bounds SWT gives for this paint pass.
				Rectangle rectangle = new Rectangle(event.x, event.y, event.width, event.height);
				provider_.paintItem(event.gc, rectangle, (TableItem) event.item, event.index);
			}
		});
		table.addListener(SWT.EraseItem, new Listener() {
			@Override
			public void handleEvent(final Event event) {
				// Clearing FOREGROUND stops SWT from drawing the default text and image, so only
				// what paintItem draws is shown.
				event.detail &= ~SWT.FOREGROUND;
			}
		});
		return table;
	}
	
}
