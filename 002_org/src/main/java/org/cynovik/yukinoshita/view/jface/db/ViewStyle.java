package org.cynovik.yukinoshita.view.jface.db;

import org.cynovik.ml.Message;

/**
 * How a dataset shows its search result: as a table or as board thumbnails.
 */
public enum ViewStyle {
  /** One row per hit with sortable columns. The filter panels lie side by side. */
  TABLE,
  /** One board thumbnail and a summary per hit. The filter panels are stacked. */
  THUMBNAIL;

  /**
   * Returns the localized name, read from the key {@code ViewStyle.<name>}.
   */
  @Override
  public String toString() {
    return new Message(ViewStyle.class, name()).get();
  }
}
