package org.cynovik.yukinoshita.events;

import java.util.EventListener;

/**
 * (Event) monitor registered by event broker
 * 
 * <p>
 * Do no implement this interface directly; Implement its subinterface.
 * </p>
 * 
 * @see EventBrokerMonitor
 */
public interface MonitorByEventBroker extends EventListener {
    // Tag interface.
}
