/*
 * Unchecked exception whose four constructors pass the message and cause straight to
 * RuntimeException without adding anything.
 */
package org.cynovik.lang;

public class ForStackTraceException extends RuntimeException {

	private static final long serialVersionUID = -5367708102213610949L;

	public ForStackTraceException() {

	}

	public ForStackTraceException(String message) {
		super(message);
	}

	public ForStackTraceException(Throwable cause) {
		super(cause);
	}
	
	public ForStackTraceException(String message, Throwable cause) {
		super(message, cause);
	}
}
