/*
 * Opens a tutorial HTML file, located relative to the working directory, in the platform's default
 * program through SWT's Program.launch.
 */
package org.cynovik.yukinoshita.view.jface.act;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.Message;

public class ShowTutorialAction extends Action {
	private static final Log log_s_ = LogFactory.getLog(ShowTutorialAction.class);
	private static final Message CLB_NAME = new Message(ShowTutorialAction.class, "clbName");
	private final File tutorialFile_;
	private final String tutorialUrl_;

	public ShowTutorialAction() {
		setText(CLB_NAME.get());
		tutorialFile_ = new File("tutorial/tutorial.html");
		// If the file is missing or unreadable, the action is disabled and the absolute path is
		// logged; the URL is still built.
		if (!tutorialFile_.canRead()) {
			setEnabled(false);
			log_s_.log(LogLevel.INFO, "\"{0}\" is not found. Tutorial menu is disabled.", tutorialFile_.getAbsolutePath());
		}

		tutorialUrl_ = "file:///" + tutorialFile_.getAbsolutePath().replace('\\', '/');
	}

	@Override
	public void run() {
		Program.launch(tutorialUrl_);
	}
}
