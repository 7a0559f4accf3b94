/*
 * Pairs a Messages source obtained for the given class with a key built from that class, and looks
 * up the key's text on each get call.
 */
package org.cynovik.ml;

import org.cynovik.lang.ArgumentChecker;

public class Message {

	public Message(Class c, String key) {
		ArgumentChecker.throwIfNull(c, key);
		messages_ = Messages.createByPackage(c);
		key_ = Messages.createKey(c, key);
	}

	public String getKey() {
		return key_;
	}

	public final String get() {
		return messages_.get(key_);
	}

    public final String get(Object o) {
        ArgumentChecker.throwIfNull(o);
        return messages_.get(key_, o);
    }

    /**
     * A call with exactly one argument binds to get(Object) instead; two or more arguments, or an
     * explicit array, arrive here.
     */
    public final String get(Object... objects) {
        ArgumentChecker.throwIfNull((Object[])objects);
        return messages_.get(key_, objects);
    }

	private final Messages messages_;
	private final String key_;
}
