/*
 * Checked exception that adds nothing to Exception; its four constructors pass the message and
 * cause through unchanged.
 */
package org.cynovik.yukinoshita;

public class YukinoshitaException extends Exception {
	private static final long serialVersionUID = -3668611298389806447L;

	public YukinoshitaException() {
		super();
	}

	public YukinoshitaException(final String message) {
		super(message);
	}

	public YukinoshitaException(final Throwable cause) {
		super(cause);
	}

	public YukinoshitaException(final String message, final Throwable cause) {
		super(message, cause);
	}

}
