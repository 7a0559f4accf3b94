package org.cynovik.yukinoshita.view.jface.db;

import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.cynovik.ml.Message;
import org.cynovik.sgf.SgfId;
import org.cynovik.yukinoshita.model.db.Term;

/**
 * A column of the search: a stored SGF property, or a value of the indexed file or game.
 */
public enum ColumnType {
  /** The players of either colour (term sheet only). */
  PLAYER(null),
  SGF_PLAYER_BLACK(SgfId.PLAYER_BLACK),
  SGF_PLAYER_WHITE(SgfId.PLAYER_WHITE),
  SGF_BLACK_RANK(SgfId.BLACK_RANK),
  SGF_RESULT(SgfId.RESULT),
  SGF_EVENT(SgfId.EVENT),
  SGF_ROUND(SgfId.ROUND),
  SGF_HANDICAP(SgfId.HANDICAP),
  SGF_KOMI(SgfId.KOMI),
  SGF_RULE(SgfId.RULE),
  SGF_PLACE(SgfId.PLACE),
  SGF_TIMELIMIT(SgfId.TIMELIMIT),
  SGF_GAME_NAME(SgfId.GAME_NAME),
  DATE(null),
  MOVES(null),
  PATH(null),
  FILE_NAME(null),
  FOLDER(null),
  /** The position of the game in its file, from 1. */
  FILE_INDEX(null);

  private final SgfId sgfId_;

  private ColumnType(SgfId sgfId) {
    sgfId_ = sgfId;
  }

  /**
   * @return the stored property of this column, or null if the column is no single property
   */
  public SgfId getSgfId() {
    return sgfId_;
  }

  /**
   * Returns the cell text of this column.
   *
   * @param file the hit
   * @param terms the stored terms of the hit's game
   */
  public String getString(TiSearchedFile file, List<Term> terms) {
    if (sgfId_ != null) {
      for (Term term : terms) {
        if (sgfId_.id().equals(term.getSgfId())) {
          return term.getTerm();
        }
      }
      return "";
    }
    switch (this) {
    case DATE:
      return file.getDate() == null ? "" : file.getDate();
    case MOVES:
      return Integer.toString(file.getMove());
    case PATH:
      return file.getPath();
    case FILE_NAME:
      return FilenameUtils.getName(file.getPath());
    case FOLDER:
      return FilenameUtils.getFullPath(file.getPath());
    case FILE_INDEX:
      return Integer.toString(file.getFileOrder() + 1);
    default:
      return "";
    }
  }

  /**
   * Returns the localized column name: the property name for SGF columns, otherwise the key
   * {@code ColumnType.<name>}.
   */
  @Override
  public String toString() {
    if (sgfId_ != null) {
      return sgfId_.displayName();
    }
    return new Message(ColumnType.class, name()).get();
  }
}
