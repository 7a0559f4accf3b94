/*
 * Lays out several game-info items side by side in one horizontal row composite. Node changes and
 * localization tables are passed to each item in the order the items were added. Items must be
 * added before createContents, since the row's children are built only there.
 */
package org.cynovik.yukinoshita.view.jface.gi;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.cynovik.swt.Layouts;
import org.cynovik.swt.WidgetContainer;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

public class GiLine implements WidgetContainer, NodeMonitor {
  private Composite composite_;
  private final List< GiItem> giItems_;

  public GiLine() {
    giItems_ = new ArrayList< GiItem>();
  }

  @Override
  public Control createContents( final Composite parent) {
    ArgumentChecker.throwIfNull( parent);

    composite_ = new Composite( parent, SWT.NONE);
    composite_.setLayout( Layouts.createRow( SWT.HORIZONTAL, 0, 0));

    for ( final GiItem giItem : giItems_) {
      giItem.createContents( composite_);
    }

    return composite_;
  }

  @Override
  public void dispose() {
  }

  public void addItem( final GiItem giItem) {
    giItems_.add( giItem);
  }

  @Override
  public void currentChanged( final NodeView sgfNode) {
    ArgumentChecker.throwIfNull( sgfNode);

    for ( final GiItem giItem : giItems_) {
      giItem.currentChanged( sgfNode);
    }
  }

  public void setLabel( final Properties valueMap) {
    ArgumentChecker.throwIfNull( valueMap);

    for ( final GiItem giItem : giItems_) {
      giItem.setLocalizedLabel( valueMap);
    }
  }

  public void setWidth( final int frameWidth_) {
    // The width is passed on only when the line holds exactly one item; with zero or several items
    // the call does nothing.
    if ( giItems_.size() != 1) {
      return;
    }
    for ( final GiItem giItem : giItems_) {
      giItem.setWidth( frameWidth_);
    }
  }

  public Control getControl() {
    return composite_;
  }
}
