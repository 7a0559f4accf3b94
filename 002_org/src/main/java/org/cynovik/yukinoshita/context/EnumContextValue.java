/*
 * A context value with an enum default, which defaultEnum returns. On construction, it checks the
 * current context's attribute under its id and registers itself in that place unless the attribute
 * is already an enum.
 */
package org.cynovik.yukinoshita.context;

import org.cynovik.yukinoshita.Yukinoshita;

public class EnumContextValue<E extends Enum> extends ContextValue
{
	private final E defaultValue_;

	@SuppressWarnings("unchecked")
	public EnumContextValue(Class<?> parentClass, String id, E defaultValue)
	{
		super(parentClass, id, defaultValue);

		defaultValue_ = defaultValue;

		// 登録済みの属性が Enum でない場合は置き替える。
		CurrentContext ctx = Yukinoshita.context(null);
		Object attributed = ctx.getAttribute(id());
		if (!Enum.class.isAssignableFrom(attributed.getClass())) {
			ctx.setAttribute(this);
		}
	}

	public E defaultEnum()
	{
		return defaultValue_;
	}
}
