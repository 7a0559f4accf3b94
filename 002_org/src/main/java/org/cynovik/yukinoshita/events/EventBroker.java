package org.cynovik.yukinoshita.events;

import java.util.List;

import org.cynovik.sgf.type.GameType;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.model.cmd.NodeListCommand;
import org.cynovik.yukinoshita.view.cmd.ViewCommand;

/**
 * A broker delivers the Event to registered Listeners.
 */
public interface EventBroker {
    /**
     * Null broker. Do nothing.
     */
    EventBroker NULL_BROKER = NullEventBroker.getInstance();

    /**
     * Add view's listeners
     * 
     * @param adaptable
     *            adaptable
     */
    void addView(Adaptable adaptable);

    /**
     * Remove view's listeners
     * 
     * @param adaptable
     *            adaptable
     */
    void removeView(Adaptable adaptable);

    /**
     * Register a {@link StateHandler}
     * 
     * @param type
     *            Game type
     * @param editMode
     *            edit mode
     * @param handler
     *            State handler
     */
    void register(GameType type, boolean editMode, StateHandler handler);

    /**
     * Return listeners of the event
     * 
     * @param eventClass
     *            event class
     * @return listeners.
     * @param <T>
     *            event class
     */
    <T> List<T> getListeners(Class<T> eventClass);

    /**
     * Set event handler
     * 
     * @param type
     *            Game type
     * @param editMode
     *            edit mode
     * @see StateHandler
     */
    void connect(GameType type, boolean editMode);

    /**
     * Disconnect current handler
     */
    void disconnect();

    /**
     * Return current handler
     * 
     * @return current handler
     */
    StateHandler getCurrentStateHander();

    /**
     * Execute command
     * 
     * @param command
     *            node list command
     */
    void executeCommand(NodeListCommand command);

    /**
     * Execute command
     * 
     * @param command
     *            view command
     */
    void executeCommand(ViewCommand command);
}
