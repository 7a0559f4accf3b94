package org.cynovik.sgf;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.cynovik.util.ArgumentChecker;

/**
 * Simple wrapper of List, but implements not ListIterator but Iterator.
 */
public final class Sequence implements Iterable<Node>
{
   /** Iterator of Node */
   public static class Iterator implements java.util.Iterator<Node>
   {
      private Iterator(List<Node> list)
      {
         // remove is refused, so the list changes only through Sequence methods.
         iterator_ = list.listIterator();
      }
      
      public boolean hasNext()
      {
         return iterator_.hasNext();
      }

      public Node next()
      {
         return iterator_.next();
      }

      public void remove()
      {
         throw new UnsupportedOperationException();
      }
      
      private final ListIterator<Node> iterator_;
   }
   
   public Sequence()
   {
      nodes_ = new ArrayList<Node>();
   }
   
   /** Copy constructor */
   public Sequence(Sequence src)
   {
      ArgumentChecker.throwIfNull(src);
      nodes_ = new ArrayList<Node>(src.nodes_.size());
      for (Node node : src.nodes_)
      {
         // Nodes are copied, so node edits on the copy stay out of src.
         nodes_.add(new Node(node));
      }
   }
   
   /** Add given Node to head of list. */
   public void addFirst(Node node)
   {
      // Null is not rejected here or in addLast.
      nodes_.add(0, node);
   }
   
   /** Add given Node to end of list. */
   public void addLast(Node node)
   {
      nodes_.add(node);
   }
   
   /**
    * @throws NullArgumentException if insertPoint is null.
    * @throws IllegalArgumentException if given insertPoint does not contains in list.
    */
   public void insert(Node node, Node insertPoint)
   {
      ArgumentChecker.throwIfNull(insertPoint);
      // Identity match, since Node does not override equals. The node ends up just before
      // insertPoint.
      int index = nodes_.indexOf(insertPoint);
      if (index == -1) throw new IllegalArgumentException();
      nodes_.add(index, node);
   }
   
   /**
    * @throws NullArgumentException if sequence is null.
    */
   public void addAll(Sequence sequence)
   {
      ArgumentChecker.throwIfNull(sequence);
      // The nodes are shared, not copied, so each Node then sits in both sequences.
      nodes_.addAll(sequence.nodes_);
   }
   
   /** Removes the Node from list, returns true if successfully removed. */
   public boolean remove(Node node)
   {
      return nodes_.remove(node);
   }
   
   /** Removes and returns last element of list, or null if list is empty. */
   public Node removeLast()
   {
      // Returns null on an empty list instead of throwing.
      return (nodes_.size() > 0) ? nodes_.remove(nodes_.size() - 1) : null;
   }
   
   public void clear()
   {
      nodes_.clear();
   }
   
   /** List size is zero? */
   public boolean isEmpty()
   {
      return nodes_.isEmpty();
   }
   
   /** Returns list size. */
   public int size()
   {
      return nodes_.size();
   }
   
   /** Returns first element of list. */
   public Node getFirst()
   {
      // Unlike getLast, this throws IndexOutOfBoundsException on an empty list.
      return nodes_.get(0);
   }
   
   /** Returns last element of list. */
   public Node getLast()
   {
      return (nodes_.size() > 0) ? nodes_.get(nodes_.size() - 1) : null;
   }
   
   /** Returns array of the elements. */
   public Node[] getNodes()
   {
      return nodes_.toArray(new Node[nodes_.size()]);
   }
   
   /** Returns read-only Iterator. */
   public Iterator iterator()
   {
      return new Iterator(nodes_);
   }
   
   
   private final List<Node> nodes_;
}
