package org.cynovik.yukinoshita.view.jface.db;

import org.cynovik.yukinoshita.model.db.SearchedFile;

/**
 * A search hit as a row of the result tables: the record plus its check state.
 */
public class TiSearchedFile extends SearchedFile {
  private boolean isChecked_;

  public TiSearchedFile() {
    isChecked_ = false;
  }

  public boolean isChecked() {
    return isChecked_;
  }

  public void setChecked(boolean checked) {
    isChecked_ = checked;
  }
}
