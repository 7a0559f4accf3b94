/*
 * A read-only sequence of node views with a current position and a size.
 */
package org.cynovik.yukinoshita.model;

public abstract interface NodeList
{
  public abstract NodeView getNodeView(int index);
  
  public abstract NodeView getCurrentNodeView();
  
  public abstract int getPositionIndex();
  
  public abstract NodeView getLastNodeView();
  
  public abstract int size();
}
