/*
 * Event-broker listener with one callback that receives the affected RgtProxy.
 */
package org.cynovik.yukinoshita.view.monitor;

import org.cynovik.yukinoshita.events.MonitorByEventBroker;
import org.cynovik.yukinoshita.model.RgtProxy;

/**
 * RgtProxyの状態の変化を表すイベントを通知するためのインタフェース。
 *
 */
public interface GameMonitor extends MonitorByEventBroker {
  void update(RgtProxy g);
}
