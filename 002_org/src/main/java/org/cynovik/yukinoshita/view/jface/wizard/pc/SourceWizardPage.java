/*
 * Choosing a folder in the read-only FolderPanel changes its text, and the modify listener then
 * calls setSourceRoot. That method clears the table, scans the folder tree under a busy cursor,
 * and loads one record per game tree. Clicking a check box writes the state back to its record,
 * and every change ends in checkPageComplete, which sets the message and page completion from
 * srcRoot_ and the number of checked records. The constructor marks the page incomplete, so Next
 * stays disabled until a folder holds at least one checked record. The next page reads
 * getSourceRoot and getRecords.
 */
package org.cynovik.yukinoshita.view.jface.wizard.pc;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOCase;
import org.apache.commons.io.filefilter.SuffixFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.cynovik.io.Ios;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.Sgfs;
import org.cynovik.swt.FolderPanel;
import org.cynovik.swt.UTable;
import org.cynovik.swt.UTableProvider;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;

/**
 * This is the first wizard page. The user chooses the source folder; every SGF file below it is
 * read, and each game tree becomes one record with a check box. Trees of a known problem type are
 * checked at first. The checked records go to the conversion page.
 */
public class SourceWizardPage extends WizardPage {
	
	// private static final クラス定数
	
	private static final Message LB_SRC_FOLDER = new Message(SourceWizardPage.class, "lbSrcFolder");
	private static final Message NT_DLG_SPECIFY_FOLDER
			= new Message(SourceWizardPage.class, "ntDlgSpecifyFolder");
	private static final Message MSG_DLG_SPECIFY_FOLDER
			= new Message(SourceWizardPage.class, "msgDlgSpecifyFolder");
	private static final Message MSG_SPECIFY_SRC_FOLDER
			= new Message(SourceWizardPage.class, "msgSpecifySrcFolder");
	private static final Message MSG_SPECIFY_NORMAL_FOLDER
			= new Message(SourceWizardPage.class, "msgSpecifyNormalFolder");
	private static final Message MSG_CHECK_RECORDS
			= new Message(SourceWizardPage.class, "msgCheckRecords");
	private static final Message MSG_NEXT_PAGE = new Message(SourceWizardPage.class, "msgNextPage");
	
	private static final Message LB_TABLE_TYPE      = new Message(SourceWizardPage.class, "lbTableType");
	private static final Message LB_TABLE_FILE_NAME = new Message(SourceWizardPage.class, "lbTableFileName");
	private static final Message LB_TABLE_INDEX     = new Message(SourceWizardPage.class, "lbTableIndex");
	
	
	// private フィールド
	
	/** 読み込んだ変換元のフォルダ (未選択なら null) */
	private File srcRoot_;
	/**
	 * Built in the constructor, but its widgets exist only after createControl.
	 */
	private final FolderPanel folderPanel_;
	private final UTable<RootGameTreeRecord> table_;
	
	
	// コンストラクタ
	
	public SourceWizardPage() {
		super("sourceWizardPage");
		
		srcRoot_     = null;
		folderPanel_ = new FolderPanel();
		folderPanel_.setLabelText(LB_SRC_FOLDER.get());
		// The folder chooser starts in the process's current directory.
		folderPanel_.setup(NT_DLG_SPECIFY_FOLDER.get(), MSG_DLG_SPECIFY_FOLDER.get(), Ios.getCurrentDirectory());
		// SWT.CHECK gives each row a check box; FULL_SELECTION highlights the whole row.
		table_       = new UTable<RootGameTreeRecord>(new LabelProvider(), SWT.CHECK | SWT.FULL_SELECTION);
		
		setPageComplete(false);
	}
	
	// public メソッド (ページの作成)
	
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setLayout(SwtFactory.createThinInnerGrid(1, false));
		
		// 変換元のフォルダ
		folderPanel_.createContents(composite)
				.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// The user cannot type a path, so the listener below fires only when the panel itself sets
		// the text.
		folderPanel_.getText().setEditable(false);
		folderPanel_.getText().addModifyListener(new ModifyListener() {
			// Every change of the text rescans the whole folder tree.
			public void modifyText(ModifyEvent e) { setSourceRoot(folderPanel_.getFolder()); }
		});
		
		// テーブル
		Table table = table_.createContents(composite);
		table.setLinesVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		table.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				// Selection events also arrive for plain row clicks; only check-box toggles are
				// handled.
				if (e.detail != SWT.CHECK) return;
				TableItem item = (TableItem)e.item;
				// The row index is used as an index into the record list, which holds because no
				// column is sortable and rows stay in record order.
				table_.getRecords().get(table_.getControl().indexOf(item)).setChecked(item.getChecked());
				checkPageComplete();
			}
		});
		
		setControl(composite);
		setMessage(MSG_SPECIFY_SRC_FOLDER.get());
	}
	
	// その他の public メソッド
	
	/**
	 * @return 変換元のフォルダ (未選択なら null)
	 */
	public File getSourceRoot() {
		return srcRoot_;
	}
	
	/**
	 * @return チェックされたレコード
	 */
	public List<RootGameTreeRecord> getRecords() {
		// A new list is built on each call, keeping only the checked records in table order.
		List<RootGameTreeRecord> list = new ArrayList<RootGameTreeRecord>();
		for (RootGameTreeRecord record : table_.getRecords()) {
			if (record.isChecked()) list.add(record);
		}
		return list;
	}
	
	// package メソッド
	
	/**
	 * Reads every SGF file below the folder into the table, one record per game tree. A file that
	 * cannot be read is left out.
	 */
	void setSourceRoot(final File folder) {
		// Clearing first means an invalid folder leaves an empty table and a null root, and so an
		// incomplete page.
		table_.clear();
		srcRoot_ = null;
		if (folder == null || !Ios.isNormalDirectory(folder)) {
			checkPageComplete();
			return;
		}
		
		final List<RootGameTreeRecord> records = new ArrayList<RootGameTreeRecord>();
		BusyIndicator.showWhile(getShell().getDisplay(), new Runnable() {
			public void run() {
				// Files ending in the SGF extension, in any letter case, are collected from the
				// folder and from every subdirectory.
				List<File> files = new ArrayList<File>(FileUtils.listFiles(folder,
						new SuffixFileFilter(Ios.EXTENSION_SEPARATOR + Sgfs.EXTENSION, IOCase.INSENSITIVE), TrueFileFilter.INSTANCE));
				// Sorting by path gives a stable order from one scan to the next.
				Collections.sort(files);
				for (File file : files) {
					Collection collection = FileManager.instance().openNoDialog(file, false);
					if (collection == null) continue;
					for (int i = 0; i < collection.size(); i++) {
						// records.size() serves as a running number across all files, and i is the
						// tree's position within its own file.
						RootGameTreeRecord record = new RootGameTreeRecord(records.size(), collection, i);
						// A tree starts checked only when it has at least one problem type.
						record.setChecked(!record.getProblemTypes().isEmpty());
						records.add(record);
					}
				}
			}
		});
		// srcRoot_ must be set before addAll, because the label provider builds each row's
		// relative path from it.
		srcRoot_ = folder;
		table_.addAll(records);
		// Columns are first packed to their content, then extended.
		table_.packColumns();
		table_.extendColumns();
		checkPageComplete();
	}
	
	// private メソッド
	
	private void checkPageComplete() {
		if (srcRoot_ == null) {
			// An error appears only when a folder was chosen but is not a normal directory; with
			// no folder there is just the prompt.
			setErrorMessage(folderPanel_.getFolder() == null ? null : MSG_SPECIFY_NORMAL_FOLDER.get());
			setMessage(MSG_SPECIFY_SRC_FOLDER.get());
			setPageComplete(false);
		}
		else if (getRecords().isEmpty()) {
			// The folder is valid, but nothing is checked yet.
			setErrorMessage(null);
			setMessage(MSG_CHECK_RECORDS.get());
			setPageComplete(false);
		}
		else {
			setErrorMessage(null);
			setMessage(MSG_NEXT_PAGE.get());
			setPageComplete(true);
		}
	}
	
	
	// 内部クラス
	
	private class LabelProvider implements UTableProvider<RootGameTreeRecord> {
		
		public int getColumnSize() { return 3; }
		
		/**
		 * No column is sortable, which keeps table rows in the same order as the record list that
		 * the check handler indexes.
		 */
		public boolean[] getSotableColums() { return new boolean[] { false, false, false }; }
		
		public int compareTo(RootGameTreeRecord r1, RootGameTreeRecord r2, int index) {
			// Every pair compares equal; since no column is sortable, this is never needed to
			// order rows.
			return 0;
		}
		
		public void setup(TableColumn[] columns) {
			columns[0].setText(LB_TABLE_TYPE.get());
			columns[1].setText(LB_TABLE_FILE_NAME.get());
			columns[2].setText(LB_TABLE_INDEX.get());
		}
		
		public void set(TableItem item, RootGameTreeRecord record) {
			item.setChecked(record.isChecked());
			item.setText(0, record.getProblemTypes().toString());
			// The file is shown relative to the source root, so a file in a subfolder shows that
			// subfolder in its path.
			item.setText(1, Ios.calcRelativePath(
					srcRoot_.getAbsolutePath(),
					record.getFileSnapshot().file().getAbsolutePath()));
			// The tree index is shown from 1, so the first tree in a file appears as 1.
			item.setText(2, String.valueOf(record.getRgtIndex() + 1));
		}
	}
}
