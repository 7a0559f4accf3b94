/*
 * Per-owner view of the context that hands out provider instances for registered interfaces and
 * reads or writes attributes by raw id or by typed ContextValue. nullContext is one shared
 * NullCurrentContext.
 */
package org.cynovik.yukinoshita.context;

import org.cynovik.util.Provider;

public interface CurrentContext {
	CurrentContext nullContext = new NullCurrentContext();

	String[] clearCurrent();

	<T extends Provider> T getProvider(Class<T> providerClass);

	<T extends Provider> void setProvider(
			Class<T> interface_class, Provider provider);
	void setProvider(Class<?> interfaceClass, Class<?> implClass);

	void setAttribute(String id, Object value);
	<T> void setAttribute(ContextValue<T> cxt_val);
	<T> void setAttribute(ContextValue<T> cxt_val, T value);
	Object getAttribute(String id);

	<T> T getAttribute(ContextValue<T> cxt_val);

	int getInteger(IntContextValue cxt_val);
	void setInteger(String key, int value);
}
