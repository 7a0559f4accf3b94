package org.cynovik.yukinoshita.view;

import org.cynovik.yukinoshita.events.EventBrokerMonitor;

/**
 * dispose in GameFrameController calls close after the collection editor is disposed.
 */
public interface ModelFrame extends EventBrokerMonitor
{
  /**
   * 1. 自身のウィンドウを閉じる。
   * 2. 自身をEventBrokerに登録しているコントローラにRemoveを依頼する。
   */
  void close();

}
