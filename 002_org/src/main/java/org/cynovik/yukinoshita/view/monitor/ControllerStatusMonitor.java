/*
 * Event-broker listener told when edit mode is set and when the handler phase changes.
 */
package org.cynovik.yukinoshita.view.monitor;

import org.cynovik.yukinoshita.events.MonitorByEventBroker;
import org.cynovik.yukinoshita.view.HandlerPhase;

public interface ControllerStatusMonitor extends MonitorByEventBroker {
  void setEditMode(boolean editMode);
  void changeHandlerPhase(HandlerPhase phase);
}
