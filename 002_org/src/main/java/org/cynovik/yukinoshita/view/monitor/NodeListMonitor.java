/*
 * Event-broker listener that receives an array of NodeView objects through one update callback.
 */
package org.cynovik.yukinoshita.view.monitor;

import org.cynovik.yukinoshita.events.MonitorByEventBroker;
import org.cynovik.yukinoshita.model.NodeView;

public interface NodeListMonitor extends MonitorByEventBroker {
  void update(NodeView[] nodeViews);
}
