/*
 * Do-nothing CommandDriverMonitor. Both pre-execution hooks return true and commandExecuted
 * ignores its status, so a subclass can override only the callbacks it needs.
 */
package org.cynovik.yukinoshita.view.monitor;

import org.cynovik.cmd.CommandDriver;
import org.cynovik.yukinoshita.model.cmd.NodeListCommand;
import org.cynovik.yukinoshita.view.cmd.ViewCommand;

public class CommandDriverDefaultMonitor implements CommandDriverMonitor {
  public boolean justBeforeExecution(NodeListCommand command) {
    return true;
  }

  public boolean justBeforeExecution(ViewCommand command) {
    return true;
  }

  public void commandExecuted(CommandDriver.Status status) {
    // 何もしない。
  }
}
