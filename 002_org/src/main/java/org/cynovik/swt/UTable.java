/*
 * Shows records in an SWT virtual table whose rows are filled on demand by a UTableProvider, and
 * sorts them when the user clicks a flagged column header. Two lists hold the same records.
 * records_ is the displayed order, and SetData reads it by row index. orgRecords_ keeps insertion
 * order so that sorting can be undone. createContents must run before any method that touches
 * table_. After it, the mutators update both lists, re-sort when a sort is active, and clear or
 * resize the table so rows are fetched again.
 */
package org.cynovik.swt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.lang.Runtimes;
import org.cynovik.lang.Strings;

public class UTable<T> implements WidgetContainer {
    private static final Log log_s_ = LogFactory.getLog(UTable.class);

    /**
     * Both lists start as separate copies of records, so later changes to the passed collection do
     * not reach the table. No widget exists until createContents runs.
     */
    public UTable(UTableProvider<T> provider,
                  Collection<T> records,
                  int tableStyle) {
        ArgumentChecker.throwIfNull(provider, records);
        table_ = null;
        tableStyle_ = tableStyle;
        provider_ = provider;
        records_ = new ArrayList<>(records);
        orgRecords_ = new ArrayList<>(records);
    }

    public UTable(UTableProvider<T> provider,
                  Collection<T> records) {
        this(provider, records, SWT.NONE);
    }

    public UTable(UTableProvider<T> provider, T[] records) {
        this(provider, Arrays.asList(records));
    }

    public UTable(UTableProvider<T> provider, int tableStyle) {
        this(provider, Collections.<T>emptyList(), tableStyle);
    }

    public UTable(UTableProvider<T> provider) {
        this(provider, Collections.<T>emptyList());
    }

    @Override
    public void close() {
    }

    @Override
    public Table createContents(Composite parent) {
        // With SWT.VIRTUAL the table asks for each row through SWT.SetData, so only the item count
        // is set here and rows are filled in setTableItem.
        table_ = new Table(parent, SWT.VIRTUAL | SWT.BORDER | tableStyle_);
        table_.setHeaderVisible(true);
        TableColumn[] columns = new TableColumn[provider_.getColumnSize()];
        for (int i = 0; i < columns.length; ++i) {
            columns[i] = new TableColumn(table_, SWT.LEFT);
        }

        // The columns exist before setup is called, so the provider can configure them.
        provider_.setup(columns);

        // table item の lazy load

        table_.addListener(SWT.SetData, new Listener() {
            @Override
            public void handleEvent(Event event) {
                setTableItem((TableItem) event.item);
            }
        });

        // Flags are matched to columns by index, so the array must not be longer than
        // getColumnSize(). One SortListener instance serves every flagged column.
        boolean[] sortableColums = provider_.getSotableColums();
        Listener sortListener = new SortListener();

        for (int i = 0; i < sortableColums.length; ++i) {
            if (sortableColums[i]) {
                columns[i].addListener(SWT.Selection, sortListener);
            }
        }

        // The item count comes from records_, and SetData indexes into that same list.
        table_.setItemCount(records_.size());

        return table_;
    }

    private void setTableItem(TableItem item) {
        int index = table_.indexOf(item);
        // Removing all rows, GTK can still ask for a row that the table no longer holds.
        if (index < 0) {
            return;
        }
        // The failing index is logged and the exception is rethrown, so the SetData handling still
        // fails.
        try {
            provider_.set(item, records_.get(index));
        } catch (RuntimeException ex) {
            log_s_.log(LogLevel.ERROR, "Set error: index={0}", index);
            throw ex;
        }
    }

    @Override
    public Table getControl() {
        return table_;
    }

    /**
     * カラムの幅を内容に応じて調整し、現在のカラム幅を返します。
     */
    public int[] packColumns() {
        // A column counts as empty only if every item has empty text and no image in it. The check
        // runs only on Windows Vista or later and only when there is at least one row; otherwise
        // every flag stays false and all columns are packed.
        boolean[] emptyFlags = new boolean[table_.getColumnCount()];
        if (Runtimes.IS_WINDOWS_VISTA_OR_LATER && 0 != table_.getItemCount()) {
            for (int i = 0; i < emptyFlags.length; ++i) {
                emptyFlags[i] = true;
            }

            for (TableItem item : table_.getItems()) {
                for (int i = 0; i < emptyFlags.length; ++i) {
                    emptyFlags[i] &= Strings.isEmpty(item.getText(i)) &&
                            null == item.getImage(i);
                }
            }
        }

        int[] widths = new int[table_.getColumnCount()];
        for (int i = 0; i < table_.getColumnCount(); ++i) {
            TableColumn col = table_.getColumn(i);
            // An empty column is collapsed to width 0 instead of packed.
            if (emptyFlags[i]) {
                col.setWidth(0);
            } else {
                col.pack();
            }
            widths[i] = col.getWidth();
        }

        return widths;
    }

    public int[] extendColumns() {
        // Only the visible rows are measured. For example, a 100-pixel client area with 18-pixel
        // rows gives ceil(5.56) = 6 rows, so with topIndex 10 and 50 items, rows 10 to 15 are
        // used.
        int topIndex = table_.getTopIndex();
        int clientHeight = (int) Math.ceil(
                (double) table_.getClientArea().height /
                        table_.getItemHeight());
        int bottomIndex = Math.min(table_.getItemCount(),
                topIndex + clientHeight);

        int[] widths = new int[table_.getColumnCount()];
        TableColumn[] cols = table_.getColumns();
        // Starting from the current widths means columns can only grow here, never shrink.
        for (int i = 0; i < cols.length; ++i) {
            widths[i] = cols[i].getWidth();
        }

        // The GC is disposed in finally even if measuring throws.
        GC gc = new GC(table_);
        try {
            for (int i = topIndex; i < bottomIndex; ++i) {
                TableItem item = table_.getItem(i);
                for (int c = 0; c < cols.length; ++c) {
                    widths[c] = Math.max(calcWidth(gc, item, c), widths[c]);
                }
            }

            for (int i = 0; i < cols.length; ++i) {
                // Only columns whose width changed are resized.
                if (cols[i].getWidth() != widths[i]) {
                    cols[i].setWidth(widths[i]);
                }
            }
        } finally {
            Swts.disposeQuietly(gc);
        }

        return widths;
    }

    private int calcWidth(GC gc, TableItem item, int column) {
        // 12 pixels of padding are added to the text and image widths. For example, 40-pixel text
        // and a 16-pixel image give 68.
        int width = 12;

        String text = item.getText(column);
        if (null != text) {
            width += gc.textExtent(text).x;
        }

        Image image = item.getImage(column);
        if (null != image) {
            width += image.getBounds().width;
        }

        // A cell whose text measures zero and which has no image keeps only the padding, and it is
        // reported as 0.
        if (width == 12) {
            width = 0;
        }

        return width;
    }

    /**
     * Read-only view in displayed order, which may be sorted. It shows later changes to records_.
     */
    public List<T> getRecords() {
        return Collections.unmodifiableList(records_);
    }

    public int size() {
        return records_.size();
    }

    /**
     * Like the other mutators this uses table_, so createContents must have run first.
     */
    public void add(T record) {
        ArgumentChecker.throwIfNull(record);

        records_.add(record);
        orgRecords_.add(record);

        // With an active sort the new record may land anywhere, so all rows are cleared to be
        // fetched again. Without a sort the record is appended and only the count grows.
        if (sort()) {
            table_.clearAll();
        }
        table_.setItemCount(records_.size());
    }

    public void addAll(Collection<T> records) {
        ArgumentChecker.throwIfNull(records);

        records_.addAll(records);
        orgRecords_.addAll(records);

        if (sort()) {
            table_.clearAll();
        }
        table_.setItemCount(records_.size());
    }

    /**
     * On an empty table the index is -1 and records_.remove throws IndexOutOfBoundsException.
     * orgRecords_.remove drops the first element equal to the removed record.
     */
    public void removeLast() {
        int index = records_.size() - 1;
        T removedRecord = records_.remove(index);
        orgRecords_.remove(removedRecord);
        table_.remove(index);
    }

    /**
     * テーブル上で選択されたレコードを削除します。
     */
    public void removeSelected() {
        int[] selectedIndices = table_.getSelectionIndices();

        // Records are collected before removal because removing by index shifts later indices;
        // rows are therefore removed from the highest index down.
        List<T> removeRecords = new ArrayList<>(selectedIndices.length);
        for (int index : selectedIndices) {
            removeRecords.add(records_.get(index));
        }
        Arrays.sort(selectedIndices);
        for (int j = selectedIndices.length - 1; j >= 0; --j) {
            records_.remove(selectedIndices[j]);
        }
        for (T record : removeRecords) {
            // Matching is by equals and removes the first equal element for each record.
            orgRecords_.remove(record);
        }

        table_.remove(selectedIndices);
    }

    /**
     * レコードを置き換えます。
     */
    public void replace(int index, T record) {
        ArgumentChecker.throwIfNegative(index);
        ArgumentChecker.throwIfNull(record);

        // The old record is found in orgRecords_ by equals before it is overwritten, so both lists
        // swap the same entry. The list is not re-sorted, and only this row is cleared to be
        // fetched again.
        int orgIndex = orgRecords_.indexOf(records_.get(index));
        records_.set(index, record);
        orgRecords_.set(orgIndex, record);

        table_.clear(index);
    }

    /**
     * レコードを置き換えます。
     */
    public void replace(int begin, List<T> records) {
        ArgumentChecker.throwIfNegative(begin);
        ArgumentChecker.throwIfNull(records);

        int i = 0;
        for (T record : records) {
            // Each record replaces the one at begin + i in both lists. For example, begin 3 with
            // two records updates rows 3 and 4, and then clears that range.
            int orgIndex = orgRecords_.indexOf(records_.get(begin + i));
            records_.set(begin + i, record);
            orgRecords_.set(orgIndex, record);
            ++i;
        }

        table_.clear(begin, begin + records.size() - 1);
    }

    public void clear() {
        // Items are cleared before the count drops to zero, and then both lists are emptied.
        table_.clearAll();
        table_.setItemCount(0);
        records_.clear();
        orgRecords_.clear();
    }

    /**
     * すべての行を更新します。
     */
    public void update() {
        table_.clearAll();
    }

    /**
     * 指定された行を更新します。
     */
    public void update(int index) {
        // Indices outside 0 to itemCount - 1 are ignored.
        if (0 > index || table_.getItemCount() <= index) {
            return;
        }

        table_.clear(index);
    }

    /**
     * 指定された行を更新します。
     */
    public void update(int[] indices) {
        table_.clear(indices);
    }

    // private members

    private class SortListener implements Listener {
        /**
         * Clicking a new column sorts it ascending. Repeated clicks on the same column cycle
         * through ascending, descending and none, and none restores insertion order from
         * orgRecords_.
         */
        @Override
        public void handleEvent(Event event) {
            TableColumn col = (TableColumn) event.widget;
            int i = table_.indexOf(col);
            // For a column not flagged sortable, the sort indicator is removed and insertion order
            // is restored.
            if (!provider_.getSotableColums()[i]) {
                table_.setSortColumn(null);
                records_.clear();
                records_.addAll(orgRecords_);
                table_.clearAll();
                return;
            }

            int direction = changeSortCondition(col);
            table_.setSortDirection(direction);
            if (SWT.NONE == direction) {
                records_.clear();
                records_.addAll(orgRecords_);
            } else {
                sort();
            }
            // clearAll makes the virtual table fetch every row again in the new order.
            table_.clearAll();
        }

        private int changeSortCondition(TableColumn col) {
            // A different column becomes the sort column and starts at SWT.UP, whatever the
            // previous direction was.
            if (table_.getSortColumn() != col) {
                table_.setSortColumn(col);
                return SWT.UP;
            } else {
                return getNextMode(table_.getSortDirection());
            }
        }

        private int getNextMode(int direction) {
            switch (direction) {
                case SWT.NONE:
                    return SWT.UP;
                case SWT.UP:
                    return SWT.DOWN;
                case SWT.DOWN:
                    return SWT.NONE;
                default:
                    assert false : "Unknown direction: " + direction;
                    return SWT.NONE;
            }
        }
    }

    /**
     * 必要であればソートします。
     *
     * @return ソートしたらtrue、それ以外ならfalse
     */
    private boolean sort() {
        // No sort runs unless there is a sort column and a direction other than SWT.NONE.
        final int sortDirection = table_.getSortDirection();
        final TableColumn sortColumn = table_.getSortColumn();
        if (SWT.NONE == sortDirection || null == sortColumn) {
            return false;
        }
        final int i = table_.indexOf(sortColumn);

        // The provider's result is negated for SWT.DOWN, so 3 becomes -3. Collections.sort is
        // stable, so equal records keep their current relative order.
        final int sign = (SWT.UP == sortDirection) ? 1 : -1;
        Collections.sort(records_, new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                return sign * provider_.compareTo(o1, o2, i);
            }
        });
        return true;
    }

    private final int tableStyle_;
    private final UTableProvider<T> provider_;
    /**
     * Rows in displayed order; SetData reads row n from index n.
     */
    private final List<T> records_;
    /**
     * Records in insertion order, used to undo sorting.
     */
    private final List<T> orgRecords_;
    /**
     * Null until createContents runs.
     */
    private Table table_;
}
