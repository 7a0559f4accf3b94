/*
 * Shows the SGF properties held on the root node of the current game tree as a two-column grid of
 * labels and editors: application, charset, file format, game mode, game type, style and board
 * size. It also writes user edits back to that node. Text edits go through TextListener and every
 * other editor shares ModifyListened, which finds the property from the SgfId stored as widget
 * data. Both write only while isEditMode_ is true. The Adapter receives the event broker, game
 * tree, current-node and edit-mode calls from outside. A proxy must be set through Adapter.update
 * before createContents runs, because createContents refreshes from node 0 and getRootNodeView
 * throws without one.
 */
package org.cynovik.yukinoshita.view.jface.ann;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.lang.Strings;
import org.cynovik.lang.UEnum;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.FileFormat;
import org.cynovik.sgf.type.GameMode;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.type.Style;
import org.cynovik.sgf.type.TypeParseException;
import org.cynovik.sgf.type.TypedString;
import org.cynovik.swt.ComboStyle;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.EventBrokerMonitor;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

/**
 * 各SGFプロパティに対応する編集パネルを保持します。
 * 主にルートノードに書き込むための編集パネルを
 * 保持しています。
 */
public class RootAnnotationPanel extends AnnotationPanel {

	// ********************************
	// * 付加的な情報
	// **********

	/**
	 * ログ
	 */
	private static final Log log_s_ = LogFactory
			.getLog(RootAnnotationPanel.class);

	/**
	 * 拡張モードへの切り替え チェックボタンのラベル
	 */
	private static final Message CLB_EDIT_ADVANCED_TYPE = new Message(
			RootAnnotationPanel.class, "clbEditAdvancedType");

	// ********************************
	// * 各種パーツ
	// **********

	// * その他
	// *******
	/**
	 * このパネルのコンテンツ
	 */
	private Composite frame_ = null;

	/**
	 * 拡張モードへの切り替えチェックボタン
	 */
	private Button chAdvancedEditMode_ = null;

	/**
	 * アプリケーションテキスト
	 */
	private Text txApplication_ = null;

	/**
	 * 文字コードエディタ
	 */
	private final CharsetEditor charsetEditor_ = new CharsetEditor();

	/**
	 * プロパティエディタ
	 * <p>
	 * Enumを持つ型のプロパティのエディタを保持します。
	 */
	private final java.util.Map<SgfId, EnumEditor<?>> enumEditorMap_ = new HashMap<SgfId, EnumEditor<?>>();

	/**
	 * 碁盤サイズエディタ
	 */
	private final SizeEditor sizeEditor_ = new SizeEditor();

	/**
	 * 現在の対局木
	 */
	private RgtProxy rgtProxy_ = null;

	/**
	 * アダプタ
	 */
	private final Adapter adapter_ = new Adapter();

	/**
	 * 編集モードか否かを表す状態変数
	 */
	private boolean isEditMode_ = false;

	/**
	 * Handles both focus and modify events of the application text field.
	 */
	private final TextListener textListener_ = new TextListener();

	/**
	 * Shared by the charset, enum and size editors; it tells them apart by the SgfId set as widget
	 * data.
	 */
	private final ModifyListened modifyListened_ = new ModifyListened();

	/**
	 * イベントブローカです。
	 */
	private EventBroker eventBroker_ = EventBroker.NULL_BROKER;

	/**
	 * Returns NULL_BROKER until Adapter.setEventBroker supplies a real broker.
	 */
	@Override
    protected EventBroker getEventBroker() {
		return eventBroker_;
	}

	/**
	 * Closes only the charset editor; the other editors are not closed here.
	 */
	public void close() {
		charsetEditor_.close();
	}

	/**
	 * Returns the adapter for any class or interface it can be assigned to, such as
	 * GameMonitor.class, NodeMonitor.class or Object.class; any other class, or null, gives null.
	 */
	public Object getAdapter(Class<?> clazz) {
		if (clazz == null) {
			return null;
		}
		if (clazz.isAssignableFrom(adapter_.getClass())) {
			return adapter_;
		}
		return null;
	}

	/**
	 * Each create call adds one label and one control, so the call order decides the row order in
	 * the two-column grid.
	 */
	public Control createContents(Composite parent) {
		frame_ = new Composite(parent, SWT.NONE);
		frame_.setLayout(new GridLayout(2, false));

		// * 拡張モードへの切り替えチェック
		// ***********************
		createCbEditAdvancedType(frame_);

		// * アプリケーション編集
		// *******************
		createApplicationEdit(frame_);

		// * 文字コード
		// ***********
		createCharset(frame_);

		// * FF
		// *****
		createEnumCombo(frame_, SgfId.FILE_FORMAT, EnumSet
				.allOf(FileFormat.class));

		// * GM (UEnum版)
		// ***********
		createUEnumCombo(frame_, SgfId.GAME_MODE, GameMode.class);

		// * GM
		// *****
		createEnumCombo(frame_, SgfId.GAME_TYPE, EnumSet.allOf(GameType.class));

		// * ST (UEnum版)
		// ***********
		createUEnumCombo(frame_, SgfId.STYLE, Style.class);

		// * 碁盤サイズ
		// ***********
		createSizeEditor(frame_);

		// 前のモードを引き継ぎます。
		adapter_.setEditMode(isEditMode_);

		// サイズを調整して完了です。
		frame_.pack();

		// 表示内容を初期化します。
		updateImpl();

		// Edit mode is applied only after every editor exists, because setEditMode touches all of
		// them; updateImpl then fills in the values.
		return frame_;
	}

	/**
	 * チェックによって拡張モードに切り替えるチェックボタンを生成します。
	 * 
	 * @param parent
	 *            親Composite
	 */
	private void createCbEditAdvancedType(Composite parent) {
		// The checkbox starts unchecked, so the advanced controls start locked even in edit mode.
		chAdvancedEditMode_ = new Button(parent, SWT.FLAT | SWT.CHECK);
		chAdvancedEditMode_.setSelection(false);
		chAdvancedEditMode_.setText(CLB_EDIT_ADVANCED_TYPE.get());

		GridData layoutData = new GridData(GridData.FILL_HORIZONTAL);
		// Spanning both columns keeps the label/control pairs that follow aligned in their
		// columns.
		layoutData.horizontalSpan = 2;
		chAdvancedEditMode_.setLayoutData(layoutData);

		chAdvancedEditMode_.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The state is read from the event's widget, which is the checkbox itself.
				boolean selected = ((Button) e.widget).getSelection();
				setEnableAdvanced(selected);
			}
		});
	}

	/**
	 * 拡張モードのチェックボックスがチェックされているかによって、 拡張モードのパーツを有効化／無効化します。
	 * 
	 * @param enable
	 *            true:チェックが入っている状態／false:チェックが外れている状態
	 */
	private void setEnableAdvanced(boolean enable) {
		// A control is editable only when both the checkbox and edit mode are on. With edit mode
		// off and the box checked, it stays locked. Only the application text and the FILE_FORMAT
		// and GAME_MODE combos are gated this way.
		txApplication_.setEditable(enable && isEditMode_);
		// The map lookups assume createContents has run, since the editors are registered only
		// there.
		enumEditorMap_.get(SgfId.FILE_FORMAT).getControl().setEnabled(
				enable && isEditMode_);
		enumEditorMap_.get(SgfId.GAME_MODE).getControl().setEnabled(
				enable && isEditMode_);
		// The size editor receives the checkbox state alone, whatever the edit mode.
		sizeEditor_.setAdvanced(enable);
	}

	private void createApplicationEdit(Composite parent) {
		// ラベル
		createLabel(parent, SgfId.APPLICATION);

		// テキスト
		txApplication_ = new Text(parent, SWT.BORDER | SWT.SINGLE);
		txApplication_.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txApplication_.addFocusListener(textListener_);
		txApplication_.addModifyListener(textListener_);
		// TextListener.update reads this SgfId back to know which property to write.
		txApplication_.setData(SgfId.APPLICATION);
	}

	private void createCharset(Composite parent) {
		// ラベル
		createLabel(parent, SgfId.CHARSET);
		// コンポーネント
		charsetEditor_.createContents(parent);
		// リスナ
		charsetEditor_.addModifyListener(modifyListened_);
	}

	/**
	 * {@link UEnum}型のプロパティに対応するコンボボックスをパネルに追加します。 ラベルが次のコンポーネントに伝播することを確認した上でこのメソッドを使用すること。
	 * 
	 * @param parent
	 *            親
	 * @param <T>
	 *            {@link UEnum}の派生クラス
	 * @param id
	 *            SgfID
	 * @param clazz
	 *            対応するクラス
	 * @return 生成されたコンボボックス
	 */
	private <T extends UEnum> Combo createUEnumCombo(Composite parent,
			SgfId id, Class<T> clazz) {
		// ラベル
		createLabel(parent, id);

		// コンポーネント
		@SuppressWarnings("unchecked")
		EnumEditor<T> editor = (EnumEditor<T>) EnumEditor.createUEnum(clazz,
				EnumSet.of(ComboStyle.PERMIT_NO_CHOICE, ComboStyle.READ_ONLY));
		// リスナ
		editor.addModifyListener(modifyListened_);
		// The editor's combo carries its SgfId as data, and the map entry lets updateImpl and
		// setEditMode reach every enum editor; a repeated id replaces the earlier editor.
		Combo comboType = editor.createContents(parent);
		comboType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		comboType.setData(id);
		enumEditorMap_.put(id, editor);

		return comboType;
	}

	/**
	 * SGFのEnum列のプロパティに対応するコンボボックスをパネルに追加します。 ラベルが次のコンポーネントに伝播することを確認した上でこのメソッドを使用すること。
	 * 
	 * @param <T>
	 *            {@link TypedString}の派生クラス
	 * @param parent
	 *            親
	 * @param id
	 *            SgfID
	 * @param typeSet
	 *            {@link T}の集合
	 * @return 生成されたコンボボックス
	 */
	private <T extends Enum<T> & TypedString<T>> Combo createEnumCombo(
			Composite parent, SgfId id, EnumSet<T> typeSet) {
		// ラベル
		createLabel(parent, id);

		// コンポーネント
		EnumEditor<T> editor = EnumEditor.createSgfEnum(EnumSet.of(
				ComboStyle.PERMIT_NO_CHOICE, ComboStyle.READ_ONLY), typeSet);
		// リスナ
		editor.addModifyListener(modifyListened_);
		// Registered in the same way as the UEnum combos, so both kinds are handled alike through
		// the map.
		Combo comboType = editor.createContents(parent);
		comboType.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		comboType.setData(id);
		enumEditorMap_.put(id, editor);

		return comboType;
	}

	private void createSizeEditor(Composite parent) {
		// ラベル
		createLabel(parent, SgfId.SIZE);

		// コンポーネント
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		Control control = sizeEditor_.createContents(parent);
		sizeEditor_.addModifyListener(modifyListened_);
		sizeEditor_.addModifyListener(modifyListened_);
		control.setLayoutData(gridData);
	}

	/**
	 * The label is right-aligned at the end of its cell and does not grab extra space, so the
	 * editor column takes the width.
	 */
	private Label createLabel(Composite parent, SgfId id) {
		Label label = new Label(parent, SWT.RIGHT);
		label.setText(id.displayName());
		label.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

		return label;
	}

	public Control getControl() {
		return frame_;
	}

	/**
	 * Node 0 of the node list is taken as the root; with no proxy there is nothing to read, so the
	 * call fails.
	 */
	private NodeView getRootNodeView() {
		if (rgtProxy_ == null) {
			throw new IllegalStateException();
		}
		return rgtProxy_.getNodeList().getNodeView(0);
	}

	/**
	 * このパネルに表示する内容を更新します。
	 */
	private void updateImpl() {
		// Before createContents there are no widgets to fill, so an early Adapter.update only
		// stores the proxy.
		if (frame_ == null) {
			return;
		}

		setModelUpdateMode(true);

		NodeView rootNodeView = getRootNodeView();

		// * アプリケーション
		// *****************
		{
			Property prop = rootNodeView.getProperty(SgfId.APPLICATION);
			// A missing property shows as an empty field.
			txApplication_.setText(prop != null ? prop.getString() : "");
		}

		// * 文字コード
		// ***********
		{
			Property prop = rootNodeView.getProperty(SgfId.CHARSET);
			charsetEditor_.setDatum(prop != null ? prop.getString() : "");
		}

		// 列挙型エディタを更新します。
		for (Map.Entry<SgfId, EnumEditor<?>> e : enumEditorMap_.entrySet()) {
			Property prop = rootNodeView.getProperty(e.getKey());
			if (prop == null) {
				// A missing property clears the choice; the combos were created with
				// PERMIT_NO_CHOICE.
				e.getValue().select(null);
			} else {
				e.getValue().setText(prop.getString());
			}
		}

		// * 碁盤サイズ
		// ***********
		{
			Property prop = rootNodeView.getProperty(SgfId.SIZE);
			// SgfSize.DEFAULT is kept when the property is missing or cannot be parsed.
			SgfSize size = SgfSize.DEFAULT;
			if (prop != null) {
				try {
					size = SgfSize.parse(prop.getString());
				} catch (TypeParseException e) {
					e.printStackTrace();
				}
			}
			sizeEditor_.select(size);
		}

		setModelUpdateMode(false);
	}

	private class TextListener extends FocusAdapter implements ModifyListener {

		/**
		 * Holds, for each text field, the last value written to the model; a field not yet written
		 * counts as "".
		 */
		private final Map<Text, String> lastStringMap_ = new HashMap<Text, String>();

		public void modifyText(ModifyEvent e) {
			Text text = (Text) e.widget;
			String lastString = lastStringMap_.get(text);
			lastString = lastString == null ? "" : lastString;
			// A modify event writes only once the change since the last write, as measured by
			// Strings.calcDiffSize, reaches the configured CHAR_LENGTH_PER_UPDATE. For example,
			// with a threshold of 3 a diff size of 2 writes nothing yet.
			final int charLengthPerUpdate = Yukinoshita.context(null)
					.getInteger(Context.CHAR_LENGTH_PER_UPDATE);
			if (charLengthPerUpdate <= Strings.calcDiffSize(lastString, text
					.getText())) {
				update(text);
			}
		}

		@Override
        public void focusLost(FocusEvent e) {
			update((Text) e.widget);
		}

		private void update(Text text) {
			// Outside edit mode nothing is written and the last value stays unchanged.
			if (!isEditMode_) {
				return;
			}

			String value = text.getText();
			SgfId sgfId = (SgfId) text.getData();
			updateProperty(value, sgfId, getRootNodeView());
			// Recorded after the write, so the next diff is measured from what the model now
			// holds.
			lastStringMap_.put(text, value);
		}
	}

	private class ModifyListened implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			if (!isEditMode_) {
				return;
			}
			SgfId sgfId = (SgfId) e.widget.getData();
			String value = null;

			// CHARSET and SIZE have their own editors; any other id must be a registered enum
			// editor, and an unknown id is logged at WARN and dropped.
			if (SgfId.CHARSET.equals(sgfId)) {
				value = charsetEditor_.getString();
			} else if (SgfId.SIZE.equals(sgfId)) {
				value = sizeEditor_.getString();
			} else {
				EnumEditor<?> enumEditor = enumEditorMap_.get(sgfId);
				if (enumEditor == null) {
					log_s_.log(LogLevel.WARN, "Unknown sgfId (BUG?): {0}",
							sgfId);
					return;
				}
				value = enumEditor.getString();
			}

			// Every value from these editors is written to the root node.
			updateProperty(value, sgfId, getRootNodeView());
		}
	}

	/**
	 * アノテーションパネルのアダプタです。
	 * <p>
	 * 本コンポーネントを編集可能か否かの切り替えや、対局データの更新処理を行います。
	 */
	private class Adapter implements GameMonitor, NodeMonitor,
			ControllerStatusMonitor, EventBrokerMonitor {

		@SuppressWarnings("synthetic-access")
        public void setEventBroker(EventBroker eventBroker) {
			// The panel and charset editor are removed from the old broker before being added to
			// the new one, so neither stays registered with both; the first call removes them from
			// NULL_BROKER.
			ArgumentChecker.throwIfNull(eventBroker);
			eventBroker_.removeView(RootAnnotationPanel.this);
			eventBroker_.removeView(charsetEditor_);
			eventBroker_ = eventBroker;
			eventBroker_.addView(RootAnnotationPanel.this);
			eventBroker_.addView(charsetEditor_);
		}

		@SuppressWarnings("synthetic-access")
        public void update(RgtProxy rgtProxy) {
			ArgumentChecker.throwIfNull(rgtProxy);
			rgtProxy_ = rgtProxy;
			updateImpl();
		}

		@SuppressWarnings("synthetic-access")
        public void currentChanged(NodeView nodeView) {
			ArgumentChecker.throwIfNull(nodeView);
			// このパネルを更新します。
			updateImpl();
		}

		@SuppressWarnings("synthetic-access")
        public void changeHandlerPhase(HandlerPhase phase) {

		}

		@SuppressWarnings("synthetic-access")
        public void setEditMode(boolean isEdit) {
			isEditMode_ = isEdit;
			if (frame_ == null) {
				// フレームがまだ作成されていない場合、
				// 単にフラグをセットするだけで戻ります。
				return;
			}

			txApplication_.setEditable(isEdit);
			charsetEditor_.setEditable(isEdit);

			for (EnumEditor<?> ee : enumEditorMap_.values()) {
				ee.getControl().setEnabled(isEdit);
			}

			sizeEditor_.setEditable(isEdit);

			setEnableAdvanced(chAdvancedEditMode_.getSelection());
		}
	}
}
