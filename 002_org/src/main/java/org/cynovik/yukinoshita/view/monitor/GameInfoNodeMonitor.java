package org.cynovik.yukinoshita.view.monitor;

import org.cynovik.yukinoshita.events.MonitorByEventBroker;
import org.cynovik.yukinoshita.model.NodeView;

/**
 * GameInfoノードに変化の合ったことを通知するためのインタフェース。
 *
 */
public interface GameInfoNodeMonitor extends MonitorByEventBroker {
  /**
   * 対象のノードのGameInfoが変更されたら通知する。
   * @param node GameInfoに変化のあったNodeViewオブジェクト
   */
  void gameInfoChanged(NodeView node);
}
