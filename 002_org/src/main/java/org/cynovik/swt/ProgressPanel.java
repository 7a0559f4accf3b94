/*
 * A WidgetContainer with a status label above a smooth progress bar fixed to the range 0 to 100.
 * Once createContents has run, setStatus may be called from any thread.
 */
package org.cynovik.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * 処理の状況を表す文字列と進捗バー(0～100%)のパネルです。
 */
public class ProgressPanel implements WidgetContainer {

	private Composite frame_ = null;

	private Label status_ = null;

	private ProgressBar bar_ = null;

	public Control createContents(final Composite parent) {
		frame_ = new Composite(parent, SWT.NONE);
		frame_.setLayout(new GridLayout(1, false));

		status_ = new Label(frame_, SWT.LEFT);
		status_.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		bar_ = new ProgressBar(frame_, SWT.HORIZONTAL | SWT.SMOOTH);
		bar_.setMinimum(0);
		bar_.setMaximum(100);
		bar_.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return frame_;
	}

	public Control getControl() {
		return frame_;
	}

	public void close() {
	}

	/**
	 * 状況を表示します。UIスレッド以外から呼ばれた場合はUIスレッドで表示します。
	 * 
	 * @param progressPercent
	 *            進捗(0～100)
	 */
	public void setStatus(final String text, final int progressPercent) {
		// Before createContents, or after the panel is disposed, the call is ignored.
		if (frame_ == null || frame_.isDisposed()) {
			return;
		}
		final Runnable update = new Runnable() {
			public void run() {
				// Checked again inside the Runnable, because a queued asyncExec run can happen
				// after the panel is disposed.
				if (frame_.isDisposed()) {
					return;
				}
				status_.setText(text);
				bar_.setSelection(progressPercent);
			}
		};
		// Display.getCurrent is null off the UI thread; in that case the update is queued
		// asynchronously and the caller does not wait for it.
		if (Display.getCurrent() == null) {
			frame_.getDisplay().asyncExec(update);
		} else {
			update.run();
		}
	}
}
