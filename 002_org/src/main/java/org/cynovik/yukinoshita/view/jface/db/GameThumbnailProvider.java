/*
 * Provides a two-column owner-drawn table in which each result shows a board thumbnail and a
 * multi-line text summary. set computes the summary and, when needed, loads the board size and
 * fingerprint from the master record. It then stores the item data that paintBoard reads.
 * Thumbnails are drawn by a FingerprintMatchingPainter against condition_ and cached as ImageData
 * under the master id. setFingerprintCondition drops that cache whenever the condition changes,
 * because the hit and miss overlay depends on the condition.
 */
package org.cynovik.yukinoshita.view.jface.db;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Strings;
import org.cynovik.ml.Message;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.util.Fingerprints;
import org.cynovik.swt.Swts;
import org.cynovik.swt.UOwnerDrawTableProvider;
import org.cynovik.yukinoshita.DatabaseManager;
import org.cynovik.yukinoshita.model.db.Master;
import org.cynovik.yukinoshita.model.db.SearchFileCondition;
import org.cynovik.yukinoshita.model.db.SearchedFile;
import org.cynovik.yukinoshita.model.db.Term;
import org.cynovik.yukinoshita.view.provider.rgtlp.RgtComposer;

public class GameThumbnailProvider implements UOwnerDrawTableProvider<TiSearchedFile> {
  private static final Message LB_THUMBNAIL = new Message(GameThumbnailProvider.class, "lbThumbnail");
  private static final Message LB_SUMMARY = new Message(GameThumbnailProvider.class, "lbSummary");
  private static final Message LB_NUMBER = new Message(GameThumbnailProvider.class, "lbNumber");
  private static final Message LB_SIMILARITY = new Message(GameThumbnailProvider.class, "lbSimilarity");
  private static final Message FMT_TERM = new Message(GameThumbnailProvider.class, "fmtTerm");
  private static final int SUMMERY_PADDING = 2;
  private static final SgfId[] VIEW_GAME_IDS = { SgfId.PLAYER_BLACK, SgfId.PLAYER_WHITE, SgfId.HANDICAP, SgfId.KOMI, SgfId.RESULT, SgfId.EVENT, SgfId.GAME_NAME };
  private static final SgfId[] VIEW_PROBLEM_IDS = { SgfId.GAME_NAME, /* INFO */
  SgfId.RESULT, /* TUMEGO */
  SgfId.BLACK_RANK, /* LEVEL */
  SgfId.TIMELIMIT, /* TIME */
  SgfId.SOURCE, /* SOURCE */
  };

  /**
   * Thumbnails are square; measureItem and paintBoard both use this as width and height.
   */
  private final int WIDTH = 140;
  private final FingerprintMatchingPainter painter_ = new FingerprintMatchingPainter();
  /**
   * Soft references let the cached thumbnails be reclaimed under memory pressure, and paintBoard
   * redraws any that are missing.
   */
  private final Map<Integer, Reference<ImageData>> imageDataMap_ = new HashMap<Integer, Reference<ImageData>>();

  private SearchFileCondition condition_ = new SearchFileCondition();

  public int getColumnSize() {
    return 2;
  }

  public boolean[] getSotableColums() {
    return new boolean[] { false, false };
  }

  public void setup(TableColumn[] columns) {
    columns[0].setText(LB_THUMBNAIL.get());
    columns[0].setMoveable(false);
    columns[0].setWidth(WIDTH);
    columns[1].setText(LB_SUMMARY.get());
    columns[1].setMoveable(false);
  }

  public int compareTo(TiSearchedFile ai, TiSearchedFile bi, int colIndex) {
    return 0;
  }

  public void set(TableItem ti, TiSearchedFile tsf) {
    ti.setText(1, makeSummary(ti.getParent().indexOf(ti) + 1, tsf));
    // A width of 0 marks a file whose size and fingerprint are not yet loaded. Without a master
    // record it falls back to a 19x19 board with the fingerprint of an empty game tree.
    if (tsf.getWidth() == 0) {
      Master master = DatabaseManager.instance().selectMaster(tsf.getMasterId());
      if (master == null) {
        tsf.setWidth(19);
        tsf.setHeight(19);
        tsf.setFingerprint(Fingerprints.calcFingerprintArray(new RootGameTree()));
      } else {
        tsf.setFingerprint(master.getFingerprint());
        tsf.setWidth(master.getWidth());
        tsf.setHeight(master.getHeight());
      }
    }

    // paintBoard casts this data back to SearchedFile, so set must run before the item is painted.
    ti.setData(tsf);
  }

  private String makeSummary(int number, TiSearchedFile tsf) {
    if (tsf.getTerm() == null) {
      tsf.setTerm(DatabaseManager.instance().select(tsf.getGameIndex()));
    }
    Map<String, CharSequence> fv = new HashMap<String, CharSequence>();
    for (Term t : tsf.getTerm()) {
      fv.put(t.getSgfId(), t.getTerm());
    }
    // For normal games the player entries are replaced by name and rank composed together; other
    // game types use the problem property list unchanged.
    if (tsf.getGameType() == GameType.GAME.getIntValue()) {
      CharSequence t = RgtComposer.compose(fv.get(SgfId.PLAYER_BLACK.id()), fv.get(SgfId.BLACK_RANK.id()));
      fv.put(SgfId.PLAYER_BLACK.id(), t);
      t = RgtComposer.compose(fv.get(SgfId.PLAYER_WHITE.id()), fv.get(SgfId.WHITE_RANK.id()));
      fv.put(SgfId.PLAYER_WHITE.id(), t);
      return makeSummaryImpl(number, tsf, fv, VIEW_GAME_IDS);
    } else {
      return makeSummaryImpl(number, tsf, fv, VIEW_PROBLEM_IDS);
    }
  }

  private String makeSummaryImpl(int number, TiSearchedFile tsf, Map<String, CharSequence> fv, SgfId[] idary) {
    StringBuilder builder = new StringBuilder();
    builder.append(LB_NUMBER.get(number));
    // A negative similarity means none is shown.
    if (0 <= tsf.getSimilarity()) {
      builder.append(Strings.LINE_SEPARATOR).append(LB_SIMILARITY.get(tsf.getSimilarity()));
    }
    // Only properties present in the file are listed, in the order of the id array. Moves are
    // added only when non-zero and the date only when non-null, and the path always comes last.
    for (SgfId id : idary) {
      if (fv.containsKey(id.id())) {
        builder.append(Strings.LINE_SEPARATOR).append(FMT_TERM.get(id.displayName(), fv.get(id.id())));
      }
    }
    if (tsf.getMove() != 0) {
      builder.append(Strings.LINE_SEPARATOR).append(FMT_TERM.get(ColumnType.MOVES.toString(), tsf.getMove()));
    }
    if (null != tsf.getDate()) {
      builder.append(Strings.LINE_SEPARATOR).append(FMT_TERM.get(SgfId.DATE.displayName(), tsf.getDate()));
    }
    builder.append(Strings.LINE_SEPARATOR).append(tsf.getPath());
    return builder.toString();
  }

  public Point measureItem(GC gc, Point size, TableItem item, int column) {
    switch (column) {
    case 0:
      return new Point(WIDTH, WIDTH);
    case 1:
      Point p = gc.textExtent(item.getText(1));
      p.x += SUMMERY_PADDING;
      // The summary row is at least as tall as the size SWT proposed, so the thumbnail column's
      // taller request is not reduced.
      p.y = Math.max(p.y + SUMMERY_PADDING, size.y);
      return p;
    default:
      return size;
    }
  }

  public void paintItem(GC gc, Rectangle bounds, TableItem item, int column) {
    switch (column) {
    case 0:
      paintBoard(gc, bounds, item);
      break;
    case 1:
      paintSummary(gc, bounds, item.getText(1));
      break;
    default:
      break;
    }
  }

  private void paintBoard(GC gc, Rectangle bounds, TableItem item) {
    SearchedFile tsf = (SearchedFile) item.getData();
    Integer id = tsf.getMasterId();
    Reference<ImageData> ref = imageDataMap_.get(id);
    // A missing entry and a reclaimed soft reference both lead to re-rendering.
    ImageData data = ref == null ? null : ref.get();
    if (data == null) {
      // Rendering happens off-screen, and only the ImageData is kept. The temporary GC and Image
      // are disposed in finally, so no native handles are held in the cache.
      Image img = new Image(gc.getDevice(), WIDTH, WIDTH);
      GC ngc = new GC(img);
      try {
        painter_.paint(ngc, new Rectangle(0, 0, WIDTH, WIDTH), tsf, condition_);
        data = img.getImageData();
        imageDataMap_.put(id, new SoftReference<ImageData>(data));
      } finally {
        Swts.disposeQuietly(ngc);
        Swts.disposeQuietly(img);
      }
    }

    // A fresh native Image is made from the cached data on every paint and disposed right after
    // drawing.
    Image img = new Image(gc.getDevice(), data);
    try {
      gc.drawImage(img, bounds.x, bounds.y);
    } finally {
      Swts.disposeQuietly(img);
    }
  }

  private void paintSummary(GC gc, Rectangle bounds, String s) {
    gc.drawText(s, bounds.x + SUMMERY_PADDING, bounds.y + SUMMERY_PADDING, false);
  }

  public void setFingerprintCondition(SearchFileCondition condition) {
    ArgumentChecker.throwIfNull(condition);
    // An equal condition keeps the cache; replacing it with a different one clears every
    // thumbnail, so each is redrawn with the new overlay.
    if (!condition_.equals(condition)) {
      condition_ = condition;
      imageDataMap_.clear();
    }
  }
}
