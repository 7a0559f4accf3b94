/*
 * Keeps only properties whose ids are in a set and removes the rest from the filtered copy of the
 * collection; an empty set removes every property.
 */
package org.cynovik.sgf.util.filter;

import java.util.HashSet;
import java.util.Set;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.util.Filter;

public class SgfIdFilter extends AbstractCollectionFilter
{
  private final Set<SgfId> included_ = new HashSet<SgfId>();

  public SgfIdFilter()
  {
    // The cast picks this constructor, since a bare null would fit both the Filter and the SgfId
    // array parameters.
    this((Filter<Collection>) null);
  }

  public SgfIdFilter(SgfId... ids)
  {
    this(null, ids);
  }

  public SgfIdFilter(Filter<Collection> filter)
  {
    this(filter, new SgfId[] {});
  }

  /**
   * If ids is empty, no properties are allowed to pass.
   *
   * @param ids
   */
  public SgfIdFilter(Filter<Collection> filter, SgfId... ids)
  {
    super(filter);

    setSgfIds(ids);
  }

  public final void setSgfIds(SgfId... ids)
  {
    // Clearing first makes each call replace the earlier ids.
    included_.clear();
    for(SgfId id : ids) {
      included_.add(id);
    }
  }

  @Override
  protected Property filterProperty(Property property)
  {
    ArgumentChecker.throwIfNull(property);

    if(included_.contains(property.sgfId())) {
      return property;
    } else {
      // A property of size zero makes filterNode remove it from the node.
      return new Property();
    }
  }
}
