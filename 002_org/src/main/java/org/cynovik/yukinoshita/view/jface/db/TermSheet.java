package org.cynovik.yukinoshita.view.jface.db;

import java.util.ArrayList;
import java.util.List;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.GameType;
import org.cynovik.swt.WidgetContainer;
import org.cynovik.yukinoshita.model.db.Term;

/**
 * A list of the stored terms of one column, from which the user picks the terms to search for.
 */
public abstract class TermSheet implements WidgetContainer {
  private final List<FilterPanel.Listener> listeners_ = new ArrayList<FilterPanel.Listener>();

  public TermSheet() {
  }

  /**
   * @return the picked terms, each with its term id
   */
  protected abstract List<Term> getSelected();

  /**
   * Loads the terms of the column from the database.
   */
  abstract void updateContents(GameType gameType, ColumnType columnType);

  void addListener(FilterPanel.Listener listener) {
    ArgumentChecker.throwIfNull(listener);
    listeners_.add(listener);
  }

  /**
   * @return a copy of the listeners in the order they were added
   */
  protected FilterPanel.Listener[] getListeners() {
    return listeners_.toArray(new FilterPanel.Listener[listeners_.size()]);
  }
}
