/*
 * Describes one typed setting: an id formed from the owning class's package and the message key, a
 * localized display name, and a non-null default. Constructing one changes the application's
 * context: it registers itself as a default there. If the root context already holds a value of
 * the wrong type under the same id, that value is reset to the default.
 */
package org.cynovik.yukinoshita.context;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Classes;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.lang.NameDisplayable;
import org.cynovik.ml.Message;
import org.cynovik.yukinoshita.Yukinoshita;

public class ContextValue<T> implements NameDisplayable {
	private static final Log log_s_    =
		LogFactory.getLog(ContextValue.class);
	private final String  id_;
	private final Class<?> clazz_;
	private final Message messageResource_;
	private final T defaultValue_;

	/**
	 * The type check uses the default's runtime class, for example Boolean for Boolean.TRUE. A
	 * null default throws before the argument checker runs.
	 */
	public ContextValue(final Class<?> clazz,
			final String messageKey, final T defaultValue) {
			this(clazz, messageKey, defaultValue, defaultValue.getClass());
	}

	public ContextValue(final Class<?> clazz, final String messageKey,
			final T defaultValue, final Class<?> clazz2) {
		ArgumentChecker.throwIfNull(clazz, messageKey, defaultValue);
		this.clazz_ = clazz;
		this.messageResource_ = new Message(clazz, messageKey);
		this.id_ = Classes.packageName(clazz) + '.' + messageResource_.getKey();
		this.defaultValue_ = defaultValue;

		// Requires a running application; Yukinoshita.context() returns null before one exists.
		final Context context = Yukinoshita.context();
		final CurrentContext current = context.getCurrent(null);
		context.setDefault(this);

		final Object object = current.getAttribute(id_);

		// A null attribute means nothing is stored yet, and it is left that way.
		if (object != null) {
			if (! clazz2.isAssignableFrom(object.getClass())) {
				// Delete and use default value if they are a bad data.
				log_s_.log(LogLevel.WARN,
				    "Root context value is bad type.  ID={0}, value:{1}<>{2}",
				    id_, defaultValue_.getClass(), object.getClass());
				current.setAttribute(this);
			}
		}
	}

	public String id() {
		return id_;
	}

	public Class<?> getContextClass() {
		return clazz_;
	}

	public T defaultValue() {
		return defaultValue_;
	}

	@Override
	public String displayName() {
		return messageResource_.get();
	}
}
