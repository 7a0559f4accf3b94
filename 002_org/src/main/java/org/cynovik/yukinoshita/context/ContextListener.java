/*
 * Callback that receives the attribute keys passed to Context.fireAttributeChanged; through
 * MonitorByEventBroker it can also be monitored by the event broker.
 */
package org.cynovik.yukinoshita.context;

import java.util.Set;

import org.cynovik.yukinoshita.events.MonitorByEventBroker;

public interface ContextListener extends MonitorByEventBroker {
	void attributeChanged(Set<String> keys);
}
