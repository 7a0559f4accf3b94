/*
 * Event-broker listener that receives a ProblemStatus through its single update callback.
 */
package org.cynovik.yukinoshita.view.monitor;

import org.cynovik.yukinoshita.events.MonitorByEventBroker;
import org.cynovik.yukinoshita.model.ProblemStatus;

public interface ProblemStatusMonitor extends MonitorByEventBroker {
  void update(ProblemStatus m);
}
