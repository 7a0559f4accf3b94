/*
 * Builds one text naming a whole SGF collection, meant for use as a file name. The text is the
 * first non-empty root-tree label, followed by bracketed game and problem counts when more than
 * one such tree is present.
 */
package org.cynovik.yukinoshita.view.provider.clp;

import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.view.provider.rgtlp.GreedyRgtLabelProvider;

/**
 ** ファイル名として適当な文字列を生成する。
 **/
public class ForFileNameCollectionProvider implements CollectionLabelProvider {
    private static Message LB_RGT_GAME_COUNTER = new Message(
        ForFileNameCollectionProvider.class, "lbRgtGameCounter");
    private static Message LB_RGT_PROBLEM_COUNTER = new Message(
        ForFileNameCollectionProvider.class, "lbRgtProblemCounter");

    public String getLabel(Collection collection) {
        ArgumentChecker.throwIfNull(collection);

        StringBuilder sb = new StringBuilder();
        int gameCounter = 0, problemCounter = 0;
        GreedyRgtLabelProvider rlp = new GreedyRgtLabelProvider();
        // Labels are requested tree by tree only until one is non-empty; later trees only add to
        // the counts, and types other than game and problem are not counted.
        for (RootGameTree rgt : collection) {
            if (sb.length() == 0)
                sb.append(rlp.getLabel(rgt));
            switch (rgt.getGameType()) {
            case GAME:
                gameCounter += 1;
                break;
            case PROBLEM:
                problemCounter += 1;
                break;
            default:
                break;
            }
        }
        // With zero or one counted tree the label stands alone, so an empty collection gives an
        // empty string.
        if (gameCounter + problemCounter <= 1)
            return sb.toString();

        if (gameCounter != 0)
            sb.append('[').append(LB_RGT_GAME_COUNTER.get(new Integer(gameCounter)));
        // The separator depends on whether the game part already opened the bracket: 3 games and 2
        // problems give label[games,problems], while 0 games and 2 problems give label[problems].
        if (problemCounter != 0)
            sb.append((gameCounter != 0) ? ',' : '[')
                .append(LB_RGT_PROBLEM_COUNTER.get(new Integer(problemCounter)));
        sb.append(']');
        return sb.toString();
    }
}
