/*
 * A WidgetContainer that builds a three-column row: a label, a single-line path text and a button
 * that opens a DirectoryDialog. setLabelText must come before createContents, because the label
 * text is read only while the row is built; the dialog title, message and start folder are read
 * each time the button is pressed. A chosen path updates folder_, the text field and startFolder_,
 * so the next dialog opens there. Typing in the text field does not change getFolder; only the
 * dialog sets it.
 */
package org.cynovik.swt;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * ラベル、フォルダのパスを表示するテキスト、フォルダ選択ダイアログを開くボタンからなるパネルです。
 * フォルダはダイアログで選ばれるまで<code>null</code>です。
 */
public class FolderPanel implements WidgetContainer {

	private String labelText_ = "";

	private String dialogTitle_ = "";

	private String dialogMessage_ = "";

	/** ダイアログを開く位置。選ばれたフォルダで更新されます。 */
	private File startFolder_ = null;

	private File folder_ = null;

	private Composite frame_ = null;

	private Text text_ = null;

	public void setLabelText(final String labelText) {
		labelText_ = labelText;
	}

	/**
	 * フォルダ選択ダイアログの設定です。
	 * 
	 * @param startFolder
	 *            ダイアログを開く位置。<code>null</code>も可。
	 */
	public void setup(final String dialogTitle, final String dialogMessage, final File startFolder) {
		dialogTitle_ = dialogTitle;
		dialogMessage_ = dialogMessage;
		startFolder_ = startFolder;
	}

	public Control createContents(final Composite parent) {
		frame_ = new Composite(parent, SWT.NONE);
		final GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		frame_.setLayout(layout);

		final Label label = new Label(frame_, SWT.LEFT);
		label.setText(labelText_);

		text_ = new Text(frame_, SWT.SINGLE | SWT.BORDER);
		text_.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		final Button button = new Button(frame_, SWT.PUSH);
		button.setText("...");
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The dialog's parent is the frame's shell, so this works only after
				// createContents has run.
				final DirectoryDialog dialog = new DirectoryDialog(frame_.getShell());
				dialog.setText(dialogTitle_);
				dialog.setMessage(dialogMessage_);
				if (startFolder_ != null) {
					dialog.setFilterPath(startFolder_.getAbsolutePath());
				}
				final String path = dialog.open();
				// Null means the dialog was cancelled, which leaves the folder, the start folder
				// and the text as they were.
				if (path != null) {
					folder_ = new File(path);
					startFolder_ = folder_;
					text_.setText(path);
				}
			}
		});
		return frame_;
	}

	public Control getControl() {
		return frame_;
	}

	public void close() {
	}

	public Text getText() {
		return text_;
	}

	/**
	 * @return 選ばれたフォルダ。まだ選ばれていなければ<code>null</code>
	 */
	public File getFolder() {
		return folder_;
	}

	public File getStartFolder() {
		return startFolder_;
	}
}
