/*
 * Single callback, changeLocale, handed a MessagesEvent; extends the EventListener marker
 * interface.
 */
package org.cynovik.ml;

import java.util.EventListener;

/**
 * {@link Messages}のロケール変更を受け取るリスナです。
 * 弱参照で保持されるため、登録した側が参照を持ち続ける必要があります。
 */
public interface MessagesListener extends EventListener {

	void changeLocale(MessagesEvent event);
}
