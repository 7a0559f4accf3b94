package org.cynovik.yukinoshita.view.jface.db;

import java.util.List;

import org.cynovik.swt.WidgetContainer;

/**
 * One tab of the search window: a filter panel, the result panel it fills, and the hits.
 */
public interface Dataset {
  /**
   * @return the tab label
   */
  String displayName();

  /**
   * @return the panel that holds the search conditions
   */
  FilterPanel getFilterPanel();

  /**
   * @return the panel that shows the hits
   */
  WidgetContainer getSearchResultPanel();

  /**
   * Switches the result panel between table and thumbnails. The filter panel's contents must
   * exist.
   */
  void setViewStyle(ViewStyle style);

  /**
   * Runs the search with the current filter.
   *
   * @return the hits in database order
   */
  List<TiSearchedFile> getDataset();

  /**
   * @return the hits the user has chosen in the result panel
   */
  List<TiSearchedFile> getSelected();
}
