package org.cynovik.sgf;

import java.util.ArrayList;
import java.util.List;

import org.cynovik.util.ArgumentChecker;

/**
 * SGF C: (gametree)
 * A game is described as a tree of nodes, so it is called gametrees.
 * Constisted sequence object, elements of this object later,
 * and an openUtr and an closeUtr object.
 */
public class GameTree
{
   /**
    * Constructor
    */
   public GameTree()
   {
      parent_ = null;
      sequence_ = new Sequence();
      gameTrees_ = new ArrayList<GameTree>();
      // Starts empty. The setters reject null, so neither field is ever null.
      openUtr_ = "";
      closeUtr_ = "";
   }
   
   /** Copy constructor */
   public GameTree(GameTree src)
   {
      ArgumentChecker.throwIfNull(src);
      parent_ = src.parent_;
      // The sequence and every child subtree are copied recursively, so edits to the copy's nodes
      // stay out of src.
      sequence_ = new Sequence(src.sequence_);
      gameTrees_ = new ArrayList<GameTree>(src.gameTrees_.size());
      for (GameTree gameTree : src.gameTrees_)
      {
         GameTree copy = new GameTree(gameTree);
         copy.parent_ = this;
         gameTrees_.add(copy);
      }
      openUtr_ = src.openUtr_;
      closeUtr_ = src.closeUtr_;
   }
   
   /**
    * Return direct sequence object
    */
   public Sequence getSequence()
   {
      return sequence_;
   }

   /** Add child GameTree */
   public void addGameTree(GameTree child)
   {
      ArgumentChecker.throwIfNull(child);
      // Rejects a child already attached anywhere below this tree. The check is by identity.
      if (contains(child)) throw new IllegalArgumentException();
      // A subtree with no nodes in it or below it is dropped silently, and its parent is left
      // unchanged.
      if (child.countNodes() == 0) return;
      gameTrees_.add(child);
      child.parent_ = this;
   }
   
   /** Remove child GameTree */
   public boolean removeGameTree(GameTree child)
   {
      // Only direct children are searched. On success the child's parent link is cleared.
      if (gameTrees_.remove(child))
      {
         child.parent_ = null;
         return true;
      }
      return false;
   }
   
   /** Clear collection */
   public void clearGameTree()
   {
      // Parent links are cleared before the list is emptied, so detached children no longer point
      // here.
      for (GameTree child : gameTrees_)
      {
         child.parent_ = null;
      }
      gameTrees_.clear();
   }
   
   /** Return parent GameTree. */
   public GameTree getParent()
   {
      return parent_;
   }

   /** Return indexed child GameTree. */
   public GameTree getChild(int index)
   {
      return gameTrees_.get(index);
   }
   
   /** Return copy of child array */
   public GameTree[] getChildren()
   {
      return gameTrees_.toArray(new GameTree[gameTrees_.size()]);
   }
   
   /** Return size of child GameTree */
   public int getChildrenSize()
   {
      return gameTrees_.size();
   }
   
   /** Count and return number of nodes in this GameTree tree. */
   public int countNodes()
   {
      // Recursive total. For example, a sequence of 3 plus children holding 2 and 4 nodes gives 9.
      int count = 0;
      for (GameTree gameTree : gameTrees_)
      {
         count += gameTree.countNodes();
      }
      count += sequence_.size();
      return count;
   }
   
   /** Return true if given GameTree is a descendant of this one. */
   public boolean contains(GameTree tree)
   {
      for (GameTree target : gameTrees_)
      {
         // Depth-first search by identity over all descendants. The tree itself does not count.
         if (target == tree || target.contains(tree)) return true;
      }
      return false;
   }
   
   /** Return true if given GameTree is a direct child of this one. */
   public boolean containsDirectly(GameTree tree)
   {
      return gameTrees_.contains(tree);
   }
   
   /**
    * @throws NullArgumentException if value is null
    */
   public void setOpenUtr(String value)
   {
      ArgumentChecker.throwIfNull(value);
      openUtr_ = value;
   }
   
   /**
    * @throws NullArgumentException if value is null
    */
   public void setCloseUtr(String value)
   {
      ArgumentChecker.throwIfNull(value);
      closeUtr_ = value;
   }
   
   public String getOpenUtr()
   {
      return openUtr_;
   }
   
   public String getCloseUtr()
   {
      return closeUtr_;
   }
   
   private GameTree parent_;
   private final Sequence sequence_;
   private final List<GameTree> gameTrees_;
   private String openUtr_;
   private String closeUtr_;
}
