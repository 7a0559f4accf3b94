/*
 * Shared do-nothing broker exposed as EventBroker.NULL_BROKER. Each method ignores its arguments
 * and returns an empty list or null where a value is needed. All methods except removeView and
 * disconnect log a debug message carrying a stack trace, so stray calls on it can be traced to
 * their caller.
 */
package org.cynovik.yukinoshita.events;

import java.util.Collections;
import java.util.List;

import org.cynovik.lang.ForStackTraceException;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.type.GameType;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.model.cmd.NodeListCommand;
import org.cynovik.yukinoshita.view.cmd.ViewCommand;

/**
 * A {@link EventBroker} implemetation of Null Object Pattern.
 */
final class NullEventBroker implements EventBroker {
    private static final Log log_s_ = LogFactory.getLog(NullEventBroker.class);

    /**
     * Made once when the class is initialized; getInstance returns this object and the private
     * constructor keeps others from being made.
     */
    static final EventBroker instance_s_ = new NullEventBroker();

    static EventBroker getInstance() {
        return NullEventBroker.instance_s_;
    }

    /**
     * Constructor
     */
    private NullEventBroker() {
        // Singleton
    }

    private void debugLog() {
        // The exception is only handed to the logger to record the call site; it is never thrown.
        log_s_.log(LogLevel.DEBUG, new ForStackTraceException(),
                "Call NullEventBroker's method, is it a Bug? ");
    }

    /**
     * @see EventBroker#addView(Adaptable)
     */
    public void addView(Adaptable adaptable) {
        debugLog();
    }

    /**
     * @see EventBroker#removeView(Adaptable)
     */
    public void removeView(Adaptable adaptable) {
        // Does nothing.
    }

    /**
     * @see EventBroker#getListeners(Class)
     */
    public <T> List<T> getListeners(Class<T> eventClass) {
        debugLog();
        // The empty list cannot be changed; a caller that adds to it gets
        // UnsupportedOperationException.
        return Collections.emptyList();
    }

    /**
     * @see EventBroker#register(GameType, boolean, StateHandler)
     */
    public void register(GameType type, boolean editMode, StateHandler handler) {
        debugLog();
    }

    /**
     * @see EventBroker#connect(GameType, boolean)
     */
    public void connect(GameType type, boolean editMode) {
        debugLog();
    }

    /**
     * @see EventBroker#disconnect()
     */
    public void disconnect() {
        // Does nothing.
    }

    /**
     * @see EventBroker#getCurrentStateHander()
     */
    public StateHandler getCurrentStateHander() {
        debugLog();
        // Unlike EventBrokerImpl, there is no handler selector here, so callers get null and must
        // check for it.
        return null;
    }

    /**
     * @see EventBroker#executeCommand(NodeListCommand)
     */
    public void executeCommand(NodeListCommand command) {
        debugLog();
    }

    /**
     * @see EventBroker#executeCommand(ViewCommand)
     */
    public void executeCommand(ViewCommand command) {
        debugLog();
    }
}
