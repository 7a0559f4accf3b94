/*
 * Supplies UTable with the column count, sortable-column flags, column setup, cell filling per
 * row, and record comparison per column.
 */
package org.cynovik.swt;

import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public interface UTableProvider<T> {
    int getColumnSize();

    boolean[] getSotableColums();

    void setup(TableColumn[] columns);

    void set(TableItem item, T record);

    int compareTo(T o1, T o2, int column);
}
