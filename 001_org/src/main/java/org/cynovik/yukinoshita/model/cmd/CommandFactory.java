/*
 * Static factory for property update commands on a node view; the protected constructor leaves it
 * to be used statically or subclassed.
 */
package org.cynovik.yukinoshita.model.cmd;

import org.cynovik.sgf.CardinalityType;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.NodeView;

/**
 * コマンドファクトリです。
 * <ul>
 *  <li>コマンドのインスタンスを生成します。</li>
 * </ul>
 */
public class CommandFactory {
  protected CommandFactory() { }

  /**
   * プロパティの更新コマンドを生成します。
   * @param text テキスト。
   * @param sgfId プロパティの種類。
   * @param nodeView プロパティを格納するノード。
   * @param distribute プロパティの種類を指定する場合は<b>true</b>。
   * @return プロパティの更新コマンド。値が変わらない場合は<b>null</b>。
   */
  public static UpdateProperty createUpdateProperty(
      final String text, final SgfId sgfId, final NodeView nodeView, boolean distribute){
    ArgumentChecker.throwIfNull(text, sgfId, nodeView);
    // Only single-cardinality ids are accepted; any other id throws.
    if (!sgfId.cardinalityType().equals(CardinalityType.SINGLE)){
      throw new IllegalArgumentException("Bad carinality, property must be single: " + sgfId);
    }
    Property property = nodeView.findProperty(sgfId);
    // A missing property counts as empty text, so clearing an absent property returns null.
    String currentValue = "";
    if (property != null) {currentValue = property.getString();}
    if (text.equals(currentValue)) {return null;}

    // Empty text removes the current value: current "B" with text "" yields a removal of the
    // property holding "B". Other text adds a new property without removing one. distribute passes
    // the id's property type, and null otherwise.
    if (text.equals("")){
      Property remove = new Property(sgfId, currentValue);
      return new UpdateProperty(new Property[]{remove}, null, distribute ? sgfId.propertyType() : null);
    } else {
      Property add = new Property(sgfId, text);
      return new UpdateProperty(new Property[]{}, add, distribute ? sgfId.propertyType() : null);
    }
  }
}
