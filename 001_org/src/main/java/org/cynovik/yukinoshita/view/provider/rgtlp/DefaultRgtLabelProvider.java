/*
 * Chooses a label for a root game tree from the properties in its sequence. It uses the game name
 * if present, otherwise the event with its round, otherwise a white-versus-black pairing of player
 * names and ranks. An empty string from the finder counts as absent at each step, and the result
 * is empty when none of these is found.
 */
package org.cynovik.yukinoshita.view.provider.rgtlp;

import org.cynovik.ml.Message;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.Sequence;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.util.BasicFinder;
import org.cynovik.lang.ArgumentChecker;

/**
 ** ゲーム名、イベント情報、対局者情報の順に
 ** 最初に得られたものをラベルとする {@link RootGameTreeLabelProvider} 。
 **/
public class DefaultRgtLabelProvider implements RootGameTreeLabelProvider {

    private static final Message LB_DISPLAY_NAME = new Message(
        DefaultRgtLabelProvider.class, "lbDisplayName");
    private static final Message LB_VERSUS = new Message(
        DefaultRgtLabelProvider.class, "lbVersus");
    private static final Message LB_UNKNOWN = new Message(
        DefaultRgtLabelProvider.class, "lbUnknown");

    @Override
    public String getLabel(RootGameTree rgt) {
        ArgumentChecker.throwIfNull(rgt);

        Sequence seq = rgt.getSequence();
        String strGameName = composeGameName(seq);
        if (!strGameName.equals(""))
            return strGameName;
        String strEventInfo = composeEventInfo(seq);
        if (!strEventInfo.equals(""))
            return strEventInfo;
        return composePlayerInfo(seq);
    }

    private String composeGameName(Sequence seq) {
        return BasicFinder.findDatum(seq, SgfId.GAME_NAME);
    }

    private String composeEventInfo(Sequence seq) {
        // Only the first node that carries an event is used, and the round is read from that same
        // node.
        Node node = BasicFinder.findNode(seq, SgfId.EVENT);
        return (node == null)
            ? ""
            : compose(node, SgfId.EVENT, SgfId.ROUND);
    }

    private String composePlayerInfo(Sequence seq) {
        // White is looked for first; both players and their ranks are then read from whichever
        // node was found, and a missing side is shown as the unknown message.
        Node node = BasicFinder.findNode(seq, SgfId.PLAYER_WHITE);
        if (node == null)
            node = BasicFinder.findNode(seq, SgfId.PLAYER_BLACK);
        if (node == null)
            return "";

        StringBuilder sb = new StringBuilder();
        String strWhite = compose(node, SgfId.PLAYER_WHITE, SgfId.WHITE_RANK);
        sb.append("".equals(strWhite) ? LB_UNKNOWN.get() : strWhite);
        sb.append(' ').append(LB_VERSUS.get()).append(' ');
        String strBlack = compose(node, SgfId.PLAYER_BLACK, SgfId.BLACK_RANK);
        sb.append("".equals(strBlack) ? LB_UNKNOWN.get() : strBlack);

        return sb.toString();
    }

    private String compose(Node node, SgfId idName, SgfId idRank) {
        String name = BasicFinder.findDatum(node, idName);
        // Without a name the rank is ignored; name A with rank 5d gives "A [5d]", and name A with
        // no rank gives just "A".
        if (name.equals(""))
            return "";
        String rank = BasicFinder.findDatum(node, idRank);
        return rank.equals("") ? name : name + " [" + rank + "]";
    }

    @Override
    public String displayName() {
        return LB_DISPLAY_NAME.get();
    }
}
