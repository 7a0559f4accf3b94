package org.cynovik.sgf.util.filter;

import org.cynovik.sgf.Collection;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.Value;
import org.cynovik.util.Filter;
import org.cynovik.util.FilterException;
import org.cynovik.util.NestedFilter;

/**
 * A filter which changes a copy of a collection, game tree by game tree,
 * node by node and property by property.
 * The source collection is not changed.
 */
public abstract class AbstractCollectionFilter extends NestedFilter<Collection>
{
  public AbstractCollectionFilter()
  {
    super();
  }

  public AbstractCollectionFilter(Filter<Collection> prefilter)
  {
    super(prefilter);
  }

  /**
   * Runs the prefilter, then filters a copy of its result.
   *
   * @throws IllegalStateException if the prefilter fails
   */
  @Override
  public Collection filter(Collection source)
  {
    final Collection result;
    try {
      result = new Collection(super.filter(source));
    } catch(FilterException e) {
      throw new IllegalStateException(e);
    }
    for(RootGameTree tree : result) {
      filterGameTree(tree, true);
    }
    return result;
  }

  /**
   * Filters the nodes of the tree, then its variations, in SGF order.
   *
   * @param isRoot true for a root game tree
   */
  protected void filterGameTree(GameTree tree, boolean isRoot)
  {
    for(Node node : tree.getSequence()) {
      filterNode(node);
    }
    for(GameTree child : tree.getChildren()) {
      filterGameTree(child, false);
    }
  }

  /**
   * Replaces every property by its filtered form.
   */
  protected void filterNode(Node node)
  {
    for(Property property : node.getProperties()) {
      final Property filtered = filterProperty(property);
      if(filtered.size() == 0) {
        node.removeProperty(property.sgfId());
      } else {
        node.addProperty(filtered);
      }
    }
  }

  /**
   * @return the filtered property; an empty property removes it from the node
   */
  protected Property filterProperty(Property property)
  {
    return property;
  }

  /**
   * @return a copy of the property with other values
   */
  protected static Property copyWithValues(Property property, Value[] values)
  {
    final Property result = new Property(property);
    result.clearValue();
    if(property.sgfId().permitsMultiValues()) {
      result.addValue(values);
    } else {
      result.setValue(values[0]);
    }
    return result;
  }
}
