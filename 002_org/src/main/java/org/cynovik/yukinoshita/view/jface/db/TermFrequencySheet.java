/*
 * Shows one SGF property column's stored values and how many games hold each, so the user can pick
 * values to search for. updateContents loads the values from DatabaseManager into terms_, with a
 * blank "no choice" row at index 0. The table shows terms_ or, while the filter field holds text,
 * only the values containing that text. getSelected turns the selected rows into terms, skipping
 * the blank row, and each selection change tells the FilterPanel listeners. createContents must
 * run before updateContents, because updateContents writes to the filter field and the table.
 */
package org.cynovik.yukinoshita.view.jface.db;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.Message;
import org.cynovik.sgf.type.GameType;
import org.cynovik.swt.UTable;
import org.cynovik.swt.UTableProvider;
import org.cynovik.yukinoshita.DatabaseManager;
import org.cynovik.yukinoshita.model.db.Term;
import org.cynovik.yukinoshita.model.db.TermFrequency;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;

/**
 * Term sheet for a column of one SGF property: its stored values with the number of games, most
 * frequent first. The list can be narrowed by a substring typed into the filter field.
 */
class TermFrequencySheet extends TermSheet {
  private static final Message LB_GAMES = new Message(TermFrequencySheet.class, "lbGames");

  private Composite frame_;

  private Text txPattern_;

  /**
   * Read only by TableProvider.setup when the table is built, so before the first updateContents
   * call the first column header shows this default's name.
   */
  private ColumnType columnType_ = ColumnType.SGF_RESULT;

  /**
   * MULTI lets the user pick several values at once, and FULL_SELECTION selects whole rows.
   */
  private final UTable<TermFrequency> utTerm_ = new UTable<TermFrequency>(new TableProvider(), SWT.MULTI
      | SWT.FULL_SELECTION);

  /**
   * The full list for the current column, blank row first; the table may show a filtered subset of
   * it.
   */
  private final List<TermFrequency> terms_ = new ArrayList<TermFrequency>();

  public void close() {
  }

  public Control createContents(Composite parent) {
    frame_ = new Composite(parent, SWT.NONE);
    frame_.setLayout(SwtFactory.createThinInnerGrid(1, true));

    Composite composite = new Composite(frame_, SWT.NONE);
    composite.setLayout(SwtFactory.createThinInnerGrid(2, false));
    composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
    Label description = new Label(composite, SWT.LEFT);
    description.setText(BasicMessages.LB_FILTER.get());
    txPattern_ = new Text(composite, SWT.BORDER);
    txPattern_.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // Each edit rebuilds the table from terms_, so deleting text brings rows back.
    txPattern_.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e) {
        filter();
      }
    });

    Table table = utTerm_.createContents(frame_);
    table.setLinesVisible(true);
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    // Any change of the picked rows notifies every listener, in the order they were added.
    table.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        for (FilterPanel.Listener listener : getListeners()) {
          listener.filterChanged();
        }
      }
    });
    return frame_;
  }

  public Control getControl() {
    return frame_;
  }

  /**
   * An empty pattern shows every term, otherwise the terms containing the pattern.
   */
  private void filter() {
    // The match is a case-sensitive substring test, e.g. "Jig" keeps "Jigo" and drops "jigo"; an
    // empty pattern also keeps the blank row, because "".indexOf("") is 0.
    String pattern = txPattern_.getText();
    List<TermFrequency> filtered = new ArrayList<TermFrequency>(terms_.size());
    for (TermFrequency term : terms_) {
      if (term.getTerm().indexOf(pattern) != -1) {
        filtered.add(term);
      }
    }
    utTerm_.clear();
    utTerm_.addAll(filtered);
  }

  @Override
  protected List<Term> getSelected() {
    List<TermFrequency> records = utTerm_.getRecords();
    Table table = utTerm_.getControl();
    List<Term> result = new ArrayList<Term>(table.getSelectionCount());
    // Selection indices are read as positions in the table's record list, so the two must stay in
    // the same order.
    for (int index : table.getSelectionIndices()) {
      TermFrequency term = records.get(index);
      // The blank row stands for no choice and has no term id.
      if (term.getTerm().length() != 0) {
        result.add(term);
      }
    }
    return result;
  }

  @Override
  void updateContents(GameType gameType, ColumnType columnType) {
    // Only columns backed by an SGF property can be listed here; any other column is rejected.
    if (columnType.getSgfId() == null) {
      throw new IllegalArgumentException();
    }
    columnType_ = columnType;
    terms_.clear();
    // The empty term makes the blank row, which set() shows as "no choice".
    TermFrequency blank = new TermFrequency();
    blank.setTerm("");
    terms_.add(blank);
    terms_.addAll(DatabaseManager.instance().searchTermFrequency(columnType.getSgfId(), gameType));

    // The filter is reset so the new column starts unfiltered; the table is then refilled directly
    // from terms_ either way.
    txPattern_.setText("");
    utTerm_.clear();
    utTerm_.addAll(terms_);
    // The header was set once at creation from columnType_, so it is renamed here for the new
    // column.
    utTerm_.getControl().getColumn(0).setText(columnType.toString());
    utTerm_.packColumns();
  }

  private class TableProvider implements UTableProvider<TermFrequency> {
    public int getColumnSize() {
      return 2;
    }

    public boolean[] getSotableColums() {
      return new boolean[] { true, true };
    }

    public void setup(TableColumn[] columns) {
      columns[0].setText(columnType_.toString());
      columns[0].setMoveable(false);
      columns[1].setText(LB_GAMES.get());
      columns[1].setMoveable(false);
    }

    public void set(TableItem item, TermFrequency term) {
      // Only the blank row has an empty term; it shows the "no choice" text and no game count.
      item.setText(0, term.getTerm().length() == 0 ? BasicMessages.LB_NO_CHOICE.get() : term.getTerm());
      item.setText(1, term.getTerm().length() == 0 ? "" : Integer.toString(term.getFrequency()));
      // The stripe color comes from the row's current position, so rows are striped by place, not
      // by record.
      item.setBackground(SwtFactory.getZebraColor(item.getParent().indexOf(item)));
    }

    public int compareTo(TermFrequency o1, TermFrequency o2, int column) {
      switch (column) {
      case 0:
        return o1.getTerm().compareTo(o2.getTerm());
      case 1:
        // Both columns sort ascending by value, terms by String.compareTo and counts numerically.
        return o1.getFrequency() - o2.getFrequency();
      default:
        return 0;
      }
    }
  }
}
