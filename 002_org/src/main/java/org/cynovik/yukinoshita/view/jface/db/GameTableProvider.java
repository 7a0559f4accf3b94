/*
 * Supplies a sortable SWT table of search results. Column 0 is a check box, column 1 is a row
 * number, and each configured ColumnType fills a column from index 2 onward. setup labels the
 * columns and swaps the display order so the row number shows first. compareTo sorts by column.
 * For SGF-property columns it loads every value of that property once from DatabaseManager and
 * keeps the map for the provider's lifetime. set fills one row and lazily loads its terms onto the
 * item.
 */
package org.cynovik.yukinoshita.view.jface.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.cynovik.jface.ColorResource;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Objects;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.Result;
import org.cynovik.swt.UTableProvider;
import org.cynovik.yukinoshita.DatabaseManager;
import org.cynovik.yukinoshita.model.db.GameTerm;
import org.cynovik.yukinoshita.model.db.Term;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;

public class GameTableProvider implements UTableProvider<TiSearchedFile> {
  private final static ColorResource CL_ROWNUM = new ColorResource(22);

  private static final int IDX_CHECK = 0;
  private static final int IDX_ROWNUM = IDX_CHECK + 1;
  private static final int IDX_CT_OFFSET = IDX_ROWNUM + 1;

  private final GameType gameType_;
  private final List<ColumnType> columnTypes_;
  /**
   * Sort cache keyed by property id; each inner map is keyed by makeKey(fileId, fileOrder).
   */
  private final Map<SgfId, Map<String, GameTerm>> orderedTermMap_;

  public GameTableProvider(GameType gameType, List<ColumnType> columnTypes) {
    ArgumentChecker.throwIfNull(gameType, columnTypes);
    gameType_ = gameType;
    columnTypes_ = new ArrayList<ColumnType>(columnTypes);
    orderedTermMap_ = new HashMap<SgfId, Map<String, GameTerm>>();
  }

  public int getColumnSize() {
    // Plus 2 for the check and row-number columns that precede the configured types.
    return columnTypes_.size() + 2;
  }

  public void setup(TableColumn[] columns) {
    columns[IDX_ROWNUM].setText(ColumnType.FILE_INDEX.toString());
    columns[IDX_ROWNUM].setAlignment(SWT.RIGHT);
    // 先頭2列以外は順序変更可能で生成
    for (int i = IDX_CT_OFFSET; i < columns.length; i++) {
      ColumnType type = columnTypes_.get(i - IDX_CT_OFFSET);
      columns[i].setText(type.toString());
      columns[i].setMoveable(true);
    }
    // チェック列と行番号列の表示順を入れ替える。
    int[] order = new int[columns.length];
    for (int i = 0; i < order.length; i++) {
      order[i] = i;
    }
    // Only positions 0 and 1 swap, giving display order [1, 0, 2, 3, ...].
    order[0] = 1;
    order[1] = 0;
    columns[0].getParent().setColumnOrder(order);
  }

  public boolean[] getSotableColums() {
    boolean[] result = new boolean[columnTypes_.size() + 2];
    Arrays.fill(result, true);
    // The row number is repainted from the item's position in set, so sorting on it would mean
    // nothing.
    result[IDX_ROWNUM] = false;
    return result;
  }

  public int compareTo(TiSearchedFile ai, TiSearchedFile bi, int colIndex) {
    if (colIndex == 0) {
      // Checked rows compare greater than unchecked ones, so an ascending sort puts unchecked rows
      // first.
      return ai.isChecked() == bi.isChecked() ? 0 : ai.isChecked() ? 1 : -1;
    } else if (colIndex == 1) {
      // 行番号は同列なので、同値を返す。
      return 0;
    }
    ColumnType ct = columnTypes_.get(colIndex - 2);
    if (ct.getSgfId() != null) {
      // The first sort on a property pays for one database query; later comparisons use the cached
      // map, which is never refreshed.
      Map<String, GameTerm> m = orderedTermMap_.get(ct.getSgfId());
      if (m == null) {
        // 初回のみ実行されるので処理の停滞は気にしなくてよい。
        m = selectGameTerm(ct.getSgfId());
        orderedTermMap_.put(ct.getSgfId(), m);
      }
      String atKey = makeKey(ai.getFileId(), ai.getFileOrder());
      String btKey = makeKey(bi.getFileId(), bi.getFileOrder());
      GameTerm aTerm = m.get(atKey);
      GameTerm bTerm = m.get(btKey);
      // A file with no value for the property compares greater than one with a value, so it sorts
      // after it in ascending order.
      if (aTerm == null) {
        return bTerm == null ? 0 : 1;
      } else if (bTerm == null) {
        return -1;
      }

      // Results are parsed first so they order by Result.compareTo and not by raw text.
      if (ct.equals(ColumnType.SGF_RESULT)) {
        Result res1 = Result.parse(aTerm.getTerm());
        Result res2 = Result.parse(bTerm.getTerm());
        return res1.compareTo(res2);
      }
      return Objects.compateIncludeNull(aTerm.getTerm(), bTerm.getTerm());
    }

    // Columns not backed by an SGF property compare fields of the searched file itself; types not
    // listed compare equal.
    switch (ct) {
    case PATH:
      return ai.getPath().compareTo(bi.getPath());
    case FILE_NAME:
      return FilenameUtils.getName(ai.getPath()).compareTo(
          FilenameUtils.getName(bi.getPath()));
    case FOLDER:
      return FilenameUtils.getFullPath(ai.getPath()).compareTo(
          FilenameUtils.getFullPath(bi.getPath()));
    case MOVES:
      return ai.getMove() - bi.getMove();
    case DATE:
      return Objects.compateIncludeNull(ai.getDate(), bi.getDate());
    default:
      return 0;
    }
  }

  /**
   * ソート用に、指定項目の全データを取得する。
   *
   * @param id ID
   * @return キーはfileId+":"+fileOrder
   */
  private Map<String, GameTerm> selectGameTerm(SgfId id) {
    // The wait cursor is reset in finally, so a failing query still restores the normal cursor.
    Shell shell = Display.getCurrent().getActiveShell();
    shell.setCursor(shell.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
    try {
      List<GameTerm> gta = DatabaseManager.instance().selectGameTerm(gameType_, id);
      Map<String, GameTerm> map = new HashMap<String, GameTerm>(gta.size());
      for (GameTerm t : gta) {
        map.put(makeKey(t.getFileId(), t.getFileOrder()), t);
      }
      return map;
    } finally {
      shell.setCursor(null);
    }
  }

  /**
   * For fileId 12 and fileOrder 3 this gives "12:3", which identifies one game within a file.
   */
  private String makeKey(int fileId, int fileOrder) {
    StringBuilder builder = new StringBuilder();
    builder.append(fileId).append(':').append(fileOrder);
    return builder.toString();
  }

  public void set(TableItem item, TiSearchedFile tsf) {
    // Terms loaded here are stored on the item, so later calls reuse them.
    List<Term> terms = tsf.getTerm();
    if (terms == null) {
      terms = DatabaseManager.instance().select(tsf.getGameIndex());
      tsf.setTerm(terms);
    }
    for (int i = 0; i < columnTypes_.size(); i++) {
      item.setText(i + IDX_CT_OFFSET, columnTypes_.get(i).getString(tsf, terms));
    }
    item.setText(IDX_CHECK, "");
    item.setChecked(tsf.isChecked());
    // The row number and the zebra colour both come from the item's current index, so they follow
    // the sorted order (index 0 shows "1").
    int rowNum = item.getParent().indexOf(item);
    item.setText(IDX_ROWNUM, Integer.toString(rowNum + 1));
    item.setBackground(SwtFactory.getZebraColor(rowNum));
    item.setBackground(IDX_ROWNUM, CL_ROWNUM.get());
  }
}
