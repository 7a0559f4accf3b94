/*
 * Event-broker listener with three argument-free callbacks for default, load and save layout.
 */
package org.cynovik.yukinoshita.view.monitor;

import org.cynovik.yukinoshita.events.MonitorByEventBroker;

public interface LayoutMonitor extends MonitorByEventBroker {
  void defaultLayout();
  void loadLayout();
  void saveLayout();
}
