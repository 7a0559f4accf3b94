package org.cynovik.yukinoshita.events;

/**
 * モデルのイベントを受け取るためにイベントブローカを受け取るものです。
 */
public interface ModelEventNotifier extends EventBrokerMonitor {
    // EventBrokerMonitor#setEventBroker(EventBroker)
}
