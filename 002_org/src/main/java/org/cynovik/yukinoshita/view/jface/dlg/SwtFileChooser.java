/*
 * Adapts an SWT FileDialog to IgoFileChooser. The style given to the constructor selects single
 * open, multiple open or save mode. The static lastFolder_s_ is shared by all instances. Each new
 * chooser starts in the folder left by the last chooseFile, which updates it whether the dialog
 * was confirmed or cancelled. The setters prepare the dialog before chooseFile, and the getters
 * read its state afterwards.
 */
package org.cynovik.yukinoshita.view.jface.dlg;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;

/**
 * A FileDialog implementation of IgoFileChooser
 */
class SwtFileChooser implements IgoFileChooser {
	private static final Log log_s_ = LogFactory.getLog(SwtFileChooser.class);

	/**
	 * last folder
	 */
	private static File lastFolder_s_ = Ios.getCurrentDirectory();

	/**
	 * Dialog style<p>
	 */
	private final Style style_;

	/**
	 * file dialog object
	 */
	private final FileDialog fileDialog_;

	/**
	 * Creates a file dialog<p>
	 * @param parent parent shell
	 * @param style kind of style
	 */
	SwtFileChooser(Shell parent, Style style) {
		ArgumentChecker.throwIfNull(parent, style);
		style_ = style;

		// If assertions are off and the style is unexpected, the mode stays 0 and the dialog gets
		// only SWT.APPLICATION_MODAL.
		int modeValue = 0;
		switch (style) {
		case OPEN_FILE:
			modeValue = SWT.OPEN;
			break;
		case OPEN_FILES:
			modeValue = SWT.OPEN | SWT.MULTI;
			break;
		case SAVE_FILE:
			modeValue = SWT.SAVE;
			break;
		default:
			assert false : "Unknown type :" + style;
			break;
		}
		fileDialog_ = new FileDialog(parent, modeValue | SWT.APPLICATION_MODAL);
		fileDialog_.setFilterPath(lastFolder_s_.getAbsolutePath());
	}

	/* (non-Javadoc)
	 * @see org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser#chooseFile()
	 */
	public boolean chooseFile() {
		// FileDialog.open returns null on cancel. The folder is remembered in either case.
		final boolean retval = (fileDialog_.open() != null);
		lastFolder_s_ = getFolder();
		return retval;
	}

	/* (non-Javadoc)
	 * @see org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser#getFolder()
	 */
	public File getFolder() {
		// walk up to the nearest existing directory
		File folder = new File(fileDialog_.getFilterPath());
		// The filter path may name a folder that no longer exists, so the loop climbs to the
		// nearest existing parent. For example, /a/b/gone becomes /a/b if that folder exists. If
		// no ancestor is a directory, the current directory is used.
		while ((folder != null) && !folder.isDirectory()) {
			folder = folder.getParentFile();
		}
		if (folder == null) {
			return Ios.getCurrentDirectory();
		}
		return folder;
	}

	/* (non-Javadoc)
	 * @see org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser#getFile()
	 */
	public File getFile() {
		final String name = fileDialog_.getFileName();
		// An empty name gives null, not a File that names the folder itself.
		if (name.length() == 0) {
			return null;
		}
		return new File(fileDialog_.getFilterPath(), name);
	}

	/* (non-Javadoc)
	 * @see org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser#getFiles()
	 */
	public File[] getFiles() {
		final String[] names = fileDialog_.getFileNames();
		final List<File> list = new ArrayList<File>(names.length);
		// Each selected name is joined to the same filter path.
		for (String name : names) {
			list.add(new File(fileDialog_.getFilterPath(), name));
		}
		return list.toArray(new File[list.size()]);
	}

	/* (non-Javadoc)
	 * @see org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser#setFile(java.io.File)
	 */
	public void setFile(File file) {
		ArgumentChecker.throwIfNull(file);
		fileDialog_.setFileName(file.getName());
	}

	/* (non-Javadoc)
	 * @see org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser#setFileName(java.lang.String)
	 */
	public void setFileName(String fileName) {
		ArgumentChecker.throwIfNull(fileName);
		fileDialog_.setFileName(fileName);
	}

	/* (non-Javadoc)
	 * @see org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser#setFolder(java.io.File)
	 */
	public void setFolder(File folder) {
		ArgumentChecker.throwIfNull(folder);
		// A folder that fails the check is logged at INFO and ignored, and the previous filter
		// path stays in place.
		if (!Ios.isNormalDirectory(folder)) {
			log_s_.log(LogLevel.INFO, "Invalid directory is assigned(ignore this): {0}", folder);
			return;
		}
		fileDialog_.setFilterPath(folder.getAbsolutePath());
	}

	/* (non-Javadoc)
	 * @see org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser#setFilter(NamedFileFilter[])
	 */
	public void setFilter(NamedFileFilter[] filters) {
		// The cast passes the array as one argument, so the null check applies to the array itself
		// instead of treating it as the varargs list.
		ArgumentChecker.throwIfNull((Object) filters);
		final String[] names = new String[filters.length];
		final String[] exts = new String[filters.length];

		for (int i = 0; i < filters.length; i++) {
			names[i] = filters[i].displayName();
			final String[] wildcards = filters[i].getWildcards();
			final StringBuilder extStrings = new StringBuilder();
			// Joins the wildcards with ";". For example, {"*.sgf", "*.ugf"} becomes
			// "*.sgf;*.ugf". A filter without wildcards gives an empty string.
			for (String wildcard : wildcards) {
				extStrings.append(wildcard).append(";");
			}
			// Removes the ';' left after the last wildcard. The check skips the removal when
			// nothing was appended.
			if (wildcards.length != 0) {
				extStrings.delete(extStrings.length() - 1, extStrings.length());
			}
			exts[i] = extStrings.toString();
		}
		// The names and extensions are parallel arrays. Entry i of each describes the same filter.
		fileDialog_.setFilterNames(names);
		fileDialog_.setFilterExtensions(exts);
	}

	/* (non-Javadoc)
	 * @see org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser#getParent()
	 */
	public Shell getParent() {
		return fileDialog_.getParent();
	}

	/* (non-Javadoc)
	 * @see org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser#getStyle()
	 */
	public Style getStyle() {
		return style_;
	}

	/* (non-Javadoc)
	 * @see org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser#getText()
	 */
	public String getText() {
		return fileDialog_.getText();
	}

	/* (non-Javadoc)
	 * @see org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser#setText(java.lang.String)
	 */
	public void setText(String title) {
		fileDialog_.setText(title);
	}
}
