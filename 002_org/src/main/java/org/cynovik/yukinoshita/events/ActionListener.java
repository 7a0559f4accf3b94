package org.cynovik.yukinoshita.events;

import java.util.EventListener;

import org.cynovik.yukinoshita.model.cmd.NodeListCommand;
import org.cynovik.yukinoshita.view.cmd.ViewCommand;

/**
 * Event listener for Controller
 */
public interface ActionListener extends EventListener {
    /**
     * Execute a command
     * 
     * @param command
     *            command for model
     */
    void executeCommand(NodeListCommand command);

    /**
     * Execute a command
     * 
     * @param command
     *            command for view
     */
    void executeCommand(ViewCommand command);
}
