package org.cynovik.memory;

/**
 * Unchecked; wraps reflection failures such as a missing copy constructor.
 */
public class ReferenceCounterException extends RuntimeException {

	/**
	 * Constructs a new ReferenceCounterException
	 * 
	 */
	public ReferenceCounterException() {
	}

	/**
	 * Constructs a new ReferenceCounterException
	 * 
	 */
	public ReferenceCounterException(String message) {
		super(message);
	}

	public ReferenceCounterException(Throwable cause) {
		super(cause);
	}

	/**
	 * Constructs a new ReferenceCounterException
	 * 
	 */
	public ReferenceCounterException(String message, Throwable cause) {
		super(message, cause);
	}

}
