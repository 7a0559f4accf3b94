/*
 * Builds the search screen for one game type, choosing filter and table columns by whether the
 * type is GAME or PROBLEM. A change in the filter panel triggers the inner Listener. The Listener
 * calls getDataset, which turns the selected terms and board queries into a SearchFileCondition
 * and runs the database search. It then hands the wrapped rows and the elapsed time to the result
 * panel. setViewStyle reaches into the filter panel's sash form, so the filter panel's
 * createContents must run before it.
 */
package org.cynovik.yukinoshita.view.jface.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.SetOperator;
import org.cynovik.sgf.type.GameType;
import org.cynovik.swt.USashForm;
import org.cynovik.swt.WidgetContainer;
import org.cynovik.util.StopWatch;
import org.cynovik.yukinoshita.DatabaseManager;
import org.cynovik.yukinoshita.model.db.SearchFileCondition;
import org.cynovik.yukinoshita.model.db.SearchedFile;
import org.cynovik.yukinoshita.model.db.Term;
import org.cynovik.yukinoshita.model.db.TermOperatorTree;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;

public final class GameTypeDataset implements Dataset
{
  private final GameType gameType_;

  private final GameTypeFilterPanel filterPanel_;

  private final GameTableProvider tableProvider_;

  private final GameThumbnailProvider thumbnailProvider_;

  private final SearchedFilePanel searchedFilePanel_;

  public GameTypeDataset(GameType gameType)
  {
    ArgumentChecker.throwIfNull(gameType);

    gameType_ = gameType;
    // Only GAME and PROBLEM are supported, and any other type reaches the throw below. The null
    // check above runs first, so a null type never gets this far.
    if (gameType_.equals(GameType.GAME)) {
      // These columns decide which term lists the user can filter on, while the list given to
      // GameTableProvider separately decides what each result row shows.
      filterPanel_ = new GameTypeFilterPanel(
          gameType_, Arrays.asList(//
              ColumnType.PLAYER, ColumnType.SGF_RESULT,
              ColumnType.SGF_EVENT, ColumnType.SGF_ROUND,
              ColumnType.SGF_HANDICAP, ColumnType.SGF_KOMI,
              ColumnType.SGF_RULE, ColumnType.SGF_PLACE,
              ColumnType.SGF_TIMELIMIT));
      tableProvider_ = new GameTableProvider(gameType, Arrays.asList(//
          ColumnType.SGF_PLAYER_BLACK, ColumnType.SGF_PLAYER_WHITE,
          ColumnType.SGF_HANDICAP, ColumnType.SGF_KOMI, ColumnType.SGF_EVENT,
          ColumnType.DATE, ColumnType.MOVES, ColumnType.SGF_RESULT,
          ColumnType.PATH, ColumnType.FILE_INDEX));
    }
    else if (gameType_.equals(GameType.PROBLEM)) {
      filterPanel_ = new GameTypeFilterPanel(
          gameType_, Arrays.asList(//
              ColumnType.SGF_GAME_NAME, ColumnType.SGF_TIMELIMIT,
              ColumnType.SGF_BLACK_RANK, ColumnType.SGF_RESULT));
      tableProvider_ = new GameTableProvider(gameType_, Arrays.asList(//
          ColumnType.SGF_TIMELIMIT, ColumnType.SGF_BLACK_RANK,
          ColumnType.MOVES, ColumnType.SGF_RESULT, ColumnType.PATH,
          ColumnType.FILE_INDEX));
    }
    else {
      throw new IllegalArgumentException();
    }
    // This registration is what makes every filter change start a new search at once.
    filterPanel_.addListener(new Listener());

    thumbnailProvider_ = new GameThumbnailProvider();

    // The result panel is created last because it takes both providers.
    searchedFilePanel_ = new SearchedFilePanel(tableProvider_,
                                               thumbnailProvider_);
  }

  public String displayName()
  {
    return gameType_.displayName();
  }

  public FilterPanel getFilterPanel()
  {
    return filterPanel_;
  }

  public WidgetContainer getSearchResultPanel()
  {
    return searchedFilePanel_;
  }

  public void setViewStyle(ViewStyle style)
  {
    ArgumentChecker.throwIfNull(style);

    // TABLE sets the filter panes side by side and THUMBNAIL stacks them. form_ stays null until
    // GameTypeFilterPanel.createContents has run.
    switch (style) {
      case TABLE:
        filterPanel_.form_.setOrientation(SWT.HORIZONTAL);
        break;

      case THUMBNAIL:
        filterPanel_.form_.setOrientation(SWT.VERTICAL);
        break;

      default:
        break;
    }

    searchedFilePanel_.changeStyle(style);
  }

  public List<TiSearchedFile> getDataset()
  {
    SearchFileCondition condition = new SearchFileCondition();
    // The condition only ever targets this dataset's own game type.
    condition.setTarget(EnumSet.of(gameType_));
    condition.setTermOperatorTree(filterPanel_.createTree());
    condition.setFingerprintQuery(filterPanel_.boardFilterPanel_
        .getFingerprintQuery());
    condition.setMoveQuery(filterPanel_.boardFilterPanel_.getMoveQuery());

    // The thumbnail provider keeps this condition, so thumbnails drawn later use the same
    // fingerprint query as this search.
    thumbnailProvider_.setFingerprintCondition(condition);

    List<SearchedFile> records = DatabaseManager.instance().search(condition);
    List<TiSearchedFile> result = new ArrayList<TiSearchedFile>(records.size());
    for (SearchedFile record : records) {
      TiSearchedFile file = new TiSearchedFile();
      file.set(record);
      result.add(file);
    }

    return result;
  }

  public List<TiSearchedFile> getSelected()
  {
    return searchedFilePanel_.getSelected();
  }

  /**
   * One board pane plus two term panes with the same column list and no set-operator choices, all
   * placed in one sash form and forwarding their changes upward.
   */
  private class GameTypeFilterPanel extends AbstractFilterPanel
  {
    private final BoardFilterPanel boardFilterPanel_;

    private final List<TermFilterPanel> filterPanels_;

    private USashForm form_;

    /**
     * コンストラクタです。
     */
    public GameTypeFilterPanel(GameType gameType, List<ColumnType> columns)
    {
      boardFilterPanel_ = new BoardFilterPanel(gameType);

      filterPanels_ = new ArrayList<TermFilterPanel>();
      filterPanels_.add(new TermFilterPanel(gameType, columns, EnumSet
          .noneOf(SetOperator.class)));
      filterPanels_.add(new TermFilterPanel(gameType, columns, EnumSet
          .noneOf(SetOperator.class)));

      ListenerImpl listener = new ListenerImpl();
      boardFilterPanel_.addListener(listener);
      for (TermFilterPanel filterPanel : filterPanels_) {
        filterPanel.addListener(listener);
      }
    }

    public void close()
    {
    }

    public Control createContents(Composite parent)
    {
      form_ = SwtFactory.createUSashForm(parent, SWT.HORIZONTAL);

      // One weight for the board pane plus one per term pane, all 1, so the sash splits evenly;
      // two term panes give {1, 1, 1}.
      int[] weights = new int[filterPanels_.size() + 1];

      // The board pane is created first so that it matches weights[0].
      boardFilterPanel_.createContents(form_);
      weights[0] = 1;
      for (int index = 0; index < filterPanels_.size(); ++index) {
        filterPanels_.get(index).createContents(form_);
        weights[index + 1] = 1;
      }
      form_.setWeights(weights);

      return form_;
    }

    public USashForm getControl()
    {
      return form_;
    }

    /**
     * The root intersects one subtree per term pane, and in each subtree every selected term is a
     * UNION child, so a file must match some term of each contributing pane. A pane's subtree is
     * added only if isValid accepts it, so a rejected pane does not narrow the search.
     */
    public TermOperatorTree createTree()
    {
      TermOperatorTree root = new TermOperatorTree();
      root.setOperator(SetOperator.INTERSECT);

      for (TermFilterPanel filterPanel : filterPanels_) {
        TermOperatorTree tree = new TermOperatorTree();
        for (Term term : filterPanel.getSelected()) {
          TermOperatorTree child = new TermOperatorTree(term);
          child.setOperator(SetOperator.UNION);
          tree.addChild(child);
        }
        if (tree.isValid()) {
          // A pane's own operator, when it has one, overrides the operator its subtree would
          // otherwise carry.
          if (filterPanel.getOperator() != null) {
            tree.setOperator(filterPanel.getOperator());
          }

          root.addChild(tree);
        }
      }

      return root;
    }

    /**
     * Forwards changes from the board pane and the term panes to this panel's own listeners, which
     * include the dataset Listener registered in the constructor.
     */
    private class ListenerImpl implements FilterPanel.Listener
    {
      /*
       * (非 Javadoc)
       * 
       * @see org.cynovik.yukinoshita.view.jface.db.FilterPanel.Listener#
       * filterChanged()
       */
      public void filterChanged()
      {
        FilterPanel.Listener[] listeners = getListeners();
        for (FilterPanel.Listener listener : listeners) {
          listener.filterChanged();
        }
      }
    }
  }

  /**
   * Runs a fresh search each time the filter changes and shows the result.
   */
  private class Listener implements FilterPanel.Listener
  {
    /*
     * (非 Javadoc)
     * 
     * @see
     * org.cynovik.yukinoshita.view.jface.db.FilterPanel.Listener#filterChanged
     * ()
     */
    public void filterChanged()
    {
      Shell container = //
      searchedFilePanel_.getControl().getShell();

      try {
        // The wait cursor is cleared in finally, so a search that throws does not leave the shell
        // busy.
        container.setCursor(container.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));

        searchedFilePanel_.notifyStartSearch();
        // The stop watch starts just before getDataset, so the time reported covers the search and
        // the wrapping of rows.
        StopWatch stopWatch = new StopWatch();
        List<TiSearchedFile> dataset = getDataset();
        searchedFilePanel_.setDataset(dataset, stopWatch.stop());
      }
      finally {
        container.setCursor(null);
      }
    }
  }
}
