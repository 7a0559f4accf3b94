/*
 * Shows game annotations by switching among three child GameAnnotationPanel instances (game,
 * problem and drill) stacked in one frame. Game updates arrive through the inner Adapter, which
 * getAdapter hands out and which registers the panel with an EventBroker. The adapter's update
 * stores the game type, and showPanel brings the matching child to the top once the frame exists.
 * Because an update may come before or after createContents, both paths call showPanel, and
 * gameType_ carries the type between them.
 */
package org.cynovik.yukinoshita.view.jface.ann;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.sgf.type.GameType;
import org.cynovik.util.Adaptable;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.TieredModelEventNotifier;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;

/**
 * 対局情報パネル
 *  
 */
public class GameInfoAnnotationPanel implements YukinoshitaPanel {
  private final Adapter adapter_;
  private Composite frame_;
  private StackLayout stackLayout_;
  /**
   * One child per game type, filled in the constructor; showPanel looks panels up here and
   * getAdaptables exposes them.
   */
  private final Map<GameType, GameAnnotationPanel> panelMap_;
  /** Type of the current game; null until the first update. */
  private GameType gameType_;

  public GameInfoAnnotationPanel() {
    adapter_ = new Adapter();
    frame_ = null;
    stackLayout_ = new StackLayout();
    panelMap_ = new HashMap<>();

    gameType_ = null;
    panelMap_.put(GameType.GAME, new GameAnnotationPanel(GameType.GAME));
    panelMap_.put(GameType.PROBLEM, new GameAnnotationPanel(GameType.PROBLEM));
    panelMap_.put(GameType.DRILL, new GameAnnotationPanel(GameType.DRILL));
  }

  /**
   * @see org.cynovik.util.Adaptable#getAdapter(java.lang.Class)
   */
  public Object getAdapter(Class<?> adapterType) {
    // Returns the adapter for any type it is assignable to, such as GameMonitor or
    // TieredModelEventNotifier, and null for anything else, including null.
    if (adapterType == null) {
      return null;
    } else if (adapterType.isAssignableFrom(adapter_.getClass())) {
      return adapter_;
    } else {
      return null;
    }
  }

  /**
   * @see org.cynovik.swt.WidgetContainer#createContents(org.eclipse.swt.widgets.Composite)
   */
  public Control createContents(Composite parent) {
    frame_ = new Composite(parent, SWT.NONE);
    frame_.setLayout(stackLayout_);

    // Every child builds its widgets inside the stacked frame, so any of them can later become
    // topControl.
    for (final GameAnnotationPanel panel : panelMap_.values()) {
      panel.createContents(frame_);
    }
    // The tab is created on its first selection, usually after the first update.
    if (gameType_ != null) {
      showPanel();
    }

    return frame_;
  }

  /**
   * @see org.cynovik.swt.WidgetContainer#getControl()
   */
  public Control getControl() {
    return frame_;
  }

  /**
   * @see org.cynovik.swt.WidgetContainer#close()
   */
  public void close() {
    for (final GameAnnotationPanel panel : panelMap_.values()) {
      panel.close();
    }
    panelMap_.clear();
  }

  /**
   * Brings the panel of the current game type to the top.
   */
  private void showPanel() {
    GameAnnotationPanel panel = panelMap_.get(gameType_);
    // A game type with no panel of its own falls back to the GAME panel.
    if (panel == null) {
      panel = panelMap_.get(GameType.GAME);
    }
    stackLayout_.topControl = panel.getControl();
    // Without this layout call the StackLayout would not show the new topControl.
    frame_.layout();
  }

  /**
   * Receives game updates for the enclosing panel and passes its child panels to the inherited
   * notifier.
   */
  private class Adapter extends TieredModelEventNotifier implements
      GameMonitor {
    private EventBroker eventBroker_ = EventBroker.NULL_BROKER;

    @Override
    protected Adaptable[] getAdaptables() {
      // Hands the child panels to the inherited notifier as an array.
      return panelMap_.values().toArray(new Adaptable[panelMap_.size()]);
    }

    /**
     * @see org.cynovik.yukinoshita.events.TieredModelEventNotifier#setEventBroker(org.cynovik.yukinoshita.events.EventBroker)
     */
    @Override
		 public void setEventBroker(final EventBroker eventBroker) {
      // Leaves the previous broker before joining the new one, so the panel is registered with one
      // broker at a time. On the first call this removes it from NULL_BROKER.
      eventBroker_.removeView(GameInfoAnnotationPanel.this);
      eventBroker_ = eventBroker;
      eventBroker_.addView(GameInfoAnnotationPanel.this);

      super.setEventBroker(eventBroker);
    }

    /**
     * @see org.cynovik.yukinoshita.view.monitor.GameMonitor#update(org.cynovik.yukinoshita.model.RgtProxy)
     */
    public void update(final RgtProxy rgtProxy) {
      // Rejects a null proxy before any state changes.
      ArgumentChecker.throwIfNull(rgtProxy);

      gameType_ = rgtProxy.getGameType();
      // Before createContents there is no frame, so only the type is kept and createContents shows
      // it later.
      if (frame_ != null) {
        showPanel();
      }
    }
  }
}
