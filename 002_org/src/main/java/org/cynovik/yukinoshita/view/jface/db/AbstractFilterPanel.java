package org.cynovik.yukinoshita.view.jface.db;

import java.util.ArrayList;
import java.util.List;

import org.cynovik.lang.ArgumentChecker;

/**
 * Keeps the listeners of a filter panel.
 */
public abstract class AbstractFilterPanel implements FilterPanel {
  private final List<FilterPanel.Listener> listeners_ = new ArrayList<FilterPanel.Listener>();

  public AbstractFilterPanel() {
  }

  public void addListener(FilterPanel.Listener listener) {
    ArgumentChecker.throwIfNull(listener);
    listeners_.add(listener);
  }

  /**
   * @return a copy of the listeners in the order they were added
   */
  protected FilterPanel.Listener[] getListeners() {
    return listeners_.toArray(new FilterPanel.Listener[listeners_.size()]);
  }

  /**
   * Calls filterChanged on every listener.
   */
  protected void fireFilterChanged() {
    for (FilterPanel.Listener listener : getListeners()) {
      listener.filterChanged();
    }
  }
}
