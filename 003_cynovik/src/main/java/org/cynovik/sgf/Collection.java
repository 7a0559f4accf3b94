package org.cynovik.sgf;

import java.io.File;
import java.util.LinkedList;
import java.util.ListIterator;

import org.cynovik.io.FileSnapshot;
import org.cynovik.sgf.parser.SgfParserLogger;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.util.WeakedList;

/**
 * Collection of GameTree.
 */
public class Collection implements Iterable<RootGameTree>
{
   /** Iterator of GameTree list */
   public static class Iterator implements java.util.Iterator<RootGameTree>
   {
      private Iterator(Collection collection)
      {
         // The iterator reads the live list in order. Changing the collection while iterating
         // makes the list iterator fail on the next call.
         iterator_ = collection.rootGameTrees_.listIterator(); 
      }
      
      public boolean hasNext()
      {
         return iterator_.hasNext();
      }

      public RootGameTree next()
      {
         return iterator_.next();
      }

      public void remove()
      {
         // Removal through the iterator is refused, so Collection.remove, which notifies
         // listeners, is the only way to drop a tree.
         throw new UnsupportedOperationException();
      }
      
      private final ListIterator<RootGameTree> iterator_;
   }
   
   /** Constructor */
   public Collection()
   {
      listeners_ = new WeakedList<CollectionListener>();
      fileSnapshot_ = null;
      parserLog_ = null;
      rootGameTrees_ = new LinkedList<RootGameTree>();
   }

   /** Copy constructor */
   public Collection(Collection src)
   {
      // The same FileSnapshot instance is shared with src rather than rebuilt.
      fileSnapshot_ = src.fileSnapshot_;
      listeners_ = new WeakedList<CollectionListener>();
      // Listeners carry over, so the copy notifies the same listeners as src.
      listeners_.addAll(src.listeners_);
      if (src.parserLog_ != null) parserLog_ = new SgfParserLogger(src.parserLog_);
      else parserLog_ = null;
      
      rootGameTrees_ = new LinkedList<RootGameTree>();
      // Each tree goes through RootGameTree's copy constructor, so adding or removing trees on the
      // copy leaves src's list untouched.
      for (RootGameTree rgt : src.rootGameTrees_)
      {
         rootGameTrees_.add(new RootGameTree(rgt));
      }
   }
   
   /** Add a listener. */
   public void addListener(CollectionListener listener)
   {
      // A null listener is silently ignored rather than rejected.
      if (listener == null) return;
      listeners_.add(listener);
   }
   
   /** Remove a listener. */
   public void removeListener(CollectionListener listener)
   {
      listeners_.remove(listener);
   }
   
   /**
    * Add given GameTree at last of list.
    * @throws NullArgumentException if gameTree is null.
    */
   public void addLast(RootGameTree rootGameTree)
   {
      ArgumentChecker.throwIfNull(rootGameTree);
      // Adding fires no event; listeners hear only about removals.
      rootGameTrees_.addLast(rootGameTree);
   }
   
   /**
    * Removes the given GameTree from this collection, if it's present.
    * If this collection does not contains GameTree,
    * simply returns false without updating this collection.
    * 
    * @return true if rootGameTree was removed from collection.
    * @throws NullArgumentException if rootGameTree is null.
    */
   public boolean remove(RootGameTree rootGameTree)
   {
      ArgumentChecker.throwIfNull(rootGameTree);
      // LinkedList.remove matches by equals and drops only the first match. Listeners are told
      // only when something was actually removed.
      if (!rootGameTrees_.remove(rootGameTree)) return false;
            
      CollectionEvent event = new CollectionEvent(this, this, rootGameTree);
      for (CollectionListener listener : listeners_)
      {
         listener.rootGameTreeRemoved(event);
      }
      return true;
   }
   
   /** Set source file */
   public void setFile(File file)
   {
      // Null clears the source, after which getFile returns null.
      if (file == null) fileSnapshot_ = null;
      else fileSnapshot_ = new FileSnapshot(file);
   }
   
   /** Set parser logger used for loading this collection. */
   public void setParserLog(SgfParserLogger log)
   {
      parserLog_ = log;
   }
   
   /** Returns indexed element GameTree. */
   public RootGameTree get(int index)
   {
      // Throws IndexOutOfBoundsException outside 0 to size()-1. LinkedList.get walks the list, so
      // indexed loops are quadratic.
      return rootGameTrees_.get(index);
   }
   
   /** Returns size of inside list. */
   public int size()
   {
      return rootGameTrees_.size();
   }
   
   /**
    * Returns source file, or null if the collection is not created from file.
    */
   public File getFile()
   {
      return fileSnapshot_ != null ? fileSnapshot_.file() : null;
   }
   
   /** Returns snapshot of temporal collection source file. May be null. */
   public FileSnapshot getFileSnapshot()
   {
      return fileSnapshot_;
   }
   
   /** Returns parser logger used for loading this collection, or null.*/
   public SgfParserLogger getParserLog()
   {
      return parserLog_;
   }
   
   /** Returns iterator over the GameTrees in list order. */
   public Iterator iterator()
   {
      return new Iterator(this);
   }
   
   private final WeakedList<CollectionListener> listeners_;
   private FileSnapshot fileSnapshot_;
   private SgfParserLogger parserLog_;
   private final LinkedList<RootGameTree> rootGameTrees_;
}
