/*
 * Binds one message key to a Messages set. The constructor resolves the set from the class's
 * package and prefixes the key with the class's simple name, and each get looks up or formats that
 * prefixed key.
 */
package org.cynovik.ml;

import org.cynovik.util.ArgumentChecker;

public class MessageResource {

	private final Messages messages_;
	private final String key_;

	public MessageResource(Class clazz, String key) {
		ArgumentChecker.throwIfNull(clazz, key);

		messages_ = Messages.createByPackage(clazz);

		key_ = Messages.createKey(clazz, key);
	}

	public String getKey() {
		return key_;
	}

	public final String get() {
		return messages_.get(key_);
	}

	public final String get(Object parameter) {
		ArgumentChecker.throwIfNull(parameter);
		
		return messages_.get(key_, parameter);
	}

	public final String get(Object... parameters) {
		ArgumentChecker.throwIfNull(parameters);

		return messages_.get(key_, parameters);
	}
}
