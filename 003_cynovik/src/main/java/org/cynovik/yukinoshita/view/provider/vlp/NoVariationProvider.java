package org.cynovik.yukinoshita.view.provider.vlp;

import org.cynovik.ml.MessageResource;

public final class NoVariationProvider implements VariationLabelProvider {

  private static final MessageResource LB_DISPLAY_NAME = new MessageResource(NoVariationProvider.class,
      "lbDisplayName");

  /**
   * Every variation gets an empty label, whatever the index.
   */
  @Override
  public String getVariationLabel(int index) {
    return "";
  }

  @Override
  public String displayName() {
    return LB_DISPLAY_NAME.get();
  }
}
