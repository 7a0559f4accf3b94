/*
 * Builds a label for a game tree from the root sequence's properties, trying three sources in
 * order. The first is the game name. Next comes the event, with its round in brackets. Last comes
 * "white vs black", each player with a rank in brackets. The first source that gives a non-empty
 * string wins, and an empty datum counts as absent throughout.
 */
package org.cynovik.yukinoshita.view.provider.rgtlp;

import org.cynovik.ml.MessageResource;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.Sequence;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.util.BasicFinder;
import org.cynovik.util.ArgumentChecker;

public class DefaultRgtLabelProvider implements RootGameTreeLabelProvider {
  private static final MessageResource LB_DISPLAY_NAME = new MessageResource(
      DefaultRgtLabelProvider.class, "lbDisplayName");
  private static final MessageResource LB_VERSUS = new MessageResource(
      DefaultRgtLabelProvider.class, "lbVersus");
  private static final MessageResource LB_UNKNOWN = new MessageResource(
      DefaultRgtLabelProvider.class, "lbUnknown");

  @Override
  public String getLabel(RootGameTree rootGameTree) {
    ArgumentChecker.throwIfNull(rootGameTree);
    Sequence sequence = rootGameTree.getSequence();

    // The game name wins outright, so event and player data are never read when it is set.
    String datum = composeGameName(sequence);
    if (!datum.equals("")) {
      return datum;
    }

    datum = composeEventInfo(sequence);
    if (!datum.equals("")) {
      return datum;
    }

    return composePlayerInfo(sequence);
  }

  private String composeGameName(Sequence sequence) {
    return BasicFinder.findDatum(sequence, SgfId.GAME_NAME);
  }

  private String composeEventInfo(Sequence sequence) {
    Node node = BasicFinder.findNode(sequence, SgfId.EVENT);
    if (node != null) {
      // Event and round are read from the same node, namely the first one found that holds EVENT.
      return compose(node, SgfId.EVENT, SgfId.ROUND);
    }
    return "";
  }

  private String composePlayerInfo(Sequence sequence) {
    Node node = BasicFinder.findNode(sequence, SgfId.PLAYER_WHITE);
    // The node holding the white player is preferred, else the one holding the black player. Both
    // sides are then read from that single node.
    node = (node != null)? node : BasicFinder.findNode(sequence, SgfId.PLAYER_BLACK);
    if (node == null) {
      return "";
    }

    StringBuilder stringBuffer = new StringBuilder();
    String white = compose(node, SgfId.PLAYER_WHITE, SgfId.WHITE_RANK);
    // A side with no name shows the unknown label, so a node with only a black player B gives
    // "<unknown> <versus> B".
    stringBuffer.append("".equals(white)? LB_UNKNOWN.get() : white);
    stringBuffer.append(' ').append(LB_VERSUS.get()).append(' ');
    String black = compose(node, SgfId.PLAYER_BLACK, SgfId.BLACK_RANK);
    stringBuffer.append("".equals(black)? LB_UNKNOWN.get() : black);

    return stringBuffer.toString();
  }

  private String compose(Node node, SgfId mainType, SgfId subType) {
    String main = BasicFinder.findDatum(node, mainType);
    if (node == null || "".equals(main)) {
      return "";
    }
    String sub = BasicFinder.findDatum(node, subType);
    // With main M and sub S this gives "M [S]"; an empty sub gives plain M.
    return sub.equals("")? main : new StringBuilder(String.valueOf(main)).append(" [").append(sub).append("]")
        .toString();
  }

  @Override
  public String displayName() {
    return LB_DISPLAY_NAME.get();
  }

}
