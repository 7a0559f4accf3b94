/*
 * Event-broker listener given an SWT Point and an integer wheel step; it returns a boolean.
 */
package org.cynovik.yukinoshita.view.monitor;

import org.eclipse.swt.graphics.Point;
import org.cynovik.yukinoshita.events.MonitorByEventBroker;

public interface MouseWheelMonitor extends MonitorByEventBroker {
  boolean mouseWheelRolled(final Point window, final int step);
}
