/*
 * Turns a NodeView into a label string. CONTEXT is built from the interface class and a
 * Ver1NodeLabelProvider instance.
 */
package org.cynovik.yukinoshita.view.provider.nlp;

import org.cynovik.util.Provider;
import org.cynovik.yukinoshita.context.ProviderContextValue;
import org.cynovik.yukinoshita.model.NodeView;

public interface NodeViewLabelProvider extends Provider {

  public static final ProviderContextValue<NodeViewLabelProvider> CONTEXT =
      new ProviderContextValue<NodeViewLabelProvider>(
            NodeViewLabelProvider.class, new Ver1NodeLabelProvider());

  String getLabel(NodeView node);

}
