package org.cynovik.yukinoshita.events;

import org.cynovik.yukinoshita.view.HandlerPhase;

/**
 * A handler state
 * <p>
 * A handler is selected by {@link EventBroker}. This handles output of
 * monitors.
 * </p>
 * The sequence of game phase is defined by a {@link HandlerPhase} instance.
 */
public interface StateHandler {
    /**
     * Set an event broker
     * 
     * @param broker
     *            an event broker
     */
    void setEventBroker(EventBroker broker);

    /**
     * Register and set listener to event broker
     */
    void connect();

    /**
     * Unregister listener from event broker
     */
    void disconnect();

    /**
     * Return my phase. For Controller
     * 
     * @return phase of handler
     */
    HandlerPhase getHandlerPhase();

    /**
     * Return available phases. For View
     * 
     * @return available Phases
     */
    HandlerPhase[] getHandlerPhases();
}
