/*
 * Builds a scrolled grid of outline panels, one panel for each RootGameTree across the given
 * collections, and marks panels as focused by collection or by tree. createContents must run
 * first, because it makes the scrolled area and the content composite that set fills. For each
 * panel it makes, set records the panel's collection at the same index in a second list. The two
 * setFocus methods walk these lists and match by identity. Both set and close dispose the current
 * panels through clearPanels.
 */
package org.cynovik.yukinoshita.view.jface.board.ol;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.swt.WidgetContainer;

/**
 * 複数の Collection に含まれる RootGameTree を、一つずつ {@link BasicOutlinePanel} に載せて
 * 格子状に並べるパネルです。並びきらないときはスクロールします。
 */
public class CollectionsOutlinePanel<T extends BasicOutlinePanel> implements WidgetContainer {

  private final IgoOutlinePanelFactory<T> factory_;
  private final int columns_;
  /** 表示中のパネル。owners_ の同じ位置にパネルの RootGameTree を含む Collection を持ちます。 */
  private final List<T> panels_ = new ArrayList<T>();
  private final List<Collection> owners_ = new ArrayList<Collection>();
  private ScrolledComposite scrolled_;
  private Composite content_;

  /**
   * @param factory パネルを生成するファクトリ
   * @param columns 一行に並べるパネルの数
   */
  public CollectionsOutlinePanel(IgoOutlinePanelFactory<T> factory, int columns) {
    ArgumentChecker.throwIfNull(factory);
    // columns becomes the column count of the content's GridLayout.
    if (columns < 1) {
      throw new IllegalArgumentException("columns must be positive: " + columns);
    }
    factory_ = factory;
    columns_ = columns;
  }

  public Control createContents(Composite parent) {
    ArgumentChecker.throwIfNull(parent);
    scrolled_ = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
    content_ = new Composite(scrolled_, SWT.NONE);
    // The true flag gives every column the same width; with 3 columns and 7 trees the grid has
    // three rows, the last holding one panel.
    content_.setLayout(new GridLayout(columns_, true));
    scrolled_.setContent(content_);
    // Expanding lets the content fill the viewport; the minimum size set in set() decides when the
    // scroll bars appear.
    scrolled_.setExpandHorizontal(true);
    scrolled_.setExpandVertical(true);
    return scrolled_;
  }

  public Control getControl() {
    return scrolled_;
  }

  public void close() {
    clearPanels();
  }

  /**
   * 表示するコレクションを指定します。以前のパネルは破棄され、RootGameTree ごとに新しいパネルが
   * 作られます。createContents の後に呼びます。
   */
  public void set(Collection[] collections) {
    ArgumentChecker.throwIfNull((Object) collections);
    clearPanels();
    for (final Collection collection : collections) {
      // The same collection is appended to owners_ once per tree, so owners_ stays index-aligned
      // with panels_; an empty collection adds no panel.
      for (int i = 0; i < collection.size(); i++) {
        final T panel = factory_.create();
        panel.createContents(content_);
        panel.getControl().setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
        panel.setRootGameTree(collection.get(i));
        panels_.add(panel);
        owners_.add(collection);
      }
    }
    // The layout and the minimum size are recomputed here; otherwise the scroll range would still
    // fit the previous panels.
    content_.layout();
    scrolled_.setMinSize(content_.computeSize(SWT.DEFAULT, SWT.DEFAULT));
  }

  /**
   * 表示中のパネルを返します。
   *
   * @param a 要素の型を示す配列 ({@link List#toArray(Object[])} と同じ)
   */
  public T[] getPanels(T[] a) {
    return panels_.toArray(a);
  }

  /**
   * コレクションに含まれる RootGameTree のパネルをフォーカス状態にし、ほかは解除します。
   */
  public void setFocus(Collection collection) {
    for (int i = 0; i < panels_.size(); i++) {
      // The match uses reference identity, so a null or unknown collection clears the focus of
      // every panel.
      panels_.get(i).setFocus(owners_.get(i) == collection);
    }
  }

  /**
   * RootGameTree のパネルをフォーカス状態にして見える位置までスクロールし、ほかは解除します。
   */
  public void setFocus(RootGameTree rootGameTree) {
    for (final T panel : panels_) {
      // The match uses identity; every panel of that tree is focused and scrolled into view in
      // turn.
      final boolean focused = (panel.getRootGameTree() == rootGameTree);
      panel.setFocus(focused);
      if (focused) {
        scrolled_.showControl(panel.getControl());
      }
    }
  }

  private void clearPanels() {
    for (final T panel : panels_) {
      // Each panel is closed before its control is disposed, and a control that is already
      // disposed, for example together with its parent, is skipped.
      panel.close();
      final Control control = panel.getControl();
      if (control != null && !control.isDisposed()) {
        control.dispose();
      }
    }
    // Both lists are cleared together to keep their indices aligned.
    panels_.clear();
    owners_.clear();
  }
}
