/*
 * A context value keyed by a Provider interface class with an empty id. On construction, it
 * registers itself in the current context unless that context already holds a Provider under its
 * id. defaultProvider returns the default given to the constructor.
 */
package org.cynovik.yukinoshita.context;

import org.cynovik.util.Provider;
import org.cynovik.yukinoshita.Yukinoshita;

public class ProviderContextValue<T extends Provider> extends ContextValue
{
	private final T defaultValue_;

	public ProviderContextValue(Class<T> interfaceClass, T defaultValue)
	{
		super(interfaceClass, "", defaultValue);

		defaultValue_ = defaultValue;

		// 登録済みの属性が Provider でない場合は置き替える。
		CurrentContext ctx = Yukinoshita.context(null);
		Object attributed = ctx.getAttribute(id());
		if (!Provider.class.isAssignableFrom(attributed.getClass())) {
			ctx.setAttribute(this);
		}
	}

	public T defaultProvider()
	{
		return defaultValue_;
	}
}
