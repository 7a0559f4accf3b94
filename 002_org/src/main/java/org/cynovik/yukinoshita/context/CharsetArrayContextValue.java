/*
 * A context value whose default is a Charset array; defaultCharsets wraps the array returned by
 * defaultValue as a fixed-size list backed by that array.
 */
package org.cynovik.yukinoshita.context;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

public class CharsetArrayContextValue extends ContextValue
{
	public CharsetArrayContextValue(Class<?> parentClass, String id, Charset[] charsets) {
		super(parentClass, id, charsets);
	}

	public List<Charset> defaultCharsets() 
	{
		return Arrays.asList((Charset[])defaultValue()); 
	}
}
