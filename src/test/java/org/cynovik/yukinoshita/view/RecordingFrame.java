/*
 * Records what a controller's broker shows a frame. setEventBroker adds the frame as a view.
 * getAdapter answers a request for NodeMonitor or GameMonitor with a single inner Monitor, whose
 * callbacks store the last node in node_ and the last game in game_. close only sets closed_.
 */
package org.cynovik.yukinoshita.view;

import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

/**
 * Frame for tests: joins the broker as a view and keeps the last node and game it was shown.
 */
class RecordingFrame implements CollectionFrame, Adaptable {

    NodeView node_;
    RgtProxy game_;
    boolean closed_;

    /**
     * One object serves both monitor types, so either request returns the same instance.
     */
    private final Object monitor_ = new Monitor();

    public void setEventBroker(final EventBroker broker) {
        broker.addView(this);
    }

    public void close() {
        closed_ = true;
    }

    public Object getAdapter(final Class<?> type) {
        // Any type that Monitor is not an instance of gets null.
        return type.isInstance(monitor_) ? monitor_ : null;
    }

    private class Monitor implements NodeMonitor, GameMonitor {
        public void currentChanged(final NodeView node) {
            node_ = node;
        }

        public void update(final RgtProxy game) {
            game_ = game;
        }
    }
}
