/*
 * Event-broker listener given collections to show, and asked to focus either a collection or a
 * root game tree.
 */
package org.cynovik.yukinoshita.view.monitor;

import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.yukinoshita.events.MonitorByEventBroker;

public interface OutlineMonitor extends MonitorByEventBroker {
  void show(Collection[] collections);
  void setFocus(Collection coll);
  void setFocus(RootGameTree rgt);
}
