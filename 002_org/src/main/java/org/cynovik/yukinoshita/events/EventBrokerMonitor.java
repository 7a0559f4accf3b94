package org.cynovik.yukinoshita.events;

/**
 * Event monitor to set an event broker.
 * 
 * <p>
 * Event brokers are not permanent. So they must be passed to view components.
 * </p>
 */
public interface EventBrokerMonitor extends MonitorByEventBroker {
    /**
     * Set an event broker
     * 
     * @param broker
     *            event broker
     */
    void setEventBroker(EventBroker broker);
}
