/*
 * Labels File elements in JFace viewers by their name, with a folder icon for directories and, for
 * other files, the icon of the program the platform associates with the extension. Extension icons
 * are cached in ImageResource under this class, so the Program lookup runs only on a cache miss.
 * Non-File elements, and files with no program or no image, fall back to the base LabelProvider.
 */
package org.cynovik.jface;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;

public class FileNameLabelProvider extends LabelProvider {
	public FileNameLabelProvider() {
	}

	@Override
	public Image getImage(final Object element) {
		if (element instanceof File) {
			final File file = (File) element;
			if (file.isDirectory()) {
				return IMG_FOLDER.get();
			}

			final String extension = FilenameUtils.getExtension(file.getPath());
			// Cache an image by a file extension
			Image result = ImageResource.get(FileNameLabelProvider.class, extension);
			if (result != null) {
				return result;
			}

			final Program program = Program.findProgram(extension);
			if (program != null) {
				final ImageData data = program.getImageData();
				if (data != null) {
					// The image is stored and then read back, so callers always get the cached
					// instance held by ImageResource.
					ImageResource.put(FileNameLabelProvider.class, extension, data);
					return ImageResource.get(FileNameLabelProvider.class, extension);
				}
			}
		}
		return super.getImage(element);
	}

	@Override
	public String getText(final Object element) {
		if (element instanceof File) {
			return ((File) element).getName();
		}
		return super.getText(element);
	}

	private static final ImageResource IMG_FOLDER = new ImageResource(FileNameLabelProvider.class, "folder.png");
}
