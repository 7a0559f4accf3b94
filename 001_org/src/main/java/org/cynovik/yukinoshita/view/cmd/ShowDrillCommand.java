/*
 * Copies an array of collections at construction. On execute it hands that copy to every
 * OutlineMonitor registered with the event broker and times each call with a StopWatch for trace
 * logging.
 */
package org.cynovik.yukinoshita.view.cmd;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.sgf.Collection;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.util.StopWatch;
import org.cynovik.yukinoshita.view.monitor.OutlineMonitor;

/**
 * Show collections on OutlineMonitor.
 *
 * @see StopWatch
 */
public class ShowDrillCommand extends AbstractCommand4View {
    private final static Log log_s_ = LogFactory.getLog(ShowDrillCommand.class);

    private final Collection[] collections_;

    public ShowDrillCommand(Collection[] collection) {
        ArgumentChecker.throwIfNull((Object) collection);
        collections_ = new Collection[collection.length];
        // Copying the references means that reassigning slots in the caller's array later leaves
        // this command unchanged; the Collection objects themselves are still shared.
        System.arraycopy(collection, 0, collections_, 0, collections_.length);
    }

    public void execute() {
        throwIfNotSetup();
        final StopWatch w = new StopWatch();
        for (OutlineMonitor monitor : getParameter().getEventBroker().getListeners(OutlineMonitor.class)) {
            monitor.show(collections_);
            // Checking isTraceEnabled first skips the lap reading and the string building when
            // tracing is off.
            if (log_s_.isTraceEnabled())
                log_s_.trace(w.lapSecond() + " secs for " + monitor);
        }
        // Logs the total time across all monitors.
        if (log_s_.isTraceEnabled())
            log_s_.trace(w.stopSecond() + " secs for fireOutlineViwer#show");
    }
}
