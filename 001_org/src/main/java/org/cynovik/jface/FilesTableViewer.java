/*
 * Shows one folder's contents in a single-column SWT table through JFace, with directories before
 * files, and reports selections and double-clicks to FileFolderListener objects. The folder, the
 * file filter and the listeners may be set before or after createContents; the setters update the
 * viewer only once createContents has built it. Filtering and sorting read fileFilter_ at refresh
 * time through inner classes. Double-clicking a directory calls folderChanged, while
 * double-clicking a file calls filesDoubleClicked.
 */
package org.cynovik.jface;

import java.io.File;
import java.io.FileFilter;
import java.text.Collator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.io.filefilter.TrueFileFilter;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.cynovik.io.Ios;
import org.cynovik.ml.MessageResource;
import org.cynovik.swt.WidgetContainer;
import org.cynovik.util.ArgumentChecker;

/**
 * TableViewer for listing files and folders.
 */
public class FilesTableViewer implements WidgetContainer {
	/**
	 * Defaults to a bordered, single-selection table with full-row selection.
	 */
	public FilesTableViewer() {
		this(SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
	}

	/**
	 * The table is not built here: tableViewer_ stays null until createContents, the folder starts
	 * as the current working directory, and the filter accepts every file.
	 */
	public FilesTableViewer(final int tvFlag) {
		tvFlag_ = tvFlag;

		folder_ = Ios.getCurrentDirectory();
		tableViewer_ = null;

		fileFilter_ = TrueFileFilter.INSTANCE;
		listeners_ = new HashSet<>();
	}

	@Override
	public void dispose() {
	}

	/**
	 * Must run before the setters can affect a viewer. It sets the content, label, filter and
	 * sorter providers before setInput, so they are all in place when the first listing is made.
	 */
	@Override
	public Control createContents(final Composite parent) {
		ArgumentChecker.throwIfNull(parent);

		tableViewer_ = new TableViewer(parent, tvFlag_);
		Table table = tableViewer_.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		TableColumn tc0 = new TableColumn(table, SWT.NONE);
		tc0.setText(LB_FILENAME.get());
		tc0.setWidth(200);

		tableViewer_.setContentProvider(new FileListContentProvider());
		tableViewer_.setLabelProvider(new FileAnnotationLabelProvider());
		tableViewer_.addFilter(new ViewerFilterImpl());
		tableViewer_.setSorter(new ViewerSorterImpl());
		tableViewer_.setInput(folder_);

		final TableViewersListener tableViewersListener = new TableViewersListener();
		tableViewer_.addPostSelectionChangedListener(tableViewersListener);
		tableViewer_.addDoubleClickListener(tableViewersListener);

		return tableViewer_.getControl();
	}

	public File getFolder() {
		return folder_;
	}

	/**
	 * Throws for both missing paths and non-directories, because File.isDirectory is false in
	 * either case.
	 */
	public void setFolder(final File folder) {
		ArgumentChecker.throwIfNull(folder);
		if (!folder.isDirectory()) {
			throw new IllegalArgumentException("Parameter 'folder' must be a directory: " + folder.getPath());
		}

		folder_ = folder;
		if (tableViewer_ != null) {
			tableViewer_.setInput(folder_);
		}
	}

	/**
	 * refresh reapplies ViewerFilterImpl, which reads fileFilter_, so the new filter takes effect
	 * without changing the input.
	 */
	public void setFileFilter(final FileFilter fileFilter) {
		ArgumentChecker.throwIfNull(fileFilter);
		fileFilter_ = fileFilter;
		if (tableViewer_ != null) {
			tableViewer_.refresh();
		}
	}

	public void addListener(final FileFolderListener listener) {
		if (listener == null) {
			return;
		}
		listeners_.add(listener);
	}

	public void removeListener(final FileFolderListener listener) {
		listeners_.remove(listener);
	}

	private File folder_;
	private final int tvFlag_;
	private TableViewer tableViewer_;

	private FileFilter fileFilter_;

	/**
	 * Because this is a HashSet, adding the same listener twice registers it once, and the order
	 * of notification is not fixed.
	 */
	private final Set<FileFolderListener> listeners_;

	private class ViewerFilterImpl extends ViewerFilter {
		public ViewerFilterImpl() {
		}

		@Override
		public boolean select(final Viewer viewer, final Object parentElement, final Object element) {
			if (element instanceof File) {
				final File file = (File) element;
				// Directories pass whatever fileFilter_ says, so subfolders stay visible for
				// navigation; elements that are not Files are hidden.
				return file.isDirectory() || fileFilter_.accept(file);
			}
			return false;
		}
	}

	private class ViewerSorterImpl extends ViewerSorter {
		public ViewerSorterImpl() {
		}

		public ViewerSorterImpl(final Collator collator) {
			super(collator);
		}

		/**
		 * Category 0 for directories and 1 for files makes the sorter place every folder before
		 * any file, then order by label within each group.
		 */
		@Override
		public int category(final Object element) {
			if (element instanceof File) {
				return ((File) element).isDirectory() ? 0 : 1;
			}
			return super.category(element);
		}
	}

	private class TableViewersListener implements ISelectionChangedListener, IDoubleClickListener {
		public TableViewersListener() {
		}

		@Override
		public void selectionChanged(final SelectionChangedEvent event) {
			// The null check keeps listeners from receiving null; an empty selection reaches them
			// as a zero-length array.
			Object[] selection = ((IStructuredSelection) event.getSelection()).toArray();
			if (selection == null) {
				selection = new Object[0];
			}

			final File[] files = new File[selection.length];
			System.arraycopy(selection, 0, files, 0, files.length);

			for (final Iterator<FileFolderListener> l = listeners_.iterator(); l.hasNext(); ) {
				l.next().filesFocused(files);
			}
		}

		@Override
		public void doubleClick(final DoubleClickEvent event) {
			// Only the first selected element is handled.
			File file = (File) ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (file.isDirectory()) {
				for (final Iterator<FileFolderListener> l = listeners_.iterator(); l.hasNext(); ) {
					l.next().folderChanged(file);
				}
				// folder_ is assigned after the listeners run, so a listener that calls getFolder
				// during folderChanged still sees the previous folder.
				folder_ = file;
			} else {
				for (final Iterator<FileFolderListener> l = listeners_.iterator(); l.hasNext(); ) {
					l.next().filesDoubleClicked(file);
				}
			}
		}
	}

	private static final MessageResource LB_FILENAME = new MessageResource(FilesTableViewer.class, "lbFilename");
}
