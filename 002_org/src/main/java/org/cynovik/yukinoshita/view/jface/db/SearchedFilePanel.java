package org.cynovik.yukinoshita.view.jface.db;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.swt.UOwnerDrawTable;
import org.cynovik.swt.UStackLayout;
import org.cynovik.swt.UTable;
import org.cynovik.swt.WidgetContainer;
import org.cynovik.util.Units;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;

/**
 * Shows the hits of a search either as a table or as thumbnails. Both views hold the same rows.
 */
public class SearchedFilePanel implements WidgetContainer {
  private static final Message LB_SEARCHING = new Message(SearchedFilePanel.class, "lbSearching");
  private static final Message LB_RESULT = new Message(SearchedFilePanel.class, "lbResult");

  private final UTable<TiSearchedFile> table_;
  private final UOwnerDrawTable<TiSearchedFile> thumbnails_;
  private final UStackLayout<UTable<TiSearchedFile>> stackLayout_ = new UStackLayout<UTable<TiSearchedFile>>();

  private Composite frame_;
  private Composite stack_;
  private Label status_;

  public SearchedFilePanel(GameTableProvider tableProvider, GameThumbnailProvider thumbnailProvider) {
    ArgumentChecker.throwIfNull(tableProvider, thumbnailProvider);
    table_ = new UTable<TiSearchedFile>(tableProvider, SWT.CHECK | SWT.FULL_SELECTION | SWT.MULTI);
    thumbnails_ = new UOwnerDrawTable<TiSearchedFile>(thumbnailProvider, SWT.FULL_SELECTION | SWT.MULTI);
  }

  public Control createContents(Composite parent) {
    frame_ = new Composite(parent, SWT.NONE);
    frame_.setLayout(SwtFactory.createThinInnerGrid(1, true));

    status_ = new Label(frame_, SWT.LEFT);
    status_.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    stack_ = new Composite(frame_, SWT.NONE);
    stack_.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    stack_.setLayout(stackLayout_);

    Table table = table_.createContents(stack_);
    table.setLinesVisible(true);
    // A click on a check box changes only the check state of its row.
    table.addListener(SWT.Selection, new Listener() {
      public void handleEvent(Event event) {
        if (event.detail == SWT.CHECK) {
          TableItem item = (TableItem) event.item;
          int index = table_.getControl().indexOf(item);
          table_.getRecords().get(index).setChecked(item.getChecked());
        }
      }
    });
    thumbnails_.createContents(stack_);
    stackLayout_.setWidgetContainer(table_);

    return frame_;
  }

  public Control getControl() {
    return frame_;
  }

  public void close() {
    table_.close();
    thumbnails_.close();
  }

  public void changeStyle(ViewStyle style) {
    ArgumentChecker.throwIfNull(style);
    // The check state lives in the rows, so the table shows the checks made before the switch.
    table_.update();
    stackLayout_.setWidgetContainer(style == ViewStyle.TABLE ? table_ : thumbnails_);
    stack_.layout();
    stackLayout_.getWidgetContainer().extendColumns();
  }

  /**
   * Returns the checked rows. If no row is checked, the rows selected in the shown view.
   */
  public List<TiSearchedFile> getSelected() {
    List<TiSearchedFile> result = new ArrayList<TiSearchedFile>();
    for (TiSearchedFile file : table_.getRecords()) {
      if (file.isChecked()) {
        result.add(file);
      }
    }
    if (result.isEmpty()) {
      UTable<TiSearchedFile> shown = stackLayout_.getWidgetContainer();
      for (int index : shown.getControl().getSelectionIndices()) {
        result.add(shown.getRecords().get(index));
      }
    }
    return result;
  }

  public void notifyStartSearch() {
    status_.setText(LB_SEARCHING.get());
    status_.update();
  }

  /**
   * Shows new hits in both views.
   *
   * @param dataset the hits
   * @param elapsedNanos the time the search took
   */
  public void setDataset(List<TiSearchedFile> dataset, long elapsedNanos) {
    ArgumentChecker.throwIfNull(dataset);
    table_.clear();
    table_.addAll(dataset);
    thumbnails_.clear();
    thumbnails_.addAll(dataset);
    // Columns fit the headers, then the rows in sight. The thumbnail column keeps its width.
    table_.packColumns();
    table_.extendColumns();
    thumbnails_.extendColumns();
    status_.setText(LB_RESULT.get(dataset.size(), Units.formatMSS(elapsedNanos)));
  }
}
