/*
 * Event-broker callbacks around command execution: one boolean-returning pre-execution check for
 * each command kind, and one notification afterwards carrying the driver's status.
 */
package org.cynovik.yukinoshita.view.monitor;

import org.cynovik.cmd.CommandDriver;
import org.cynovik.yukinoshita.events.MonitorByEventBroker;
import org.cynovik.yukinoshita.model.cmd.NodeListCommand;
import org.cynovik.yukinoshita.view.cmd.ViewCommand;

/**
 * コマンド実行時に呼び出されるモニタ。
 *
 */
public interface CommandDriverMonitor extends MonitorByEventBroker {
  boolean justBeforeExecution(NodeListCommand command);
  boolean justBeforeExecution(ViewCommand command);
  void commandExecuted(CommandDriver.Status status);
}
