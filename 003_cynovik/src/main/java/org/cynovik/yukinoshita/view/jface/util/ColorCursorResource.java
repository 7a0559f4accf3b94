/*
 * Maps a stone color to one of three cursors that are fixed at construction. White and black each
 * get their own cursor, and any other color, including null, falls back to the third.
 */
package org.cynovik.yukinoshita.view.jface.util;

import org.eclipse.swt.graphics.Cursor;
import org.cynovik.jface.CursorResource;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.util.ArgumentChecker;

public class ColorCursorResource {
  private CursorResource white_;
  private CursorResource black_;
  private CursorResource null_;


  public ColorCursorResource(CursorResource white, CursorResource black, CursorResource none) {
    // Rejecting nulls here lets get() call getCursor() on any field without checking it first.
    ArgumentChecker.throwIfNull(white, black, none);
    white_ = white;
    black_ = black;
    null_ = none;
  }

  public Cursor get(SgfColor color) {
    if (SgfColor.WHITE.equals(color)) {
      return white_.getCursor();
    } else if (SgfColor.BLACK.equals(color)) {
      return black_.getCursor();
    }

    // Reached for null and for every color that is neither white nor black.
    return null_.getCursor();
  }

}
