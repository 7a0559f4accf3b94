/*
 * Turns a variation index into a label. CONTEXT is built from the interface class and a
 * Ver1VariationLabelProvier instance.
 */
package org.cynovik.yukinoshita.view.provider.vlp;

import org.cynovik.util.Provider;
import org.cynovik.yukinoshita.context.ProviderContextValue;

public interface VariationLabelProvider extends Provider {

  public static final ProviderContextValue<VariationLabelProvider> CONTEXT =
      new ProviderContextValue<VariationLabelProvider>(VariationLabelProvider.class,
            new Ver1VariationLabelProvier());

  public String getVariationLabel(int index);
}
