/*
 * Shows a read-only graphical Go board with a wrapping annotation label. The label sits above,
 * below, left of or right of the board. Constructors and the setters `setAlignment` and
 * `setBoardSize` record settings, and `createContents` builds the widgets from them.
 * `setRootGameTree` and `setFocus` then act on those widgets, so both must be called after
 * `createContents`. A problem game opens on the position just before its first move. Other games
 * open on the final node.
 */
package org.cynovik.yukinoshita.view.jface.board.ol;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.sgf.util.provider.crdlp.NoCoordinatesProvider;
import org.cynovik.swt.WidgetContainer;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.model.NodeListEditor;
import org.cynovik.yukinoshita.view.jface.board.IgoBoardPanel;
import org.cynovik.yukinoshita.view.jface.board.IgoGraphicalBoardPanel;
import org.cynovik.yukinoshita.view.provider.blklp.BlockLabelProvider;
import org.cynovik.yukinoshita.view.provider.blklp.NoBlockLabelProvider;
import org.cynovik.yukinoshita.view.provider.rgtlp.RootGameTreeLabelProvider;
import org.cynovik.yukinoshita.view.provider.vlp.NoVariationProvider;
import org.cynovik.yukinoshita.view.provider.vlp.VariationLabelProvider;

/**
 * ２Ｄの囲碁盤と、その注釈ラベルを表示するパネルです。
 * <br>このクラスは参照のみで、編集を行う機能はありません。
 */
public class BasicOutlinePanel implements WidgetContainer {

  /**
   * Every instance passes this single static key to `Yukinoshita.context().getCurrent` when it
   * looks up its board context.
   */
  private static Object scopeKey_s_ = new Object();
  /**
   * The three class-wide providers below are installed into the board context on each
   * `setRootGameTree` call with a new tree.
   */
  private static BlockLabelProvider blockLabelProvider_s_ =
    new NoBlockLabelProvider();
  private static CoordinatesLabelProvider coordinatesLabelProvider_s_ =
    new NoCoordinatesProvider();
  private static VariationLabelProvider variationLabelProvider_s_ =
    new NoVariationProvider();

  /**
   * BasicOutlinePanel を生成するときの FactoryMethod です。
   */
  public static IgoOutlinePanelFactory<BasicOutlinePanel> factory() {
    // Each call returns a new factory, and each factory creates panels with the label at BOTTOM
    // and no background color.
    return (new FactoryImpl());
  }

  /**
   * Constructor です。
   */
  public BasicOutlinePanel() {
    this(Alignment.BOTTOM, null);
  }

  /**
   * Constructor です。
   * <br>コンテンツタイトルのラベルを、
   * このコンストラクタ引数とともに渡された位置（場所）に配置します。
   */
  public BasicOutlinePanel(Alignment alignment) {
    this(alignment, null);
  }

  /**
   * Constructor です。
   * <br>背景色のみを指定することができます。
   * <br>コンテンツタイトルのラベルは BOTTOM に配置されます。
   */
  public BasicOutlinePanel(Color backgroundColor) {
    this(Alignment.BOTTOM, backgroundColor);
  }

  /**
   * Constructor です。
   * <br>コンテンツタイトルのラベルを、
   * 第一引数の場所に配置します。
   * <br>背景色は第二引数で指定することができます。
   */
  public BasicOutlinePanel(Alignment alignment, Color backgroundColor) {
    // A null alignment is rejected here. `backgroundColor` may be null, because every constructor
    // but the last passes null.
    ArgumentChecker.throwIfNull(alignment);
    backgroundColor_ = backgroundColor;
    alignment_ = alignment;
    igoBoardPanel_ = new IgoGraphicalBoardPanel();
    // Default board hint of 150 by 150 pixels, used by `createContents` unless `setBoardSize`
    // replaces it first.
    boardSize_ = new Point(150, 150);
    isFocused_ = false;
  }
  //--------------------------------------------------------------
  // WidgetContainer インタフェースメソッド群
  //--------------------------------------------------------------

  /**
   * WidgetContainer インタフェースです。
   * <br>コンテンツを生成し、コントロール群を乗せた Composite を返します。
   */
  public Control createContents(Composite parent) {
    ArgumentChecker.throwIfNull(parent);
    // The frame is stored so that `getControl`, `setBoardSize` and `setFocus` can reach it later.
    frame_ = new Composite(parent, SWT.NONE);
    // In a GridLayout, the order in which children are created is their top-to-bottom or
    // left-to-right order. TOP and LEFT create the label before the board.
    switch (alignment_) {
      // TOP and BOTTOM use one equal-width column, so the label and board stack vertically.
      case TOP:
        frame_.setLayout(new GridLayout(1, true));
        annotationLabel_ = new Label(frame_, SWT.WRAP);
        annotationLabel_.setLayoutData(
          new GridData(SWT.CENTER, SWT.BOTTOM, true, true));
        boardControl_ = igoBoardPanel_.createContents(frame_);
        break;
      case BOTTOM:
        frame_.setLayout(new GridLayout(1, true));
        boardControl_ = igoBoardPanel_.createContents(frame_);
        annotationLabel_ = new Label(frame_, SWT.WRAP | SWT.CENTER);
        annotationLabel_.setLayoutData(
          new GridData(SWT.CENTER, SWT.TOP, true, true));
        break;
      case LEFT:
        // LEFT and RIGHT use two columns, so the label and board sit side by side in one row.
        frame_.setLayout(new GridLayout(2, false));
        annotationLabel_ = new Label(frame_, SWT.WRAP);
        annotationLabel_.setLayoutData(
          new GridData(SWT.RIGHT, SWT.TOP, true, true));
        boardControl_ = igoBoardPanel_.createContents(frame_);
        break;
      case RIGHT:
        frame_.setLayout(new GridLayout(2, false));
        boardControl_ = igoBoardPanel_.createContents(frame_);
        annotationLabel_ = new Label(frame_, SWT.WRAP);
        annotationLabel_.setLayoutData(
          new GridData(SWT.LEFT, SWT.TOP, true, true));
        break;
      default:
        // With assertions off, an unknown alignment leaves the label and board control null, and
        // the calls just below fail on them.
        assert(false) : "Unknown alignment type :" + alignment_;
        break;
    }
    // Passing a null color to `setBackground` makes SWT fall back to each widget's default
    // background.
    frame_.setBackground(backgroundColor_);
    annotationLabel_.setBackground(backgroundColor_);
    igoBoardPanel_.getCanvas().setBackground(backgroundColor_);
    // The board fills vertically and is centred horizontally. It is hinted to `boardSize_` with no
    // border subtraction, unlike in `setBoardSize`.
    GridData gridData = new GridData(SWT.CENTER, SWT.FILL, true, true);
    gridData.widthHint = boardSize_.x;
    gridData.heightHint = boardSize_.y;
    boardControl_.setLayoutData(gridData);
    return (frame_);
  }

  /**
   * WidgetContainer インタフェースです。
   * <br>createContents で返却した Control を取得します。
   */
  public Control getControl() {
    // Null until `createContents` has run.
    return(frame_);
  }

  /**
   * コンテンツタイトルのラベルの位置を変更します。
   * <br>createContents の前に呼びます。
   *
   * @throws IllegalArgumentException 引数が null の場合にスローされます。
   */
  public void setAlignment(Alignment alignment) {
    ArgumentChecker.throwIfNull(alignment);
    // Only read by `createContents`, so a change made after the contents exist has no visible
    // effect.
    alignment_ = alignment;
  }

  /**
   * 囲碁盤のコントロールを取得します。
   */
  public Control getBoardControl() {
    return(boardControl_);
  }

  /**
   * このクラスが利用して生成したすべての Widget (Control) は、
   * 自身が破棄されるときに、連動して破棄されます。
   */
  public void close(){
    // Only the board panel is closed here. The frame and label are left to SWT disposal of their
    // parent.
    igoBoardPanel_.close();
  }

  /**
   * 盤面の表示様式などのカスタマイズが終わったあとに、
   * RootGameTree を指定すれば、自動的に初期配置を再現します。
   *
   * @throws IllegalArgumentException 引数が null の場合にスローされます。
   */
  public void setRootGameTree(RootGameTree rootGameTree) {
    ArgumentChecker.throwIfNull(rootGameTree);
    // Setting the same tree instance again is a no-op, so the context and the displayed node are
    // not rebuilt.
    if (rootGameTree_ == rootGameTree) {
      return;
    }
    rootGameTree_ = rootGameTree;
    // The providers are reinstalled on every new tree, so changes to the static providers take
    // effect on the next tree set.
    CurrentContext context = Yukinoshita.context().getCurrent(scopeKey_s_);
    context.setProvider(BlockLabelProvider.class, blockLabelProvider_s_);
    context.setProvider(
      CoordinatesLabelProvider.class, coordinatesLabelProvider_s_);
    context.setProvider(
      VariationLabelProvider.class, variationLabelProvider_s_);
    // The board gets its context before any `update`, so the first render already uses these
    // providers.
    igoBoardPanel_.setContext(context);
    // A fresh editor is built over the new tree for each new tree, and the node views below come
    // from it.
    editableNodeList_ = new NodeListEditor(rootGameTree_);
    // This writes to the label created in `createContents`, which is why that method must run
    // first.
    annotationLabel_.setText(
      RootGameTreeLabelProvider.CONTEXT.defaultProvider().
      getLabel(rootGameTree_));
    // A non-problem game shows its last node, that is, the final position.
    if (! rootGameTree.getGameType().equals(GameType.PROBLEM)) {
      igoBoardPanel_.update(editableNodeList_.getLastNodeView());
      return;
    }

    // 最初に着手のあるノードを探し、その直前のノードを表示する。
    // なお、１手も打たれていない問題のときは、最終ノードを選ぶ。
    for (int i = 0; i < editableNodeList_.size(); ++i) {
      // Example: nodes 0 and 1 are setup and node 2 holds the first move, so i becomes 1 and node
      // 1 is shown. A move at node 0 shows node 0 itself.
      if (editableNodeList_.get(i).getNode().contains(PropertyType.MOVE)) {
        // 着手の直前のノード（先頭ノードならそのまま）を表示する。
        i = (i == 0) ? i : (i - 1);
        // The return stops the loop and also skips the last-node fallback below.
        igoBoardPanel_.update(editableNodeList_.getNodeView(i));
        return;
      }
    }
    // 着手ノードが見つからなかった場合は最終ノードを表示する。
    if (0 != editableNodeList_.size()) {
      // This runs only when no node holds a move. An empty list leaves the board unchanged.
      igoBoardPanel_.update(
        editableNodeList_.getNodeView(editableNodeList_.size() - 1));
    }
  }

  /**
   * このパネルが配置されている Layout の制約に依存しない
   * サイズ制限（WidthHint / HeightHint）を行います。
   *
   * @throws IllegalArgumentException 引数が null の場合にスローされます。
   */
  public void setBoardSize(Point boardSize) {
    ArgumentChecker.throwIfNull(boardSize);
    boardSize_ = boardSize;
    // Before `createContents`, the size is only stored for use as hints when the widgets are
    // built.
    if (frame_ == null) {
      return;
    }
    ((GridData)frame_.getLayoutData()).widthHint = boardSize_.x;
    // Once the widgets exist, the frame must carry GridData from its parent's layout, since that
    // layout data is cast to GridData on the line above.
    GridData gridData = (GridData)boardControl_.getLayoutData();
    // The frame border is removed from both sides. For example, a width of 150 with a 1-pixel
    // border gives a hint of 148 for the board and the label.
    gridData.widthHint = boardSize_.x - frame_.getBorderWidth() * 2;
    gridData.heightHint = boardSize_.y - frame_.getBorderWidth() * 2;
    ((GridData)annotationLabel_.getLayoutData()).widthHint =
      boardSize_.x - frame_.getBorderWidth() * 2;
  }

  public RootGameTree getRootGameTree() {
    return(rootGameTree_);
  }

  /**
   * フォーカス状態であるかどうかを判定します。
   *
   * @return フォーカス状態の場合、true
   */
  public boolean isFocused() {
    return(isFocused_);
  }

  /**
   * フォーカス状態を設定します。
   * <br>フォーカス状態に応じて背景色と前景色を切り替えます。
   */
  public void setFocus(boolean isFocused) {
    // The flag is stored before any widget call, so `isFocused` reflects the request even if a
    // later widget call fails.
    isFocused_ = isFocused;
    // `frame_` is set in `createContents`, so calling this earlier fails.
    Display display = frame_.getDisplay();
    // Clearing focus applies the system widget background, not the color passed to the
    // constructor. The board canvas keeps its own color either way.
    frame_.setBackground(
      display.getSystemColor(
        (isFocused) ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_BACKGROUND
      )
    );
    annotationLabel_.setBackground(
      display.getSystemColor(
        (isFocused) ? SWT.COLOR_LIST_SELECTION : SWT.COLOR_WIDGET_BACKGROUND
      )
    );
    // Only the label's text color changes. The frame has no text of its own.
    annotationLabel_.setForeground(
      display.getSystemColor(
        (isFocused) ? SWT.COLOR_LIST_SELECTION_TEXT : SWT.COLOR_WIDGET_FOREGROUND
      )
    );
  }

  /**
   * Backs `factory()`.
   */
  private static class FactoryImpl implements
    IgoOutlinePanelFactory<BasicOutlinePanel> {

    /**
     * Uses the no-argument constructor: BOTTOM alignment and a null background color.
     */
    public BasicOutlinePanel create() {
      return (new BasicOutlinePanel());
    }
  }

  /**
   * The frame, `annotationLabel_` and `boardControl_` are null until `createContents` runs.
   */
  private Composite frame_;
  private Alignment alignment_;
  private Label annotationLabel_;
  private final IgoBoardPanel igoBoardPanel_;
  private Control boardControl_;
  private Point boardSize_;
  /**
   * Compared by identity in `setRootGameTree` to skip repeated calls.
   */
  private RootGameTree rootGameTree_;
  /**
   * Rebuilt for each new tree and used only inside `setRootGameTree`.
   */
  private NodeListEditor editableNodeList_;
  private boolean isFocused_;

  /**
   * May be null. It is applied only in `createContents`.
   */
  private final Color backgroundColor_;
}
