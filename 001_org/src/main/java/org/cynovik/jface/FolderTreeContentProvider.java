/*
 * Supplies a JFace tree viewer with the subdirectories of File elements, listing them from the
 * file system on every call. The input must be a File or null, and getElements shows the input's
 * subdirectories as the roots. getParent walks upward through getParentFile.
 */
package org.cynovik.jface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class FolderTreeContentProvider implements ITreeContentProvider {
	public FolderTreeContentProvider() {
	}

	@Override
	public Object[] getChildren(final Object parentElement) {
		if (parentElement instanceof File) {
			final File[] files = ((File) parentElement).listFiles();
			// listFiles returns null when the path is not a directory or cannot be read, and that
			// null is passed on unchanged.
			if (files == null) {
				return null;
			}

			final List<File> result = new ArrayList<>(files.length);
			for (final File file : files) {
				if (!file.equals(parentElement) && file.isDirectory()) {
					result.add(file);
				}
			}

			return result.toArray(new File[result.size()]);
		}
		return null;
	}

	@Override
	public Object getParent(final Object element) {
		if (element instanceof File) {
			return ((File) element).getParentFile();
		}
		return null;
	}

	@Override
	public boolean hasChildren(final Object element) {
		if (element instanceof File) {
			// The method stops at the first subdirectory it finds, so the rest of the listing is
			// not checked.
			final File[] files = ((File) element).listFiles();
			if (files == null) {
				return false;
			}
			for (final File file : files) {
				if (!file.equals(element) && file.isDirectory()) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public Object[] getElements(final Object inputElement) {
		return getChildren(inputElement);
	}

	@Override
	public void dispose() {
	}

	@Override
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		if (newInput == null) {
			return;
		}
		// A non-File input throws at once, instead of silently showing an empty tree.
		if (!(newInput instanceof File)) {
			throw new IllegalArgumentException("Bad input: " + newInput);
		}
	}
}
