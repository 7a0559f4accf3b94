/*
 * Shows one table row per game tree record, lets the user tick conversion options and choose a
 * destination folder, then runs the conversion on a background thread. setRecords fills the table
 * with fresh copies of the source records, and checkPageComplete checks the destination and turns
 * the start button on or off. startUpdate collects the ticked options and hands the table's
 * records to a TaskRunner, whose progress, abort and finish come back through TaskListenerImpl.
 * createControl must run before setRecords, because setRecords writes to lbSourceRoot_ and
 * checkPageComplete uses btStart_. The page is marked complete only when a run finishes.
 */
package org.cynovik.yukinoshita.view.jface.wizard.pc;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.cynovik.io.FileSnapshot;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.Message;
import org.cynovik.sgf.util.pc.ProblemType;
import org.cynovik.swt.FolderPanel;
import org.cynovik.swt.ProgressPanel;
import org.cynovik.swt.UTable;
import org.cynovik.swt.UTableProvider;
import org.cynovik.util.SimpleTaskListener;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.ContextValue;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;

public class ConvertingWizardPage extends WizardPage {
	
	// private static final クラス定数
	
	private static final Log log_s_ = LogFactory.getLog(ConvertingWizardPage.class);

	// private static final クラス変数
	
	private static final ContextValue<File> DES_FOLDER = new ContextValue<File>(
			ConvertingWizardPage.class, "desFolder", Ios.getCurrentDirectory());
	
	private static final Message LB_SRC_FOLDER = new Message(ConvertingWizardPage.class, "lbSrcFolder");
	private static final Message LB_DES_FOLDER = new Message(ConvertingWizardPage.class, "lbDesFolder");
	private static final Message NT_DLG_SPECIFY_FOLDER
			= new Message(ConvertingWizardPage.class, "ntDlgSpecifyFolder");
	private static final Message MSG_DLG_SPECIFY_FOLDER
			= new Message(ConvertingWizardPage.class, "msgDlgSpecifyFolder");
	private static final Message LB_APPEND_TYPES = new Message(ConvertingWizardPage.class, "lbAppendTypes");
	private static final Message LB_CONFIG       = new Message(ConvertingWizardPage.class, "lbConfig");
	private static final Message CLB_CONVERT     = new Message(ConvertingWizardPage.class, "clbConvert");
	
	private static final Message MSG_CANT_APPEND_TYPES_BY_CONFIG
			= new Message(ConvertingWizardPage.class, "msgCantAppendTypesByConfig");
	private static final Message MSG_SPECIFY_DES_FOLDER
			= new Message(ConvertingWizardPage.class, "msgSpecifyDesFolder");
	private static final Message MSG_SPECIFY_NORMAL_FOLDER
			= new Message(ConvertingWizardPage.class, "msgSpecifyNormalFolder");
	
	private static final Message LB_TABLE_STATUS    = new Message(ConvertingWizardPage.class, "lbTableStatus");
	private static final Message LB_TABLE_TYPE      = new Message(ConvertingWizardPage.class, "lbTableType");
	private static final Message LB_TABLE_FILE_NAME = new Message(ConvertingWizardPage.class, "lbTableFileName");
	private static final Message LB_TABLE_INDEX     = new Message(ConvertingWizardPage.class, "lbTableIndex");
	
	private static final Message MSG_ABORT_WIZARD            = new Message(ConvertingWizardPage.class, "msgAbortWizard");
	private static final Message MSG_FINISH_WIZARD           = new Message(ConvertingWizardPage.class, "msgFinishWizard");
	private static final Message MSG_SPECIFY_ANOTHER_HIERARCHY
			= new Message(ConvertingWizardPage.class, "msgSpecifyAnotherHierarchy");
	private static final Message MSG_START_CONVERTING        = new Message(ConvertingWizardPage.class, "msgStartConverting");	
	
	// private フィールド
	
	private File srcRoot_;
	/**
	 * Records exactly as handed in by setRecords; the table only ever holds copies of them, so a
	 * run never changes this list.
	 */
	private List<RootGameTreeRecord> srcRecords_;
	
	private Label lbSourceRoot_;
	private final UTable<RootGameTreeRecord> table_;
	private final FolderPanel folderPanel_;
	private Button btStart_;
	/**
	 * True from startUpdate until the runner reports abort or finish; together with the start
	 * button's enabled state it keeps checkPageComplete from resetting the table during a run.
	 */
	private boolean running_;
	private final ProgressPanel progressPanel_;
	
	/**
	 * Holds one check button for every TaskConfig constant once createControl has run, because the
	 * two loops there split the constants by whether getProblemType is null; updateSetting and
	 * startUpdate call get on it for every constant and rely on never getting null.
	 */
	private final Map<TaskConfig, Button> configButtonMap_;
	
	
	// コンストラクタ
	
	public ConvertingWizardPage() {
		super("convertingWizardPage");
		
		// Placeholder source root until setRecords supplies the real one.
		srcRoot_           = Ios.getCurrentDirectory();
		// lbSourceRoot_ は createControl でインスタンス化
		table_             = new UTable<RootGameTreeRecord>(new LabelProvider(), SWT.FULL_SELECTION);
		folderPanel_       = new FolderPanel();
		folderPanel_.setLabelText(LB_DES_FOLDER.get());
		{
			// フォルダ選択ダイアログの設定
			File desFolder = Yukinoshita.context(null).getAttribute(DES_FOLDER);
			// The dialog opens at the folder stored in the context, which falls back to the
			// current directory.
			folderPanel_.setup(NT_DLG_SPECIFY_FOLDER.get(), MSG_DLG_SPECIFY_FOLDER.get(), desFolder);
		}
		progressPanel_     = new ProgressPanel();
		// btStart_ は createControl でインスタンス化
		configButtonMap_   = new HashMap<TaskConfig, Button>();
		
		// The page stays incomplete until the runner calls finished, so the wizard cannot be
		// finished before a conversion.
		setPageComplete(false);
	}
	
	// public メソッド (ページの作成)
	
    public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		// One column stacks the source label, table, options, folder panel and progress row top to
		// bottom.
		composite.setLayout(SwtFactory.createThinInnerGrid(1, false));
		
		// 変換元のフォルダ
		lbSourceRoot_ = new Label(composite, SWT.LEFT);
		lbSourceRoot_.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// テーブル
		table_.createContents(composite);
		{
			Table table = table_.getControl();
			table.setLinesVisible(true);
			
			table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		


		// アクションの選択
		Composite optionPanel = new Composite(composite, SWT.NULL);
		optionPanel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		optionPanel.setLayout(SwtFactory.createThinGrid(2, false));
		{
			// 分岐の追加
			Group configPanel = SwtFactory.createGroup(optionPanel, SWT.NULL);
			configPanel.setLayout(new FillLayout(SWT.VERTICAL));
			configPanel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
			configPanel.setText(LB_APPEND_TYPES.get());
			
			// One listener serves every button in this group; the TaskConfig stored with setData
			// tells it which option was toggled.
			final SelectionListener listener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button bt = (Button)e.widget;
					TaskConfig config = (TaskConfig)bt.getData();
					
					updateSetting(config, bt.getSelection());
				}
			};
			
			for (TaskConfig config : EnumSet.allOf(TaskConfig.class)) {
				ProblemType type = config.getProblemType();
				// Only constants with a problem type go into this group; the rest go into the
				// second group.
				if (type == null) continue;
				
				Button bt = new Button(configPanel, SWT.CHECK);
				bt.setText(type.toString());
				bt.setData(config);
				bt.setSelection(config.isDefault());
				bt.addSelectionListener(listener);
				
				configButtonMap_.put(config, bt);
			}
		}
		{
			// その他の設定
			Group configPanel = SwtFactory.createGroup(optionPanel, SWT.NULL);
			configPanel.setLayout(new FillLayout(SWT.VERTICAL));
			configPanel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
			configPanel.setText(LB_CONFIG.get());
			
			final SelectionListener listener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					Button bt = (Button)e.widget;
					TaskConfig config = (TaskConfig)bt.getData();
					
					updateSetting(config, bt.getSelection());
				}
			};
			
			for (TaskConfig config : EnumSet.allOf(TaskConfig.class)) {
				// Constants with a problem type were already placed in the first group, so each
				// constant gets exactly one button.
				if (config.getProblemType() != null) continue;
				
				Button bt = new Button(configPanel, SWT.CHECK);
				bt.setText(config.toString());
				bt.setData(config);
				bt.setSelection(config.isDefault());
				bt.addSelectionListener(listener);
				
				configButtonMap_.put(config, bt);
			}
		}
		

		// 変換先のディレクトリの選択
		folderPanel_.createContents(composite)
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The path cannot be typed in; every change of the text reruns checkPageComplete through
		// the listener below.
		folderPanel_.getText().setEditable(false);
		folderPanel_.getText().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) { checkPageComplete(); }
		});
		
		
		
		// 実行と進捗表示を扱う部分
		createProgressFrame(composite)
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// Must come after createProgressFrame, because it can reach checkPageComplete, which uses
		// btStart_; it brings the initial defaults into canonical form and sets which buttons are
		// enabled.
		updateSetting(null, false);
		
		setControl(composite);
		setMessage(MSG_SPECIFY_DES_FOLDER.get());
    }
    
    // その他の public メソッド
    
	public void setRecords(File srcRoot, List<RootGameTreeRecord> srcRecords) {
		ArgumentChecker.throwIfNull(srcRoot, srcRecords);
		
		this.srcRoot_ = srcRoot;
		// The message takes the absolute source path as its argument.
		lbSourceRoot_.setText(LB_SRC_FOLDER.get(srcRoot_.getAbsolutePath()));
		
		// Clears any status and progress left over from an earlier run.
		progressPanel_.setStatus("", 0);
		this.srcRecords_ = srcRecords;
		// Copies are used so that a new run starts from the unconverted records, not from ones a
		// previous run has updated.
		copySourceRecords();	// 古いレコードは破棄し、元のレコードの複製で置き換える。
		checkPageComplete();
	}
	
	// private メソッド
	
	private Composite createProgressFrame(Composite composite) {
		Composite panel = new Composite(composite, SWT.NULL);
		panel.setLayout(SwtFactory.createThinInnerGrid(2, false));
		
		progressPanel_.createContents(panel)
				.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		{
			btStart_ = new Button(panel, SWT.PUSH);
			btStart_.setLayoutData(new GridData(
					SWT.LEFT, SWT.BOTTOM, false, false));
			btStart_.setEnabled(false);
			
			btStart_.setText(CLB_CONVERT.get());
			btStart_.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					startUpdate();
				}
			});
		}
		
		return panel;
	}
	
	/**
	 * Disables the start button first and sets running_, so folder changes during the run leave
	 * the table and the button alone.
	 */
	private void startUpdate() {
		btStart_.setEnabled(false);
		running_ = true;
		
		EnumSet<TaskConfig> configs = EnumSet.noneOf(TaskConfig.class);
		for (TaskConfig config : EnumSet.allOf(TaskConfig.class)) {
			// The options are read from the current button states, which updateSetting has already
			// put into canonical form.
			if (configButtonMap_.get(config).getSelection()) configs.add(config);
		}
		
		// The runner gets the table's copies, so whatever it changes through the record setters
		// shows up in the table on the next table_.update and never reaches srcRecords_.
		TaskRunner taskRunner = new TaskRunner(
				srcRoot_, folderPanel_.getFolder(), table_.getRecords(),
				configs, new TaskListenerImpl());
		// The conversion runs off the UI thread; listener callbacks therefore arrive on the
		// runner's thread.
		new Thread(taskRunner).start();
	}
	
	/**
	 * Each record is copied with its problem-type set cloned and its file snapshot shared, then
	 * the table is cleared, refilled and its columns resized to fit.
	 */
	private void copySourceRecords() {
		List<RootGameTreeRecord> list
				= new ArrayList<RootGameTreeRecord>(srcRecords_.size());
		
		for (RootGameTreeRecord record : srcRecords_) {
			list.add(new RootGameTreeRecord(record));
		}
		
		table_.clear();
		table_.addAll(list);
		table_.packColumns();
		table_.extendColumns();
	}
	
	/**
	 * Reads every button, lets TaskConfig canonicalize the selection and decide which options stay
	 * enabled, then writes both back to the buttons. If the selection was already canonical it
	 * goes on to checkPageComplete; if canonicalizing changed it, nothing is rechecked, and a
	 * message appears only when the user has just ticked REMOVE_OTHER_TYPES.
	 */
	private void updateSetting(TaskConfig clicked, boolean doClicked) {
		EnumSet<TaskConfig> configs = EnumSet.noneOf(TaskConfig.class);
		for (TaskConfig config : EnumSet.allOf(TaskConfig.class)) {
			if (configButtonMap_.get(config).getSelection()) configs.add(config);
		}
		EnumSet<TaskConfig> canonical = TaskConfig.canonicalize(configs);
		
		
		EnumSet<TaskConfig> enables = TaskConfig.enableSet(canonical);
		
		for (TaskConfig config : EnumSet.allOf(TaskConfig.class)) {
			Button bt = configButtonMap_.get(config);
			bt.setSelection(canonical.contains(config));
			bt.setEnabled(enables.contains(config));
		}
		
		if (canonical.equals(configs)) {
			checkPageComplete();
			return;
		}
		
		
		// 設定の正規化で選択が変わった場合は通知する
		if (doClicked && TaskConfig.REMOVE_OTHER_TYPES.equals(clicked)) {
			setMessage(MSG_CANT_APPEND_TYPES_BY_CONFIG.get(), IMessageProvider.INFORMATION);
		}
	}
	
	/**
	 * Checks run in order: no folder, then not a normal directory, then nesting with the source
	 * root; the first failure turns the start button off and returns.
	 */
	private void checkPageComplete() {
		Yukinoshita.context(null).setAttribute(
				DES_FOLDER, folderPanel_.getStartFolder());
		
		File folder = folderPanel_.getFolder();
		if (folder == null) {
			setMessage(MSG_SPECIFY_DES_FOLDER.get());
			setErrorMessage(null);
			btStart_.setEnabled(false);
			setPageComplete(false);
			return;
		}
		else if (!Ios.isNormalDirectory(folder)) {
			setErrorMessage(MSG_SPECIFY_NORMAL_FOLDER.get());
			btStart_.setEnabled(false);
			setPageComplete(false);
			return;
		}
		else if (Ios.isChild(srcRoot_, folder) || Ios.isChild(folder, srcRoot_)) {
			setErrorMessage(MSG_SPECIFY_ANOTHER_HIERARCHY.get());
			btStart_.setEnabled(false);
			setPageComplete(false);
			return;
		}
		else if (!running_ && !btStart_.getEnabled()) {
			copySourceRecords();
			setMessage(MSG_START_CONVERTING.get());
			setErrorMessage(null);
			btStart_.setEnabled(true);
			// Stays incomplete here; only finished marks the page complete.
			setPageComplete(false);
		}
	}
	
	
	// 内部クラス
    
    private class LabelProvider implements UTableProvider<RootGameTreeRecord> {
		// public メソッド
		
		public int getColumnSize() { return 4; }
		
		/**
		 * The fourth column, the tree number, cannot be sorted, which matches compareTo returning
		 * 0 for index 3.
		 */
		public boolean[] getSotableColums() { return new boolean[] { true, true, true, false }; }
		
		public int compareTo(RootGameTreeRecord r1, RootGameTreeRecord r2, int index) {
			switch (index) {
			case 0:		// 翻訳状況
				return r1.getStatus().compareTo(r2.getStatus());
			case 1:		// 分岐の情報
				{
					EnumSet<ProblemType> thisTypes = r1.getProblemTypes();
					EnumSet<ProblemType> thatTypes = r2.getProblemTypes();
					int thisSize = thisTypes.size();
					int thatSize = thatTypes.size();
					// Sets of different size are ordered by count: {A} against {A, B} gives 1 - 2
					// = -1.
					if ((thisSize != 0 || thatSize != 0) && thisSize != thatSize) {
						return thisSize - thatSize;
					}
					
					Iterator<ProblemType> i1 = thisTypes.iterator();
					Iterator<ProblemType> i2 = thatTypes.iterator();
					while (i1.hasNext()) {
						// i2.next() cannot run out here, because the two sets have the same size
						// at this point; elements come in enum declaration order.
						int t = i1.next().compareTo(i2.next());
						if (t != 0) return t;
					}
					
					return 0;
				}
			case 2:		// (変換元) ファイル名
				{
					FileSnapshot fs1 = r1.getFileSnapshot();
					FileSnapshot fs2 = r2.getFileSnapshot();
					return fs1.file().compareTo(fs2.file());
				}
			case 3:		// 棋譜の番号
			default:
				return 0;
			}
		}
		
		public void setup(TableColumn[] columns) {
			columns[0].setText(LB_TABLE_STATUS.get());
			columns[0].setMoveable(true);
			
			columns[1].setText(LB_TABLE_TYPE.get());
			columns[1].setMoveable(true);
			
			columns[2].setText(LB_TABLE_FILE_NAME.get());
			columns[2].setMoveable(true);
			
			columns[3].setText(LB_TABLE_INDEX.get());
			columns[3].setMoveable(true);
		}
		
		public void set(TableItem item, RootGameTreeRecord record) {
			item.setText(0, String.valueOf(record.getStatus()));
			item.setText(1, record.getProblemTypes().toString());
			item.setText(2, Ios.calcRelativePath(
					srcRoot_.getAbsolutePath(),
					record.getFileSnapshot().file().getAbsolutePath()));
			// Shown one-based: rgtIndex 0 appears as 1.
			item.setText(3, String.valueOf(record.getRgtIndex() + 1));
		}
		
	}
    
    
	
	/**
	 * Receives runner callbacks on the runner's thread; table refreshes and page state changes go
	 * through syncExec, which blocks the runner until the UI thread has done them.
	 */
	private class TaskListenerImpl implements SimpleTaskListener {
		// public メソッド (TaskListener)
		
		public void setStatus(String status, int progress) {
			// The progress panel is updated on the calling thread, before the syncExec call.
			progressPanel_.setStatus(status, progress);
			
            Display display = getControl().getDisplay();
            display.syncExec(new Runnable() {
                public void run() {
                	table_.update();
                }
            });
		}
		
		/**
		 * Logs the failure, then on the UI thread clears running_ and shows an error; the start
		 * button stays off and the page stays incomplete until a folder change reruns
		 * checkPageComplete.
		 */
		public void abort(Exception e) {
			log_s_.log(LogLevel.ERROR, e, "Error occurred in TaskRunner.");
			
            Display display = getControl().getDisplay();
            display.syncExec(new Runnable() {
                public void run() {
					running_ = false;
					setMessage(MSG_ABORT_WIZARD.get(), IMessageProvider.ERROR);
                	table_.update();
                }
            });
		}
		
		public void finished() {
            Display display = getControl().getDisplay();
            display.syncExec(new Runnable() {
                public void run() {
					running_ = false;
					setMessage(MSG_FINISH_WIZARD.get(), IMessageProvider.INFORMATION);
					// Only place the page becomes complete, which lets the wizard finish.
					setPageComplete(true);
                	table_.update();
                }
            });
		}
		
	}

}
