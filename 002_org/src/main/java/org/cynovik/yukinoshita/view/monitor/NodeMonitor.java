/*
 * Event-broker listener notified with the NodeView that has become the new current one.
 */
package org.cynovik.yukinoshita.view.monitor;

import org.cynovik.yukinoshita.events.MonitorByEventBroker;
import org.cynovik.yukinoshita.model.NodeView;

public interface NodeMonitor extends MonitorByEventBroker {
  void currentChanged(NodeView newCurrent);
}
