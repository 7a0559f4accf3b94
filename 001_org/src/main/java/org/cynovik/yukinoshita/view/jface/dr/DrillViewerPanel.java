/*
 * Shows a drill's collections as child ProblemOutlinePanel views made by FactoryImpl inside the
 * CollectionsPanel base. The inner Adapter, returned by getAdapter, registers the panel with the
 * event broker and hands OutlineMonitor calls to the base class. As a TieredModelEventNotifier, it
 * also passes the broker to the child panels returned by getAdaptables, both when the broker
 * changes and after show replaces the collections.
 */
package org.cynovik.yukinoshita.view.jface.dr;

import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.util.Adaptable;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.TieredModelEventNotifier;
import org.cynovik.yukinoshita.view.jface.board.CollectionsPanel;
import org.cynovik.yukinoshita.view.jface.board.IgoOutlinePanelFactory;
import org.cynovik.yukinoshita.view.monitor.OutlineMonitor;

/**
 * The panel that shows the collections of a drill.
 */
public class DrillViewerPanel
  extends CollectionsPanel<ProblemOutlinePanel>
  implements Adaptable
{
  /**
   * The adapter for {@code ModelEventNotifier} and {@code OutlineMonitor}.
   */
  private final Adapter adapter_ = new Adapter();

  /**
   * The event broker.
   */
  private EventBroker eventBroker_ =  EventBroker.NULL_BROKER;

  /**
   * Makes an instance.
   */
  public DrillViewerPanel()
  {
    // FactoryImpl supplies the ProblemOutlinePanel instances the base class asks for.
    super(new FactoryImpl(), 4);
  }

  /**
   * {@inheritDoc}
   *
   * @see org.cynovik.util.Adaptable#getAdapter(java.lang.Class)
   */
  @Override
  public Object getAdapter(final Class clazz)
  {
    if (clazz == null)
    {
      return null;
    }

    // Any type the adapter implements or extends matches.
    if (clazz.isInstance(adapter_))
    {
      return adapter_;
    }

    return null;
  }

  /**
   * The adapter for {@code ModelEventNotifier} and {@code OutlineMonitor}.
   */
  private class Adapter
    extends TieredModelEventNotifier 
    implements OutlineMonitor
  {

    /**
     * {@inheritDoc}
     *
     * @see org.cynovik.yukinoshita.events.ModelEventNotifier
     *   #setEventBroker(org.cynovik.yukinoshita.events.EventBroker)
     */
    @Override
    public void setEventBroker(final EventBroker broker)
    {
      ArgumentChecker.throwIfNull(broker);

      // The panel moves from the old broker to the new one before the broker goes to the child
      // panels.
      eventBroker_.removeView(DrillViewerPanel.this);
      eventBroker_ = broker;
      eventBroker_.addView(DrillViewerPanel.this);

      super.setEventBroker(broker);
    }

    /**
     * {@inheritDoc}
     *
     * @see org.cynovik.yukinoshita.events.TieredModelEventNotifier
     *   #getAdaptables()
     */
    @Override
    protected Adaptable[] getAdaptables()
    {
      // The typed empty array lets getPanels return the children as ProblemOutlinePanel[].
      return getPanels(new ProblemOutlinePanel[0]);
    }

    /**
     * {@inheritDoc}
     *
     * @see org.cynovik.yukinoshita.view.monitor.OutlineMonitor#show(
     *   org.cynovik.sgf.Collection[])
     */
    @Override
    public void show(final Collection[] collections)
    {
      set(collections);
      // The broker is sent again after set, so the child panels getAdaptables now returns receive
      // it.
      super.setEventBroker(eventBroker_);
    }

    /**
     * {@inheritDoc}
     *
     * @see org.cynovik.yukinoshita.view.monitor.OutlineMonitor
     *   #setFocus(org.cynovik.sgf.Collection)
     */
    @Override
    public void setFocus(final Collection collection)
    {
      // Focus handling is done by the CollectionsPanel base.
      DrillViewerPanel.this.setFocus(collection);
    }

    /**
     * {@inheritDoc}
     *
     * @see org.cynovik.yukinoshita.view.monitor.OutlineMonitor
     *   #setFocus(org.cynovik.sgf.RootGameTree)
     */
    @Override
    public void setFocus(final RootGameTree rootGameTree)
    {
      DrillViewerPanel.this.setFocus(rootGameTree);
    }
  }

  /**
   * The factory class.
   */
  private static class FactoryImpl
    implements IgoOutlinePanelFactory<ProblemOutlinePanel>
  {

    /**
     * {@inheritDoc}
     *
     * @see org.cynovik.yukinoshita.view.jface.board.IgoOutlinePanelFactory
     *   #create()
     */
    @Override
    public ProblemOutlinePanel create()
    {
      // Each call makes a new panel.
      return new ProblemOutlinePanel();
    }
  }
}
