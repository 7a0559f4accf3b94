package org.cynovik.yukinoshita.view.jface.dr;

import org.eclipse.jface.viewers.LabelProvider;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.view.provider.rgtlp.RootGameTreeLabelProvider;

/**
 * The labels of the drill editor tree: the input file name for an {@link IfElement}, and the
 * label of the current {@link RootGameTreeLabelProvider} for a game tree.
 */
class IfLabelProvider extends LabelProvider
{

  @Override
  public String getText(final Object element)
  {
    if (element instanceof IfElement)
    {
      return ((IfElement)element).getInputFileName();
    }
    if (element instanceof RootGameTree)
    {
      return Yukinoshita.context(element)
        .getProvider(RootGameTreeLabelProvider.class)
        .getLabel((RootGameTree)element);
    }
    return super.getText(element);
  }
}
