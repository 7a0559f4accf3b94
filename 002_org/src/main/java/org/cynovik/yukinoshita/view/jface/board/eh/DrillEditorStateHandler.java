/*
 * Board state handler that adds nothing to CanvasHookedStateHandler beyond passing it the panel.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import org.cynovik.yukinoshita.view.jface.board.IgoBoardPanel;

public class DrillEditorStateHandler extends CanvasHookedStateHandler {

  public DrillEditorStateHandler(final IgoBoardPanel igoBoardPanel) {
    super(igoBoardPanel);
  }

}
