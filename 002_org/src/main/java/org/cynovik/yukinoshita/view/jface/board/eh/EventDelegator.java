/*
 * Contract for per-phase board behavior. getBlockSituation yields the hover cursor and transient
 * property, executeEvent applies a click and reports whether it acted, and the key methods react
 * to keys. resetStatus runs when the handler switches to this delegator.
 */
package org.cynovik.yukinoshita.view.jface.board.eh;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.board.BlockStatus;

/**
 * <p>
 * EventDelegatorは、EventHandlerが必要とするメソッドを定義したインターフェースである。
 * </p>
 */
public interface EventDelegator {

  BlockSituation getBlockSituation(final NodeView gameNode, final BlockStatus blockStatus,
      final EventBroker eventBroker, final MouseEvent me);

  boolean executeEvent(final NodeView gameNode, final BlockStatus blockStatus, final MouseEvent e,
      final EventBroker eventBroker);

  void keyPressed(final NodeView v, final EventBroker h, final KeyEvent e);

  void keyReleased(final NodeView v, final EventBroker h, final KeyEvent e);

  void resetStatus();
}
