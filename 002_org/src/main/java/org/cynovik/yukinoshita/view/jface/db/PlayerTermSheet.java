/*
 * Lists player names for the PLAYER filter column. updateContents merges the black and white
 * frequency lists from the database into one row per name, sorts them by total games and puts a
 * blank no-choice row on top. The text field narrows the visible rows to names containing the
 * typed text. Any selection change notifies the listeners, and getSelected turns the selected rows
 * into black and white player terms.
 */
package org.cynovik.yukinoshita.view.jface.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.swt.UTable;
import org.cynovik.swt.UTableProvider;
import org.cynovik.yukinoshita.DatabaseManager;
import org.cynovik.yukinoshita.model.db.Term;
import org.cynovik.yukinoshita.model.db.TermFrequency;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;

class PlayerTermSheet extends TermSheet
{
  private Composite frame_;

  private Text txPattern_;

  /**
   * The table wrapper exists from construction, but its control is only built in createContents.
   */
  private final UTable<Player> utPlayer_ = new UTable<Player>(
      new TableProvider(), SWT.MULTI | SWT.FULL_SELECTION);

  /**
   * Master list of every player row; the table shows either all of it or a filtered subset.
   */
  private final List<Player> players_ = new ArrayList<Player>();

  /**
   * コンストラクタです。
   */
  public PlayerTermSheet()
  {
  }

  public void close()
  {
  }

  public Control createContents(Composite parent)
  {
    frame_ = new Composite(parent, SWT.NONE);
    frame_.setLayout(SwtFactory.createThinInnerGrid(1, true));

    createTermPatternFilterPart(frame_).setLayoutData(
        new GridData(SWT.FILL, SWT.TOP, true, false));

    Table table = utPlayer_.createContents(frame_);
    table.setLinesVisible(true);
    table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    utPlayer_.getControl().addSelectionListener(new ListenerImpl());

    return frame_;
  }

  public Control getControl()
  {
    return frame_;
  }

  private Control createTermPatternFilterPart(Composite parent)
  {
    Composite composite = new Composite(parent, SWT.NONE);
    composite.setLayout(SwtFactory.createThinInnerGrid(2, false));

    Label description = new Label(composite, SWT.LEFT);
    description.setText(BasicMessages.LB_FILTER.get());
    description.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

    txPattern_ = new Text(composite, SWT.BORDER);
    txPattern_.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    txPattern_.addModifyListener(new ModifyListener() {
      public void modifyText(ModifyEvent e)
      {
        filter();
      }
    });

    return composite;
  }

  /**
   * An empty pattern restores the full list. Otherwise the match is a case-sensitive substring
   * test, which also hides the blank no-choice row, because a non-empty pattern never occurs in
   * "".
   */
  private void filter()
  {
    String pattern = txPattern_.getText();
    if (pattern.length() == 0) {
      utPlayer_.clear();
      utPlayer_.addAll(players_);
      return;
    }

    List<Player> filterd = new ArrayList<Player>(players_.size());
    for (Player player : players_) {
      if (player.name_.indexOf(pattern) != -1) {
        filterd.add(player);
      }
    }
    utPlayer_.clear();
    utPlayer_.addAll(filterd);
  }

  @Override
  protected List<Term> getSelected()
  {
    // Each selected row is mapped back to its Player by the row's position in the records list.
    List<Player> records = utPlayer_.getRecords();
    Table table = utPlayer_.getControl();

    List<Term> result = new ArrayList<Term>(table.getSelectionCount());
    for (TableItem item : table.getSelection()) {
      Player player = records.get(table.indexOf(item));
      // A name yields a black term only if it appears as black, and a white term only if it
      // appears as white. So one row gives zero, one or two terms, and the blank row, with both
      // counts 0, gives none.
      if (player.blackCount_ != 0) {
        Term term = new Term();
        term.setSgfId(SgfId.PLAYER_BLACK.id());
        // The game type is always GAME, whatever type was passed to updateContents.
        term.setGameType(GameType.GAME.getIntValue());
        term.setTermId(player.blackTermId_);
        term.setTerm(player.name_);
        result.add(term);
      }
      if (player.whiteCount_ != 0) {
        Term term = new Term();
        term.setSgfId(SgfId.PLAYER_WHITE.id());
        term.setGameType(GameType.GAME.getIntValue());
        term.setTermId(player.whiteTermId_);
        term.setTerm(player.name_);
        result.add(term);
      }
    }
    return result;
  }

  @Override
  void updateContents(GameType gameType, ColumnType columnType)
  {
    // This sheet serves only the PLAYER column and rejects any other.
    if (!ColumnType.PLAYER.equals(columnType)) {
      throw new IllegalArgumentException();
    }

    DatabaseManager manager = DatabaseManager.instance();

    List<TermFrequency> blacks = manager.searchTermFrequency(
        SgfId.PLAYER_BLACK, gameType);
    List<TermFrequency> whites = manager.searchTermFrequency(
        SgfId.PLAYER_WHITE, gameType);

    Map<String, Player> names = new HashMap<String, Player>();
    // Black entries create rows keyed by name, and white entries then fill in an existing row or
    // add a white-only one. For example, "A" with 5 as black and 3 as white becomes one row
    // showing 5 and 3.
    for (TermFrequency term : blacks) {
      Player player = new Player(term.getTerm());
      player.blackCount_ = term.getFrequency();
      player.blackTermId_ = term.getTermId();
      names.put(player.name_, player);
    }
    for (TermFrequency term : whites) {
      Player player = names.get(term.getTerm());
      if (player == null) {
        player = new Player(term.getTerm());
        names.put(player.name_, player);
      }
      player.whiteCount_ = term.getFrequency();
      player.whiteTermId_ = term.getTermId();
    }

    players_.clear();
    players_.addAll(names.values());
    // Sorted by total games, descending: a player with 8 games comes before one with 5.
    Collections.sort(players_, new Comparator<Player>() {
      public int compare(Player o1, Player o2)
      {
        return (o2.blackCount_ + o2.whiteCount_)
            - (o1.blackCount_ + o1.whiteCount_);
      }
    });
    // The blank row is added after sorting so that it always stays first; its empty name is shown
    // as the no-choice label.
    players_.add(0, new Player(""));

    utPlayer_.clear();
    utPlayer_.addAll(players_);
    utPlayer_.packColumns();
  }

  private static class TableProvider implements UTableProvider<Player>
  {
    /*
     * (非 Javadoc)
     * 
     * @see org.cynovik.swt.UTableProvider#getColumnSize()
     */
    public int getColumnSize()
    {
      // Three columns: name, black count and white count; setup, set and compareTo all use these
      // indexes.
      return 3;
    }

    /*
     * (非 Javadoc)
     * 
     * @see org.cynovik.swt.UTableProvider#getSotableColums()
     */
    public boolean[] getSotableColums()
    {
      return new boolean[] { true, true, true };
    }

    public void setup(TableColumn[] columns)
    {
      columns[0].setText(ColumnType.PLAYER.toString());
      columns[0].setMoveable(false);

      columns[1].setText(SgfColor.BLACK.displayName());
      columns[1].setMoveable(false);

      columns[2].setText(SgfColor.WHITE.displayName());
      columns[2].setMoveable(false);
    }

    public void set(TableItem item, Player player)
    {
      item.setText(0, player.name_.length() == 0
          ? BasicMessages.LB_NO_CHOICE.get()
          : player.name_);
      item.setText(1, Integer.toString(player.blackCount_));
      item.setText(2, Integer.toString(player.whiteCount_));

      // The row background alternates by the item's position in the table.
      item.setBackground(SwtFactory.getZebraColor(item.getParent().indexOf(
          item)));
    }

    /**
     * Names compare by String order and counts ascending by their difference; any other column
     * compares as equal.
     */
    public int compareTo(Player o1, Player o2, int column)
    {
      switch (column) {
        case 0:
          return o1.name_.compareTo(o2.name_);
        case 1:
          return o1.blackCount_ - o2.blackCount_;
        case 2:
          return o1.whiteCount_ - o2.whiteCount_;

        default:
          return 0;
      }
    }
  }

  private static class Player
  {
    private final String name_;

    private int blackCount_;

    private int whiteCount_;

    private int blackTermId_;

    private int whiteTermId_;

    private Player(String name)
    {
      name_ = name;
    }
  }

  /**
   * Every selection change, including a deselection, makes every listener run filterChanged.
   */
  private class ListenerImpl extends SelectionAdapter
  {
    public void widgetSelected(SelectionEvent e)
    {
      FilterPanel.Listener[] listeners = getListeners();
      for (FilterPanel.Listener listener : listeners) {
        listener.filterChanged();
      }
    }
  }
}
