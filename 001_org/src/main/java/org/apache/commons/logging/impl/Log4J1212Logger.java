/*
 * Adapts a log4j Logger so that trace calls use log4j's own TRACE level: isTraceEnabled asks the
 * wrapped logger directly, and both trace methods log at Level.TRACE, passing FQCN as the caller
 * class name.
 */
package org.apache.commons.logging.impl;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log4J1212Logger extends Log4JLogger {

	public Log4J1212Logger(final Logger log) {
		super(log);
	}

	public Log4J1212Logger(final String name) {
		super(name);
	}

	public Log4J1212Logger() {
	}

	@Override
	public boolean isTraceEnabled() {
		return getLogger().isTraceEnabled();
	}

	@Override
	public void trace(final Object message, final Throwable t) {
		getLogger().log(FQCN, Level.TRACE, message, t);
	}

	@Override
	public void trace(final Object message) {
		getLogger().log(FQCN, Level.TRACE, message, null);
	}

	private static final long serialVersionUID = 6947810340410257926L;
	/**
	 * log4j uses this class name to skip its own frames when it finds the caller's location for
	 * the log record.
	 */
	private static final String FQCN = Log4J1212Logger.class.getName();
}
