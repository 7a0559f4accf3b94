package org.cynovik.yukinoshita.view;

import org.cynovik.yukinoshita.events.EventBrokerMonitor;

/**
 * dispose in CollectionController calls close after the collection proxy is disposed.
 */
public interface CollectionFrame extends EventBrokerMonitor
{
  /**
   * 1. 自身のウィンドウを閉じる。
   * 2. 自身をEventBrokerに登録しているコントローラにRemoveを依頼する。
   */
  void close();

}
