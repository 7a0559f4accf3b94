/*
 * Keeps, for each listener class, an insertion-ordered set of adapter objects taken from views and
 * controllers, and hands out typed copies of those sets. Views supply the twelve monitor classes
 * and controllers supply ActionListener. State handlers are registered per game type and edit mode
 * with a HandlerSelector, which also holds this broker and is switched through connect and
 * disconnect. Both executeCommand overloads notify every CommandDriverMonitor before passing the
 * command to every ActionListener, so monitors see a command before controllers run it.
 */
package org.cynovik.yukinoshita.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Classes;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.lang.Runtimes;
import org.cynovik.sgf.type.GameType;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.model.cmd.NodeListCommand;
import org.cynovik.yukinoshita.view.cmd.ViewCommand;
import org.cynovik.yukinoshita.view.monitor.CollectionMonitor;
import org.cynovik.yukinoshita.view.monitor.CommandDriverMonitor;
import org.cynovik.yukinoshita.view.monitor.ContextMonitor;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameInfoNodeMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.LayoutMonitor;
import org.cynovik.yukinoshita.view.monitor.MouseWheelMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeListMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;
import org.cynovik.yukinoshita.view.monitor.OutlineMonitor;
import org.cynovik.yukinoshita.view.monitor.ProblemStatusMonitor;

/**
 * An implementation of {@link EventBroker}
 */
public class EventBrokerImpl implements EventBroker {

    private static final Log log_s_ = LogFactory.getLog(EventBrokerImpl.class);

    // Adapter classes collected from each added view.
    private static final Class<?>[] viewAdapters_s_ = {
            CollectionMonitor.class, GameMonitor.class, NodeListMonitor.class,
            NodeMonitor.class, GameInfoNodeMonitor.class,
            ControllerStatusMonitor.class, ProblemStatusMonitor.class,
            OutlineMonitor.class, LayoutMonitor.class,
            CommandDriverMonitor.class, MouseWheelMonitor.class, ContextMonitor.class,
    };

    /**
     * Controllers are asked only for ActionListener adapters, which are the listeners both
     * executeCommand overloads deliver commands to.
     */
    private static final Class<?>[] ctrlAdapters_s_ = { //
    ActionListener.class };

    // map<class, set<obj>>
    private final Map<Class<?>, Set<Object>> adapterMap_ = //
    new HashMap<Class<?>, Set<Object>>();

    /**
     * Stores state handlers keyed by game type and edit mode and reports the current one;
     * register, connect, disconnect and getCurrentStateHander all delegate to it.
     */
    private final HandlerSelector handlerSelector_ = new HandlerSelector();

    /**
     * Constructor
     */
    public EventBrokerImpl() {
        handlerSelector_.setEventBroker(this);
    }

    /**
     * Dispose this broker
     */
    public void dispose() {
        // Each per-class set is emptied as well as the map; lists already returned by getListeners
        // are separate ArrayLists and keep their entries.
        for (Set<Object> s : adapterMap_.values()) {
            s.clear();
        }
        adapterMap_.clear();
        handlerSelector_.clear();
    }

    /**
     * @see EventBroker#addView(Adaptable)
     */
    public void addView(Adaptable adaptable) {
        ArgumentChecker.throwIfNull(adaptable);

        // Each view adapter class is requested in turn; a class for which the adaptable returns
        // null is skipped without error.
        for (Class<?> clss : EventBrokerImpl.viewAdapters_s_) {
            addAdapter(adaptable, clss);
        }
    }

    /**
     * @see EventBroker#removeView(Adaptable)
     */
    public void removeView(Adaptable adaptable) {
        ArgumentChecker.throwIfNull(adaptable);

        for (Class<?> clss : EventBrokerImpl.viewAdapters_s_) {
            removeAdapter(adaptable, clss);
        }
    }

    /**
     * Add controller's listeners
     * 
     * @param adaptable
     *            adaptable
     */
    public void addController(Adaptable adaptable) {
        ArgumentChecker.throwIfNull(adaptable);

        for (Class<?> clss : EventBrokerImpl.ctrlAdapters_s_) {
            addAdapter(adaptable, clss);
        }
    }

    /**
     * Remove controller's listeners
     * 
     * @param adaptable
     *            adaptable
     */
    public void removeController(Adaptable adaptable) {
        ArgumentChecker.throwIfNull(adaptable);

        for (Class<?> clss : EventBrokerImpl.ctrlAdapters_s_) {
            removeAdapter(adaptable, clss);
        }
    }

    /**
     * The set is created before the null check, so a class that was asked for, even with no
     * adapter, later yields an empty list without the warning in getListeners. A LinkedHashSet
     * keeps one entry per adapter and calls listeners in first-added order.
     */
    private void addAdapter(Adaptable adaptable, Class<?> adapterClass) {
        Set<Object> adapters = this.adapterMap_.get(adapterClass);
        if (adapters == null) {
            adapters = new LinkedHashSet<Object>();
            this.adapterMap_.put(adapterClass, adapters);
        }
        Object obj = adaptable.getAdapter(adapterClass);
        if (obj == null) {
            return;
        }
        // Rejecting an adapter of the wrong type here keeps every set element castable, so
        // eventClass.cast in getListeners cannot fail.
        if (!adapterClass.isInstance(obj)) {
            throw new IllegalArgumentException("Bad adapter: adaptable:"
                    + adaptable + " class:" + adapterClass + ", but obj:" + obj);
        }

        adapters.add(obj);
        log_s_.log(LogLevel.TRACE,
                "[ADD ADAPTER] {0} has {1}''s adapter: {2}",
                Classes.simpleName(adaptable.getClass()),
                Classes.simpleName(adapterClass), obj);
    }

    private void removeAdapter(Adaptable adaptable, Class<?> adapterClass) {
        // The adaptable is asked again, so an adapter is removed only if getAdapter now returns an
        // object equal to the one added earlier; a class with no set is ignored.
        Object obj = adaptable.getAdapter(adapterClass);
        if (obj == null) {
            return;
        }
        if (!adapterClass.isInstance(obj)) {
            throw new IllegalArgumentException("Bad adapter: adaptable:"
                    + adaptable + " class:" + adapterClass + ", but obj:" + obj);
        }

        Set<Object> adapters = this.adapterMap_.get(adapterClass);
        if (adapters != null) {
            adapters.remove(obj);
        }

        log_s_.log(LogLevel.TRACE,
                "[DEL ADAPTER] {0} has {1}''s adapter: {2}",
                Classes.simpleName(adaptable.getClass()),
                Classes.simpleName(adapterClass), obj);
    }

    /**
     * @see EventBroker#getListeners(Class)
     */
    public <T> List<T> getListeners(Class<T> eventClass) {
        ArgumentChecker.throwIfNull(eventClass);

        // A class never passed to addAdapter has no set; for example, getListeners(String.class)
        // logs a warning and returns an empty list.
        Set<Object> adapters = this.adapterMap_.get(eventClass);
        if (adapters == null) {
            adapters = new LinkedHashSet<Object>();
            log_s_.log(LogLevel.WARN,
                    "Unused or unregistered listener (May be BUG): {0}",
                    eventClass);
        }

        // The result is a fresh list, so listeners that add or remove views while it is being
        // iterated change the set, not this list.
        List<T> list = new ArrayList<T>(adapters.size());
        for (Object adapter : adapters) {
            list.add(eventClass.cast(adapter));
        }
        log_s_.log(LogLevel.TRACE,
                "[CALL LISTENER] {0} is called. Listener size is {1}",
                eventClass.getName(), list.size());
        return list;
    }

    /**
     * @see EventBroker#register(GameType, boolean, StateHandler)
     */
    public void register(GameType type, boolean editMode, StateHandler handler) {
        // The handler is stored in the selector first and then given this broker.
        this.handlerSelector_.put(type, editMode, handler);
        handler.setEventBroker(this);

        log_s_.log(LogLevel.TRACE, "[REGISTER] {0} (Edit mode:{1}), "
                + "state handler: {2}", type, editMode, handler);
    }

    /**
     * @see EventBroker#connect(GameType, boolean)
     */
    public void connect(GameType type, boolean editMode) {
        this.handlerSelector_.connect(type, editMode);
        log_s_.log(LogLevel.TRACE, "[CONNECT] {0}/Edit mode: {1}", type,
                editMode);
    }

    /**
     * @see EventBroker#disconnect()
     */
    public void disconnect() {
        this.handlerSelector_.disconnect();
        log_s_.log(LogLevel.TRACE, "[DISCONNECT]");
    }

    /**
     * @see EventBroker#getCurrentStateHander()
     */
    public StateHandler getCurrentStateHander() {
        return this.handlerSelector_.getCurrent();
    }

    /**
     * @see EventBroker#executeCommand(NodeListCommand)
     */
    public void executeCommand(NodeListCommand command) {
        ArgumentChecker.throwIfNull(command);

        // The start entry carries a formatted stack trace so the caller of each command shows up
        // in the trace log.
        log_s_.log(LogLevel.TRACE, "[START COMMAND] {0} {1}", command,
                Runtimes.formatStackTrace(4));

        // view updater
        for (CommandDriverMonitor l : this
                .getListeners(CommandDriverMonitor.class)) {
            // Every CommandDriverMonitor gets justBeforeExecution before any ActionListener runs
            // the command.
            l.justBeforeExecution(command);
        }

        // main command
        for (ActionListener l : this.getListeners(ActionListener.class)) {
            l.executeCommand(command);
        }

        log_s_.log(LogLevel.TRACE, "[END COMMAND] {0}", command);
    }

    /**
     * @see EventBroker#executeCommand(ViewCommand)
     */
    public void executeCommand(ViewCommand command) {
        // Follows the same order as the NodeListCommand overload; only the executeCommand overload
        // called on the listeners differs.
        ArgumentChecker.throwIfNull(command);

        log_s_.log(LogLevel.TRACE, "[START COMMAND] {0} {1}", command,
                Runtimes.formatStackTrace(4));

        // view updater
        for (CommandDriverMonitor l : this
                .getListeners(CommandDriverMonitor.class)) {
            l.justBeforeExecution(command);
        }

        // main command
        for (ActionListener l : this.getListeners(ActionListener.class)) {
            l.executeCommand(command);
        }

        log_s_.log(LogLevel.TRACE, "[END COMMAND] {0}", command);
    }
}
