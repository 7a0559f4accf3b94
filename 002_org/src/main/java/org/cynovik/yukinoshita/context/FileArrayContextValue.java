/*
 * A context value with a File array default. defaultFiles returns a fixed-size list over that
 * array, or a new empty list when the stored default is not a File array, as when it is null.
 */
package org.cynovik.yukinoshita.context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileArrayContextValue extends ContextValue
{
	public FileArrayContextValue(Class<?> parentClass, String id, File[] files) {
		super(parentClass, id, files);
	}

	public List<File> defaultFiles() 
	{
		Object value = defaultValue();
		if (value instanceof File[]) {
			return Arrays.asList(((File[])value));
		} else {
			return new ArrayList<File>(0);
		}
	}
}
