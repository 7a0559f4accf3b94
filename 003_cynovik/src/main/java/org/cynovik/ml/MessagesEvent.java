/*
 * Event that listeners receive; EventObject keeps the source, available through getSource().
 */
package org.cynovik.ml;

import java.util.EventObject;
import java.util.Locale;

/**
 * {@link Messages}のロケールが変更されたことを知らせるイベントです。
 */
public class MessagesEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public MessagesEvent(Object source, Locale locale) {
		super(source);
	}
}
