/*
 * A context value with a File default, also kept in its own field so that defaultFile returns it
 * without a cast.
 */
package org.cynovik.yukinoshita.context;

import java.io.File;

public class FileContextValue extends ContextValue
{
	private final File defaultFile_;

	public FileContextValue(Class<?> parentClass, String id, File defaultValue)
	{
		super(parentClass, id, defaultValue);
		defaultFile_ = defaultValue;
	}

	public File defaultFile()
	{
		return defaultFile_;
	}
}
