/*
 * A variation label provider that returns "" for every index; only its display name is localized.
 */
package org.cynovik.yukinoshita.view.provider.vlp;

import org.cynovik.ml.Message;

public final class NoVariationProvider implements VariationLabelProvider {

  private static final Message LB_DISPLAY_NAME = new Message(NoVariationProvider.class,
      "lbDisplayName");

  @Override
  public String getVariationLabel(int index) {
    return "";
  }

  @Override
  public String displayName() {
    return LB_DISPLAY_NAME.get();
  }
}
