/*
 * A context value with a boolean default: the default is boxed for the base class, and
 * defaultBoolean unboxes it again.
 */
package org.cynovik.yukinoshita.context;

public final class BooleanContextValue extends ContextValue
{
	public BooleanContextValue(Class<?> parentClass, String id, boolean defaultValue)
	{
		super(parentClass, id, new Boolean(defaultValue));
	}

	public boolean defaultBoolean() { return (Boolean)defaultValue(); }
}
