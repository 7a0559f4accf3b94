package org.cynovik.yukinoshita.view.jface.dr;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.cynovik.sgf.Collection;

/**
 * The content of the drill editor tree: the input files ({@link IfElement}) at the top and the
 * game trees of each file below them.
 */
class IfContentProvider implements ITreeContentProvider
{

  /**
   * The input, an {@link IfElement} array.
   */
  private IfElement[] elements_ = new IfElement[0];

  @Override
  public void inputChanged(final Viewer viewer, final Object oldInput,
    final Object newInput)
  {
    elements_ = (newInput instanceof IfElement[])
      ? (IfElement[])newInput : new IfElement[0];
  }

  @Override
  public Object[] getElements(final Object inputElement)
  {
    return elements_;
  }

  /**
   * An input file has its game trees as children; a file that cannot be read has none.
   */
  @Override
  public Object[] getChildren(final Object parentElement)
  {
    if (!(parentElement instanceof IfElement))
    {
      return new Object[0];
    }
    Collection collection = ((IfElement)parentElement).getCollection();
    if (collection == null)
    {
      return new Object[0];
    }
    Object[] children = new Object[collection.size()];
    for (int i = 0; i < children.length; ++i)
    {
      children[i] = collection.get(i);
    }
    return children;
  }

  @Override
  public Object getParent(final Object element)
  {
    for (IfElement e : elements_)
    {
      for (Object child : getChildren(e))
      {
        if (child == element)
        {
          return e;
        }
      }
    }
    return null;
  }

  @Override
  public boolean hasChildren(final Object element)
  {
    return getChildren(element).length != 0;
  }
}
