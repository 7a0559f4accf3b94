/*
 * Event-broker listener handed an updated CollectionProxy, plus a list of integer indices through
 * changeIndexFilter.
 */
package org.cynovik.yukinoshita.view.monitor;

import java.util.List;

import org.cynovik.yukinoshita.events.MonitorByEventBroker;
import org.cynovik.yukinoshita.model.CollectionProxy;

/**
 * Event broker用のCollectionモニタインタフェース。
 *
 */
public interface CollectionMonitor extends MonitorByEventBroker {
  void update(CollectionProxy m);
  void changeIndexFilter(List<Integer> filter);
}
