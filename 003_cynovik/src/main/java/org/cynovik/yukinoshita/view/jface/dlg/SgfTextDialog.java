/*
 * Shows the games of an SGF collection as formatted SGF text that the user can narrow down and
 * copy to the clipboard. The constructor gathers every SGF ID used anywhere in the collection into
 * the sorted array sgfIds_. createDialogArea then builds a game checklist, an ID checklist, filter
 * options and a line-width slider. Every control listener ends by calling updateText, which takes
 * the checked games and checked IDs, runs them through a chain of filters and an SgfFormatter, and
 * writes the result into text_. Checking or unchecking a game first calls updateSgfIds, which
 * rebuilds the ID list from the checked games only.
 */
package org.cynovik.yukinoshita.view.jface.dlg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.MessageResource;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.parser.SgfFormatter;
import org.cynovik.sgf.util.filter.InsertLineSeparatorFilter;
import org.cynovik.sgf.util.filter.RemoveSoftLineBreakFilter;
import org.cynovik.sgf.util.filter.RemoveUtrFilter;
import org.cynovik.sgf.util.filter.SieveBySgfIdFilter;
import org.cynovik.swt.EnumSelectionListener;
import org.cynovik.swt.LabeledEnumCombo;
import org.cynovik.swt.Swts;
import org.cynovik.swt.USashForm;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.util.Filter;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.view.jface.util.WidgetFactory;
import org.cynovik.yukinoshita.view.provider.rgtlp.RootGameTreeLabelProvider;

/**
 * SGFテキスト出力ダイアログ。
 */
public class SgfTextDialog extends Dialog {

  /* 定数 */

  /** コピーIDです。 */
  private static final int COPY_ID = IDialogConstants.CLIENT_ID + 0;

  /** キャンセルIDです。 */
  private static final int CANCEL_ID = IDialogConstants.CANCEL_ID;

  /**
   * ダイアログタイトルのラベルです。
   */
  private static final MessageResource LB_DIALOG_TITLE =
    new MessageResource(SgfTextDialog.class, "lbDialogTitle");

  /**
   * コピーボタンのラベルです。
   */
  private static final MessageResource CLB_COPY =
    new MessageResource(SgfTextDialog.class, "clbCopy");

  /**
   * フィルタオプションのグループのラベルです。
   */
  private static final MessageResource CLB_GROUP_FILTER_OPTION =
    new MessageResource(SgfTextDialog.class, "clbGroupFilterOption");

  /**
   * UTRオプションのコンボボックスのラベルです。
   */
  private static final MessageResource CLB_UTR_COMBO =
    new MessageResource(SgfTextDialog.class, "clbUtrCombo");

  /**
   * {@link HandleSgfId}のコンボボックスのラベルです。
   */
  private static final MessageResource CLB_SGFID_OPTION =
    new MessageResource(SgfTextDialog.class, "clbSgfidOption");

  /**
   * 行のサイズのラベルです。
   */
  private static final MessageResource LB_LINE_SIZE =
    new MessageResource(SgfTextDialog.class, "lbLineSize");

  /**
   * Requisite指定で選択するIDのセットです。
   */
  private static final Set<SgfId> requisiteIds_;

  /**
   * Requisite指定で選択するIDを初期化します。
   */
  static {
    // These are the IDs that updateSgfIdType checks in REQUISITE mode. The set is made
    // unmodifiable so it can be shared read-only by every dialog instance.
    Set<SgfId> set = new HashSet<SgfId>();
    set.addAll(Arrays.asList(SgfId.GAME_TYPE,
                             SgfId.SIZE,
                             SgfId.RESULT,
                             SgfId.PLAYER_WHITE,
                             SgfId.PLAYER_BLACK,
                             SgfId.KOMI,
                             SgfId.HANDICAP,
                             SgfId.ADD_WHITE,
                             SgfId.ADD_BLACK,
                             SgfId.ADD_EMPTY,
                             SgfId.WHITE,
                             SgfId.BLACK));
    requisiteIds_ = Collections.unmodifiableSet(set);
  }

  /**
   * SgfIdの選択方法を表します。
   */
  @SuppressWarnings("nls")
  enum HandleSgfId {

    /** 手動で選択 */
    MANUAL,

    /** 全て */
    ALL,

    /** 必須のみ */
    REQUISITE;

    /**
     * この値を表現する文字列を返します。<br>
     * 値はリソースから取得します。
     */
    @Override
    public String toString() {
      // The text comes from the resource keyed by this enum's class and the constant's name, so
      // each constant needs its own entry, such as MANUAL.
      return new MessageResource(getClass(), name()).get();
    }
  }

  /* メンバ */

  /** 表示に使用するコレクションです。 */
  private final org.cynovik.sgf.Collection collection_;

  /** 開始状態でアクティブになっているゲームの番号です。 */
  private final int activeGameIndex_;

  /** ゲームに含まれるIDを順番に並べたものです。 */
  private SgfId[] sgfIds_;

  /**
   * UTRのフィルター種別です。
   * デフォルトは{@link RemoveUtrFilter.Option#REMOVE_ALL}
   */
  private RemoveUtrFilter.Option utrType_;

  /**
   * 行挿入フィルタのオプションです。
   * オプションはUIで変更可能です。
   */
  private final EnumSet<InsertLineSeparatorFilter.Option> slbOptions_;

  /** UTR作成のタイプを選択するコンボボックスです。 */
  private LabeledEnumCombo<RemoveUtrFilter.Option> utrCombo_;

  /** {@link SgfId}の選択オプションを選択するコンボです。 */
  private LabeledEnumCombo<HandleSgfId> sgfIdCombo_;

  /** 表示用のテキストです。 */
  private Text text_;

  /** 全てのRGTを表示するテーブルです。 */
  private CheckboxTableViewer rgtViewer_;

  /** 全てのSGF IDを表示するテーブルです。 */
  private CheckboxTableViewer sgfIdViewer_;

  /** スライダの隣に表示されるラベルです。 */
  private Label lbLineSize_;

  /** 1行の文字数を設定するスライダです。 */
  private Scale scale_;

  /* 構築・破棄 */

  /**
   * コレクションに合わせたダイアログを構築します。
   * 
   * @param parentShell 親ウィンドウ
   * @param collection 表示するコレクション
   * @param activeGameIndex 開始時にチェックされているゲームのインデックス
   */
  public SgfTextDialog(Shell parentShell, org.cynovik.sgf.Collection collection, int activeGameIndex) {
    super(parentShell);
    // A null collection or a negative index is rejected here. An index at or past the collection's
    // size still passes, but then createControlArea checks no game, and the first text is
    // formatted from an empty collection.
    ArgumentChecker.throwIfNull(collection);
    ArgumentChecker.throwIfNegative(activeGameIndex);

    // styleの付け替え
    setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE | SWT.RESIZE);

    collection_ = collection;
    activeGameIndex_ = activeGameIndex;
    // REMOVE_ALL is the starting UTR option. createFilterControllerArea selects the same value in
    // the combo, so the combo and this field agree from the start.
    utrType_ = RemoveUtrFilter.Option.REMOVE_ALL;

    // 何も設定されていないEnumSetを作る
    slbOptions_ = EnumSet.noneOf(InsertLineSeparatorFilter.Option.class);

    // utrCombo_を作る
    utrCombo_ =
      new LabeledEnumCombo<RemoveUtrFilter.Option>(
                                                   EnumSet.allOf(RemoveUtrFilter.Option.class));
    utrCombo_.setText(CLB_UTR_COMBO.get());
    // This listener and the one below read text_, scale_ and the viewers, which exist only after
    // createDialogArea has run.
    utrCombo_.addListener(new EnumSelectionListener<RemoveUtrFilter.Option>() {
      public void itemSelected(RemoveUtrFilter.Option item) {
        // The field is stored before updateText runs, because updateText reads utrType_ when it
        // builds the RemoveUtrFilter.
        utrType_ = item;
        updateText();
      }
    });

    // sgfIdCombo_を作る
    sgfIdCombo_ =
      new LabeledEnumCombo<HandleSgfId>(EnumSet.allOf(HandleSgfId.class));
    sgfIdCombo_.setText(CLB_SGFID_OPTION.get());
    sgfIdCombo_.addListener(new EnumSelectionListener<HandleSgfId>() {
      public void itemSelected(HandleSgfId item) {
        // The mode is applied to the table checks before updateText reads them. If the two calls
        // were swapped, the text would be formatted from the previous check state.
        updateSgfIdType(item);
        updateText();
      }
    });

    // 他の変数はcreateDialogArea()で初期化する
    text_ = null;
    rgtViewer_ = null;
    sgfIdViewer_ = null;
    lbLineSize_ = null;
    scale_ = null;

    // sgfIds_の作成
    Set<SgfId> sgfIdSet = new HashSet<SgfId>();
    // At construction every game contributes its IDs, not just the checked one. Until a game check
    // first changes, the ID table therefore also lists IDs that appear only in unchecked games.
    for (RootGameTree rgt : collection_) {
      addAllSgfId(rgt, sgfIdSet);
    }
    // The set has already removed duplicates, so each ID appears once. Sorting gives the table a
    // fixed order that does not depend on HashSet iteration.
    sgfIds_ = sgfIdSet.toArray(new SgfId[sgfIdSet.size()]);
    Arrays.sort(sgfIds_);
  }

  /**
   * SGF IDの選択方法に合わせてテーブルのチェック状態を更新します。
   */
  private void updateSgfIdType(HandleSgfId handleSgfId) {
    // MANUAL only clears the gray marks and keeps whatever checks are set. ALL and REQUISITE
    // overwrite every check and gray the items.
    switch (handleSgfId) {
      case MANUAL:
        // 全てのTableItemを可変状態にする
        for (TableItem tableItem : sgfIdViewer_.getTable().getItems()) {
          tableItem.setGrayed(false);
        }
        break;
      case ALL:
        // 全てチェックした上で、灰色にする
        for (TableItem tableItem : sgfIdViewer_.getTable().getItems()) {
          tableItem.setChecked(true);
          tableItem.setGrayed(true);
        }
        break;
      case REQUISITE:
        // 指定されたものだけチェックする
        for (TableItem tableItem : sgfIdViewer_.getTable().getItems()) {
          // getData returns the element the viewer stored for this row, here an SgfId, so it can
          // be looked up directly in requisiteIds_.
          tableItem.setChecked(requisiteIds_.contains(tableItem.getData()));
          tableItem.setGrayed(true);
        }
        break;
      default:
        assert false;
        break;
    }
  }

  /**
   * 選択されているゲームに応じてSGF IDのリストを更新します。
   */
  private void updateSgfIds() {
    // 選択されているゲームのコレクションを作成する
    org.cynovik.sgf.Collection collection = new org.cynovik.sgf.Collection();
    // Only the checked games contribute IDs, and they keep the order they have in collection_.
    for (RootGameTree rgt : collection_) {
      if (rgtViewer_.getChecked(rgt)) {
        collection.addLast(rgt);
      }
    }

    // 選択されたコレクションから新たにIDのセットを作る
    Set<SgfId> sgfIdSet = new HashSet<SgfId>();
    for (RootGameTree rgt : collection) {
      addAllSgfId(rgt, sgfIdSet);
    }

    // チェックされていない要素を記録する
    Set<SgfId> uncheckedIds = new HashSet<SgfId>(Arrays.asList(sgfIds_));
    // This records which old IDs the user had unchecked. For example, old IDs {B, C, W} with only
    // B and W checked give uncheckedIds = {C}.
    uncheckedIds.removeAll(Arrays.asList(sgfIdViewer_.getCheckedElements()));

    // SgfIds_再構築
    sgfIdViewer_.remove(sgfIds_);
    sgfIds_ = sgfIdSet.toArray(new SgfId[sgfIdSet.size()]);
    Arrays.sort(sgfIds_);
    sgfIdViewer_.add(sgfIds_);

    // チェックを外されていなかった要素を再び選択する
    Set<SgfId> checkedIds = new HashSet<SgfId>(Arrays.asList(sgfIds_));
    // Continuing the example, new IDs {B, KM, W} minus {C} leave all three checked. A newly
    // appearing ID such as KM therefore starts checked. C's unchecked state is forgotten once C
    // drops out of the list: if it returns later, it comes back checked.
    checkedIds.removeAll(uncheckedIds);
    // After this, the combo's current mode is reapplied, so in ALL or REQUISITE mode the mode's
    // checks replace the restored ones.
    sgfIdViewer_.setCheckedElements(checkedIds.toArray());

    // チェック状態などをFlagに合わせる
    updateSgfIdType(sgfIdCombo_.getSelected());
  }

  /**
   * 木に含まれる全てのSGF IDを列挙します。
   * 
   * @param gameTree 対象の木
   * @param sgfIdSet SGF IDを登録するセット
   */
  private void addAllSgfId(GameTree gameTree, Set<SgfId> sgfIdSet) {
    // nodeの持つすべてのpropertyのsgfidを加える
    for (Node node : gameTree.getSequence()) {
      // The walk is depth-first: each node's properties are visited in sequence order, then every
      // child tree is visited recursively. The set absorbs repeated IDs.
      for (Property property : node.getProperties()) {
        sgfIdSet.add(property.sgfId());
      }
    }

    // 子供についても同様
    for (GameTree child : gameTree.getChildren()) {
      addAllSgfId(child, sgfIdSet);
    }
  }

  /**
   * 現在の選択を反映するためにSGFテキストを更新します。
   */
  private void updateText() {
    // どの種類のSgfIdだけを表示するかを選択
    List<SgfId> list = new ArrayList<SgfId>();
    // The checked IDs become the include list for SieveBySgfIdFilter. If no ID is checked, the
    // array is empty.
    for (Object object : sgfIdViewer_.getCheckedElements()) {
      list.add((SgfId) object);
    }
    SgfId[] includes = list.toArray(new SgfId[list.size()]);
    // 現在チェックされているものだけまとめる
    org.cynovik.sgf.Collection collection =
      new org.cynovik.sgf.Collection();
    for (int i = 0; i < collection_.size(); i++) {
      // Games are taken in collection_ order, so the output keeps the collection's order whatever
      // order the checks were made in.
      if (rgtViewer_.getChecked(collection_.get(i))) {
        collection.addLast(collection_.get(i));
      }
    }

    // 現在の選択に基づいてフィルターを設定
    Filter<org.cynovik.sgf.Collection> filter;
    // SieveBySgfIdFilter is wrapped by RemoveSoftLineBreakFilter, then by RemoveUtrFilter, with
    // InsertLineSeparatorFilter as the outermost wrapper. filter() is called only on that
    // outermost filter.
    filter = new RemoveSoftLineBreakFilter(new SieveBySgfIdFilter(includes));
    RemoveUtrFilter removeUtrFilter = new RemoveUtrFilter(filter);
    removeUtrFilter.setOption(utrType_);
    filter = removeUtrFilter;
    InsertLineSeparatorFilter ilsFilter =
      new InsertLineSeparatorFilter(filter, scale_.getSelection());
    ilsFilter.setOption(slbOptions_);
    filter = ilsFilter;

    collection = filter.filter(collection);

    String formatted = new SgfFormatter().formatAsString(collection);

    // The Copy button reads text_, so the clipboard gets this converted widget text rather than
    // the raw formatter output.
    text_.setText(Swts.toWidgetText(formatted));
  }

  /**
   * {@inheritDoc}
   * @see Dialog#createDialogArea(Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent) {
    getShell().setText(LB_DIALOG_TITLE.get());

    // sizeを指定する
    GridData gridData = (GridData) parent.getLayoutData();
    // The requested 640 by 480 size is set on the parent's GridData before the dialog area is
    // created inside it.
    gridData.heightHint = 480;
    gridData.widthHint = 640;

    // Order matters below. createTextArea builds lbLineSize_ before createSliderArea writes to it,
    // and updateText comes last because it reads scale_, text_ and both viewers.
    Composite frame = (Composite) super.createDialogArea(parent);

    // 横方向のセット
    createTextArea(frame);

    // 下方向のスライダ
    createSliderArea(frame);

    // テキストの更新
    updateText();

    return frame;
  }

  /**
   * テキストエリアを作成します。
   * 
   * @param parent 親のwidget
   */
  private void createTextArea(Composite parent) {
    // The horizontal sash puts the text on one side and the control panel on the other.
    USashForm sashForm = WidgetFactory.createUSashForm(parent, SWT.HORIZONTAL);
    GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    sashForm.setLayoutData(gridData);

    // get the text displayer
    text_ = new Text(sashForm, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

    // create the control panel
    createControlArea(sashForm);

    sashForm.setWeights(new int[] { 1, -220 });
  }

  /**
   * コントロールの領域を作成します。
   * 
   * @param parent 親のwidget
   */
  private void createControlArea(Composite parent) {
    // このparentもSashFormにする
    USashForm sashForm = WidgetFactory.createUSashForm(parent, SWT.VERTICAL);

    // 上はRGT list
    Composite composite = new Composite(sashForm, SWT.NONE);
    // This composite stacks the game list and the filter group in a single-column grid.
    composite.setLayout(new GridLayout());

    // list作る
    rgtViewer_ = CheckboxTableViewer.newCheckList(composite, SWT.SINGLE |
        SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    rgtViewer_.setLabelProvider(new RgtLabelProvider());
    // 増やす
    for (int i = 0; i < collection_.size(); i++) {
      RootGameTree rgt = collection_.get(i);
      rgtViewer_.add(rgt);

      // Only the game at activeGameIndex_ starts checked. Every other game starts unchecked.
      if (i == activeGameIndex_) {
        rgtViewer_.setChecked(rgt, true);
      }
    }

    GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    rgtViewer_.getTable().setLayoutData(gridData);

    // チェック状態に応じて更新
    rgtViewer_.addCheckStateListener(new ICheckStateListener() {
      public void checkStateChanged(CheckStateChangedEvent event) {
        // The ID list is rebuilt first, so the sieve in updateText works on IDs from the games
        // that are now checked.
        updateSgfIds();
        updateText();
      }
    });

    // UTR関連とかのボタン
    createFilterControllerArea(composite);

    // SGF IDの設定
    createSgfIdControllerArea(sashForm);

    // 領域の設定
    sashForm.setWeights(new int[] { 2, 3 });
  }

  /**
   * フィルタリング関連のGUI領域を作成します。
   * 
   * @param parent 親のwidget
   */
  private void createFilterControllerArea(Composite parent) {
    Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
    GridData gridData = new GridData(GridData.FILL, GridData.CENTER, true, false);
    group.setLayoutData(gridData);
    group.setText(CLB_GROUP_FILTER_OPTION.get());
    group.setLayout(new RowLayout(SWT.VERTICAL));

    // UTR関連
    utrCombo_.createContents(group);
    // This makes the combo show the value already held in utrType_.
    utrCombo_.select(utrType_);

    // それぞれのチェックボタン
    createUseSlb(group, InsertLineSeparatorFilter.Option.USE_SLB_FOR_TEXT);
    // Each check button toggles one option in slbOptions_. InsertLineSeparatorFilter receives that
    // set on the next updateText call.
    createUseSlb(group,
                 InsertLineSeparatorFilter.Option.USE_SLB_FOR_SIMPLETEXT);
  }

  /**
   * 行区切りを挿入するフィルタを使うかどうかを表すチェックボタンを作成します。
   * 
   * @param parent 親のwidget
   * @param option どの種類のオプションか
   */
  private void createUseSlb(Composite parent,
                            final InsertLineSeparatorFilter.Option option)
  {
    final Button button = new Button(parent, SWT.CHECK);
    button.setText(option.toString());
    // slbOptions_ starts empty, so both buttons start unchecked.
    button.setSelection(slbOptions_.contains(option));

    // check時の処理
    button.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        if (button.getSelection()) {
          // EnumSet add and remove are idempotent, so a repeated event leaves the set unchanged.
          slbOptions_.add(option);
        }
        else {
          slbOptions_.remove(option);
        }

        updateText();
      }
    });

  }

  /**
   * SGF IDの設定に関わるGUI領域を作成します。
   * 
   * @param parent 親のwidget
   */
  private void createSgfIdControllerArea(Composite parent) {
    Composite composite = new Composite(parent, SWT.NONE);
    GridLayout gridLayout = new GridLayout();
    composite.setLayout(gridLayout);

    // get the selector
    sgfIdCombo_.createContents(composite);

    // get the list
    sgfIdViewer_ =
      CheckboxTableViewer.newCheckList(composite, SWT.SINGLE | SWT.FULL_SELECTION
          | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    sgfIdViewer_.setLabelProvider(new SgfIdLabelProvider());

    Table table = sgfIdViewer_.getTable();
    GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
    table.setLayoutData(gridData);
    table.setHeaderVisible(false);

    // カラムのindexはSgfIdLabelProviderのものと対応する
    new TableColumn(table, SWT.CENTER);
    // Column 0 shows the ID and column 1 its display name, matching the indexes in
    // SgfIdLabelProvider.getColumnText.
    new TableColumn(table, SWT.LEFT);

    // SGF IDの追加
    sgfIdViewer_.add(sgfIds_);

    // 初期状態は全てチェック
    sgfIdViewer_.setAllChecked(true);
    // Every ID starts checked and none is gray.
    sgfIdViewer_.setAllGrayed(false);

    sgfIdViewer_.addCheckStateListener(new ICheckStateListener() {
      public void checkStateChanged(CheckStateChangedEvent event) {
        // A manual check only re-formats the text. The combo's mode is not reapplied here.
        updateText();
      }
    });

    for (TableColumn column : table.getColumns()) {
      // The columns are packed after the IDs are added, so their widths fit the content.
      column.pack();
    }

    lbLineSize_ = new Label(composite, SWT.NONE);
    gridData = new GridData(GridData.FILL, SWT.BOTTOM, true, false);
    // This label's text is set by createSliderArea, which runs after this method.
    lbLineSize_.setLayoutData(gridData);
  }

  /**
   * 1行の文字数を指定するスライダを作成します。
   * 
   * @param parent 親のwidget
   */
  private void createSliderArea(Composite parent) {
    scale_ = new Scale(parent, SWT.HORIZONTAL);
    GridData gridData = new GridData(GridData.FILL, SWT.BOTTOM, true, false);
    scale_.setLayoutData(gridData);
    // 行数とかの設定
    scale_.setMinimum(10);
    scale_.setMaximum(100);
    scale_.setSelection(40);
    scale_.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The label and the text both follow each slider move.
        lbLineSize_.setText(LB_LINE_SIZE.get(String.valueOf(scale_.getSelection())));
        updateText();
      }
    });
    // The label is also set here because the listener fires only when the slider changes.
    lbLineSize_.setText(LB_LINE_SIZE.get(String.valueOf(scale_.getSelection())));
  }

  /**
   * {@inheritDoc}
   * @see Dialog#createButtonsForButtonBar(Composite)
   */
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    // createButtonではこの順番で登録されるので，
    // COPY_ID->CANCEL_IDの順にする
    createButton(parent, COPY_ID, CLB_COPY.get(), false);
    // Cancel is the default button, so pressing Enter cancels rather than copies.
    createButton(parent, CANCEL_ID, BasicMessages.LB_CANCEL.get(), true);
  }

  /**
   * {@inheritDoc}
   * @see Dialog#buttonPressed(int)
   */
  @Override
  protected void buttonPressed(int buttonId) {
    // Only Cancel closes the dialog. Copy leaves it open, and any other ID is ignored.
    switch (buttonId) {
      case CANCEL_ID:
        cancelPressed();
        break;
      case COPY_ID:
        // The clipboard is disposed in the finally block, even if setContents throws.
        Clipboard cb = new Clipboard(Display.getCurrent());
        try {
          TextTransfer textTransfer = TextTransfer.getInstance();
          cb.setContents(new Object[] { text_.getText() },
                         new Transfer[] { textTransfer });
        }
        finally {
          cb.dispose();
        }
        break;
      default:
        break;
    }
  }

  /* 内部クラス */

  /**
   * 表示に使うlabel providerです。
   */
  private class RgtLabelProvider extends LabelProvider {

    /**
     * {@inheritDoc}
     * @see LabelProvider#getText(Object)
     */
    @Override
    public String getText(Object element) {
      // The provider is fetched from the application context on every label request.
      RootGameTreeLabelProvider provider =
        Yukinoshita.context().getProvider(RootGameTreeLabelProvider.class, null);
      // The cast holds because only RootGameTree objects are added to rgtViewer_.
      return provider.getLabel((RootGameTree) element);
    }
  }

  /**
   * SgfIdを表示するためのlabel provider。
   */
  private class SgfIdLabelProvider implements ITableLabelProvider {

    /**
     * {@inheritDoc}
     * @see ITableLabelProvider#getColumnImage(Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) {
      return null;
    }

    /**
     * {@inheritDoc}
     * @see ITableLabelProvider#getColumnText(Object, int)
     */
    public String getColumnText(Object element, int columnIndex) {
      // Any element that is not an SgfId gets an empty label instead of a cast failure.
      if (!(element instanceof SgfId)) {
        return ""; //$NON-NLS-1$
      }
      SgfId sgfId = (SgfId) element;

      switch (columnIndex) {
        case 0:
          return sgfId.id();
        case 1:
          return sgfId.displayName();
        default:
          return ""; //$NON-NLS-1$
      }
    }

    /**
     * {@inheritDoc}
     * @see ITableLabelProvider#addListener(ILabelProviderListener)
     */
    public void addListener(ILabelProviderListener listener) {
    }

    /**
     * {@inheritDoc}
     * @see ITableLabelProvider#dispose()
     */
    public void dispose() {
    }

    /**
     * {@inheritDoc}
     * @see ITableLabelProvider#isLabelProperty(Object, String)
     */
    public boolean isLabelProperty(Object element, String property) {
      // Returning false means no property change requires a label to be refreshed.
      return false;
    }

    /**
     * {@inheritDoc}
     * @see ITableLabelProvider#removeListener(ILabelProviderListener)
     */
    public void removeListener(ILabelProviderListener listener) {
    }
  }
}
