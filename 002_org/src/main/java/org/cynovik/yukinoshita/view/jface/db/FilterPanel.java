package org.cynovik.yukinoshita.view.jface.db;

import org.cynovik.swt.WidgetContainer;

/**
 * A panel that edits part of the search condition and tells its listeners of each change.
 */
public interface FilterPanel extends WidgetContainer {
  /**
   * Receives the changes of a filter panel.
   */
  interface Listener {
    /**
     * Called after the condition of the panel has changed.
     */
    void filterChanged();
  }

  void addListener(FilterPanel.Listener listener);
}
