/*
 * Tree form of UTableProvider: column count, sortable flags, column setup, item filling and record
 * comparison per column.
 */
package org.cynovik.swt;

import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

public interface UTreeProvider<T> {
    int getColumnSize();

    boolean[] getSotableColums();

    void setup(TreeColumn[] columns);

    void set(TreeItem item, T record);

    int compareTo(T o1, T o2, int column);
}
