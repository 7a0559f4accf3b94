/*
 * Turns a RootGameTree into a label string. CONTEXT is built from the interface class and a
 * DefaultRgtLabelProvider instance.
 */
package org.cynovik.yukinoshita.view.provider.rgtlp;

import org.cynovik.sgf.RootGameTree;
import org.cynovik.util.Provider;
import org.cynovik.yukinoshita.context.ProviderContextValue;

public interface RootGameTreeLabelProvider extends Provider {

  public static final ProviderContextValue<RootGameTreeLabelProvider> CONTEXT =
      new ProviderContextValue<RootGameTreeLabelProvider>(RootGameTreeLabelProvider.class,
          new DefaultRgtLabelProvider());

  public String getLabel(RootGameTree rootGameTree);

}
