package org.cynovik.yukinoshita.view.jface.board.ol;

/**
 * {@link BasicOutlinePanel} のコンテンツタイトルのラベルを置く位置です。
 */
public enum Alignment { TOP, BOTTOM, LEFT, RIGHT }
