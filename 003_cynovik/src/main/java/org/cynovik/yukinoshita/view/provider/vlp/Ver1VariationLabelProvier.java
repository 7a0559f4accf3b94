/*
 * Loads the variation labels once, when the class is initialized, by splitting a comma-separated
 * message into an array. getVariationLabel then indexes into that array. A negative index throws,
 * and an index past the end returns "".
 */
package org.cynovik.yukinoshita.view.provider.vlp;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.cynovik.ml.Message;
import org.cynovik.ml.Messages;

public class Ver1VariationLabelProvier implements VariationLabelProvider {

  private static final Message LB_DISPLAY_NAME = new Message(
      Ver1VariationLabelProvier.class, "lbDisplayName");

  private static final Messages msg_s_ = Messages.createByPackage(Ver1VariationLabelProvier.class);

  private static final String VARIATIONS = Messages.createKey(Ver1VariationLabelProvier.class,
      "Variations");

  private static final String[] variationLabels_s_;

  static {
    List<String> labels = new ArrayList<String>(27);
    final String src = msg_s_.get(VARIATIONS);
    // StringTokenizer returns no empty tokens, so "a,,b" yields just "a" and "b". A missing label
    // would therefore shift every later index down by one.
    StringTokenizer st = new StringTokenizer(src, String.valueOf(','));
    while(st.hasMoreTokens()) {
      labels.add(st.nextToken());
    }
    variationLabels_s_ = labels.toArray(new String[labels.size()]);
  }

  @Override
  public String getVariationLabel(int index) {
    if (index < 0) {
      throw new IllegalArgumentException("index is out of bounds: " + index);
    }
    // With labels "a,b,c", index 1 gives "b" and index 3 gives "".
    if (variationLabels_s_.length <= index) {
      return "";
    } else {
      return variationLabels_s_[index];
    }
  }

  @Override
  public String displayName() {
    return LB_DISPLAY_NAME.get();
  }
}
