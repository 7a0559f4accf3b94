package org.apache.commons.logging.impl;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Log4J1212Logger extends Log4JLogger {

	private static final long serialVersionUID = 6947810340410257926L;
	
	/**
	 * Passing FQCN to log() makes log4j skip this class's frames, so the reported location is the
	 * caller's.
	 */
	private static final String FQCN = Log4J1212Logger.class.getName();

    //--------------------------------------------------------------------
    // Constructor
    
    public Log4J1212Logger() {
        super();
    }
    
    public Log4J1212Logger(Logger logger) {
    	super(logger);
    }
    
    public Log4J1212Logger(String name) {
    	super(name);
    }
    
    //--------------------------------------------------------------------
    
    /**
     * @see org.apache.commons.logging.Log#isTraceEnabled()
     */
    public boolean isTraceEnabled() {
    	return getLogger().isTraceEnabled();
    }
    
    /**
     * Log a message with trace log level.
     * @param message log this message
     */
    public void trace(Object message) {
    	// Goes through log() with an explicit level so the FQCN above is used.
    	getLogger().log(FQCN, Level.TRACE, message, null);
    }

    /**
     * Log an error with trace log level.
     * @param message log this message
     * @param t log this cause
     */
    public void trace(Object message, Throwable t) {
    	getLogger().log(FQCN, Level.TRACE, message, t);
    }

}
