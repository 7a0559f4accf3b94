package org.cynovik.sgf;

import java.util.EventListener;

/**
 * Listener for collection events
 */
public interface CollectionListener extends EventListener
{
   /**
    * Called once per Collection.addLast, after the tree is appended to the list.
    */
   public void rootGameTreeAppended(CollectionEvent e);

   /**
    * Called once per successful Collection.remove, after the tree is already gone from the list.
    */
   public void rootGameTreeRemoved(CollectionEvent e);
}
