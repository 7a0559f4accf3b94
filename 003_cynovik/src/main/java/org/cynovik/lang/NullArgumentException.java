/*
 * Exception for null arguments; the varargs constructor names in its message where among the
 * checked arguments each null sits.
 */
package org.cynovik.lang;

/**
 * nullであってはならない引数がnullの時にスローされる例外です。
 */
public class NullArgumentException extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	public NullArgumentException() {
		super("Argument must not be null.");
	}

	public NullArgumentException(String message) {
		super(message);
	}

	/**
	 * @param args
	 *            検証した引数。nullである位置をメッセージに示します。
	 */
	public NullArgumentException(Object... args) {
		super(nullPositions(args));
	}

	/**
	 * Example: (x, null, y, null) gives "... Null position: 1 3"; with no null the message ends at
	 * the colon.
	 */
	private static String nullPositions(Object[] args) {
		final StringBuilder builder = new StringBuilder("Argument must not be null. Null position:");
		for (int i = 0; i < args.length; i++) {
			if (args[i] == null) {
				builder.append(' ').append(i);
			}
		}
		return builder.toString();
	}
}
