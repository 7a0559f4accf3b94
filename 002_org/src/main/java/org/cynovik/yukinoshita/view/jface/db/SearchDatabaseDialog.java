/*
 * Runs a modeless search window built from two datasets, games and then problems. createDialogArea
 * puts a row of view-style radio buttons above a tab folder. Each tab holds a sash form with the
 * dataset's filter panel first and its result panel second. forms_, datasets_ and the tab indices
 * share one order, and changeStyle relies on this to push the chosen style to every dataset and
 * sash. The Open button takes the checked or selected hits of the visible tab, opens their files
 * and hands each collection to the main window. close closes every panel before the dialog itself.
 */
package org.cynovik.yukinoshita.view.jface.db;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.type.GameType;
import org.cynovik.swt.USashForm;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;

/**
 * Modeless window for searching the database. It holds one tab per dataset (games, problems), each
 * with its filter panel above its result panel, and opens the chosen hits as tabs of the main
 * window.
 */
public class SearchDatabaseDialog extends Dialog {
  /**
   * CLIENT_ID lies in the range JFace leaves for application buttons, so it cannot clash with
   * CLOSE_ID.
   */
  private static final int BUTTON_OPEN_ID = IDialogConstants.CLIENT_ID;

  private static final Message NT_SEARCH_DATABASE = new Message(SearchDatabaseDialog.class, "ntSearchDatabase");
  private static final Message CLB_OPEN = new Message(SearchDatabaseDialog.class, "clbOpen");

  private final WindowController controller_;
  private final List<Dataset> datasets_ = new ArrayList<Dataset>();
  /**
   * There is one sash form per dataset, in the order of datasets_.
   */
  private final List<USashForm> forms_ = new ArrayList<USashForm>();
  private CTabFolder tabFolder_;
  private ViewStyle style_ = ViewStyle.TABLE;

  /**
   * @param parentShell the main window's shell
   * @param controller the main window, which gets the opened hits
   */
  public SearchDatabaseDialog(Shell parentShell, WindowController controller) {
    super(parentShell);
    ArgumentChecker.throwIfNull(controller);
    controller_ = controller;
    // The window is modeless and open() returns at once, so the main window stays usable while
    // searching.
    setShellStyle(SWT.SHELL_TRIM | SWT.MODELESS);
    setBlockOnOpen(false);
    // The order of addition is the tab order, which openSelected maps back by index.
    datasets_.add(new GameTypeDataset(GameType.GAME));
    datasets_.add(new GameTypeDataset(GameType.PROBLEM));
  }

  @Override
  protected Point getInitialSize() {
    // The window opens 1000 pixels wide and 800 high.
    return new Point(1000, 800);
  }

  @Override
  protected Control createDialogArea(Composite parent) {
    getShell().setText(NT_SEARCH_DATABASE.get());
    Composite frame = (Composite) super.createDialogArea(parent);

    Composite stylePanel = new Composite(frame, SWT.NONE);
    // There is one grid column per view style, so the radio buttons sit in a single row.
    stylePanel.setLayout(new GridLayout(ViewStyle.values().length, false));
    for (final ViewStyle style : ViewStyle.values()) {
      Button button = SwtFactory.createRadioButton(stylePanel, SWT.NONE);
      button.setText(style.toString());
      button.setSelection(style == style_);
      button.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          // SWT sends a selection event to the radio button being cleared as well, so only the
          // newly selected button applies its style.
          if (((Button) e.widget).getSelection()) {
            changeStyle(style);
          }
        }
      });
    }

    tabFolder_ = new CTabFolder(frame, SWT.BORDER);
    tabFolder_.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    for (Dataset dataset : datasets_) {
      CTabItem item = new CTabItem(tabFolder_, SWT.NONE);
      item.setText(dataset.displayName());
      USashForm form = SwtFactory.createUSashForm(tabFolder_, SWT.VERTICAL);
      // The filter panel is created first, so it is the sash's first child: on top in table style,
      // at the left in thumbnail style.
      dataset.getFilterPanel().createContents(form);
      dataset.getSearchResultPanel().createContents(form);
      // Equal weights give each panel half of the sash.
      form.setWeights(new int[] { 1, 1 });
      item.setControl(form);
      forms_.add(form);
    }
    tabFolder_.setSelection(0);
    // This runs after the loop because setViewStyle needs the filter contents to exist already.
    changeStyle(style_);
    return frame;
  }

  /**
   * Shows the filters above a result table, or beside the thumbnails, whose rows are high.
   */
  private void changeStyle(ViewStyle style) {
    style_ = style;
    for (Dataset dataset : datasets_) {
      dataset.setViewStyle(style);
    }
    for (USashForm form : forms_) {
      // Table style stacks the two panels vertically; thumbnail style places them side by side.
      form.setOrientation(style == ViewStyle.TABLE ? SWT.VERTICAL : SWT.HORIZONTAL);
    }
  }

  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // Only Open and Close are offered; passing false makes neither of them the default button.
    createButton(parent, BUTTON_OPEN_ID, CLB_OPEN.get(), false);
    createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, false);
  }

  @Override
  protected void buttonPressed(int buttonId) {
    switch (buttonId) {
    case BUTTON_OPEN_ID:
      openSelected();
      break;
    case IDialogConstants.CLOSE_ID:
      // This goes through the overridden close below, so the panels are closed too.
      close();
      break;
    default:
      super.buttonPressed(buttonId);
    }
  }

  /**
   * Opens the chosen hits of the shown tab, each as a tab of the main window at its game.
   */
  private void openSelected() {
    // The selected tab index is used as the index into datasets_, because the tabs were created in
    // list order.
    Dataset dataset = datasets_.get(tabFolder_.getSelectionIndex());
    for (TiSearchedFile hit : dataset.getSelected()) {
      File file = new File(hit.getPath());
      Collection collection = FileManager.instance().open(file);
      // When open returns null, the hit is skipped and its file is not added to the history.
      if (collection != null) {
        FileManager.instance().insertFileHistory(file);
        // The hit's file order, counted from 0, is passed so that the new tab opens at the matched
        // game.
        controller_.registerCollection(collection, "", false, hit.getFileOrder());
      }
    }
  }

  @Override
  public boolean close() {
    // The filter and result panels of each dataset are closed before the shell is disposed by
    // super.close.
    for (Dataset dataset : datasets_) {
      dataset.getFilterPanel().close();
      dataset.getSearchResultPanel().close();
    }
    return super.close();
  }
}
