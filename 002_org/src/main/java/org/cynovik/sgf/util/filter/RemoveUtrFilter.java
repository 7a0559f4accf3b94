/*
 * Copies a collection and clears the text outside the brackets, as chosen by an option. Trees,
 * nodes and properties are visited in the order the base class gives. The option sets whether root
 * trees lose their surrounding UTR, and whether everything inside, from child trees to value UTRs,
 * is cleared.
 */
package org.cynovik.sgf.util.filter;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.Value;
import org.cynovik.util.Filter;

/**
 * Removes the text outside the brackets (UTR).
 */
public class RemoveUtrFilter extends AbstractCollectionFilter
{
  /**
   * Which UTR is removed.
   */
  public enum Option
  {
    /** All UTR. */
    REMOVE_ALL(true, true),
    /** UTR inside root game trees. */
    REMOVE_IN_SGF(true, false),
    /** UTR before and after root game trees. */
    REMOVE_BETWEEN_SGF(false, true),
    /** Nothing. */
    REMOVE_NONE(false, false);

    private final boolean inSgf_;
    private final boolean betweenSgf_;
    private final String displayName_;

    Option(boolean inSgf, boolean betweenSgf)
    {
      inSgf_ = inSgf;
      betweenSgf_ = betweenSgf;
      displayName_ = new Message(getClass(), name()).get();
    }

    @Override
    public String toString()
    {
      return displayName_;
    }
  }

  /**
   * With no setOption call, all UTR is removed.
   */
  private Option option_ = Option.REMOVE_ALL;

  public RemoveUtrFilter(Filter<Collection> prefilter)
  {
    super(prefilter);
  }

  public void setOption(Option option)
  {
    ArgumentChecker.throwIfNull(option);
    option_ = option;
  }

  @Override
  protected void filterGameTree(GameTree tree, boolean isRoot)
  {
    // Root trees follow the between-SGF flag and child trees follow the in-SGF flag. With
    // REMOVE_BETWEEN_SGF, only the root tree's open and close UTR are cleared.
    if(isRoot ? option_.betweenSgf_ : option_.inSgf_) {
      tree.setOpenUtr("");
      tree.setCloseUtr("");
    }
    super.filterGameTree(tree, isRoot);
  }

  @Override
  protected void filterNode(Node node)
  {
    // Node UTR counts as inside the SGF, so REMOVE_BETWEEN_SGF leaves it untouched.
    if(option_.inSgf_) {
      node.setOpenUtr("");
      node.setCloseUtr("");
    }
    super.filterNode(node);
  }

  @Override
  protected Property filterProperty(Property property)
  {
    // Returning the same property keeps it as it is; the base class adds it back to the node
    // because it still has values.
    if(!option_.inSgf_) {
      return property;
    }
    final Value[] values = property.getValues();
    for(int i = 0; i < values.length; i++) {
      // Each value is rebuilt from its string alone, so its open UTR is not carried into the copy.
      values[i] = new Value(values[i].getString());
    }
    final Property result = copyWithValues(property, values);
    result.setOpenUtr("");
    result.setCloseUtr("");
    return result;
  }
}
