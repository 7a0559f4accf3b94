/*
 * Extends the default root-tree labelling with a fallback: when no game name, event or player is
 * found, it builds a summary from the tree's game type. Games show size, handicap and the number
 * of moves along the main line. Problems show the result and the move count. Drills show how many
 * input files they list, and other types keep the empty label.
 */
package org.cynovik.yukinoshita.view.provider.rgtlp;

import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.Handicap;
import org.cynovik.sgf.type.Result;
import org.cynovik.sgf.type.SgfNumber;
import org.cynovik.sgf.util.BasicFinder;

/**
 ** 親クラスでラベルが得られない場合、
 ** ゲーム種別に応じたラベルを生成する。
 **
 ** @see RootGameTreeLabelProvider
 **/
public class GreedyRgtLabelProvider extends DefaultRgtLabelProvider {
    @Override
    public String displayName() {
        return super.displayName();
    }

    @Override
    public String getLabel(RootGameTree rgt) {
        String str = super.getLabel(rgt);
        if (str.length() != 0)
            return str;

        switch (rgt.getGameType()) {
        case GAME: return getLabelAsGame(rgt);
        case PROBLEM: return getLabelAsProblem(rgt);
        case DRILL: return getLabelAsDrill(rgt);
        default: return str;
        }
    }

    private String getLabelAsGame(RootGameTree rgt) {
        StringBuilder sb = new StringBuilder();

        // 局型 [ <サイズ>,<置碁>,<手数>手 ]
        sb.append(GameType.GAME.displayName()).append('[')
            .append(rgt.getSize().toString()).append(',');

        String strHandicap = makeHandicapLabel(rgt);
        if (strHandicap.length() != 0)
            sb.append(strHandicap).append(',');

        // For 150 moves the label reads <game>[<size>,<handicap>,150手]; without a usable handicap,
        // the handicap part and its comma are omitted.
        sb.append(countMoves(rgt)).append("手").append(']');

        return sb.toString();
    }

    private String makeHandicapLabel(RootGameTree rgt) {
        String strHandicap = BasicFinder.findDatum(rgt.getSequence(), SgfId.HANDICAP);
        if (strHandicap.length() == 0)
            return "";

        // A handicap value that does not parse as a number is left out instead of causing a
        // failure.
        SgfNumber sgfNumber = SgfNumber.parseQuietly(strHandicap);
        if (sgfNumber == null)
            return "";

        int value = sgfNumber.getIntValue();
        return new Handicap(value).displayName();
    }

    private int countMoves(RootGameTree rgt) {
        int moveCounter = 0;
        // Walks only the main line: after each tree's sequence it descends to child 0 and stops at
        // a tree without children, so moves in side variations are not counted.
        for (GameTree gt = rgt; gt != null;
            gt = (gt.getChildrenSize() == 0) ? null : gt.getChild(0)) {
            for (Node node : gt.getSequence()) {
                // A node counts once even if it holds both a black and a white move.
                if (node.contains(SgfId.BLACK) || node.contains(SgfId.WHITE))
                    moveCounter += 1;
            }
        }
        return moveCounter;
    }

    private String getLabelAsProblem(RootGameTree rgt) {
        StringBuilder sb = new StringBuilder();

        // 局型 [ <結果>,<手数>手 ]
        sb.append(GameType.PROBLEM.displayName()).append('[');

        String strResult = makeResultLabel(rgt);
        if (strResult.length() != 0)
            sb.append(strResult).append(',');

        sb.append(countMoves(rgt)).append("手").append(']');

        return sb.toString();
    }

    private String makeResultLabel(RootGameTree rgt) {
        String strResult = BasicFinder.findDatum(rgt.getSequence(), SgfId.RESULT);
        if (strResult.length() == 0)
            return "";

        Result result = Result.parse(strResult);
        // Results of kind OTHER show their raw text; wins append the score directly to the kind's
        // display name with no separator; any other kind shows just its display name.
        switch (result.getArchetype()) {
        case OTHER:
            return result.getValue();
        case BLACK_WIN:
        case WHITE_WIN:
            return result.getArchetype().displayName() + result.getScore();
        default:
            return result.getArchetype().displayName();
        }
    }

    private String getLabelAsDrill(RootGameTree rgt) {
        StringBuilder sb = new StringBuilder();

        // 局型 [ <問題数>問 ]
        sb.append(GameType.DRILL.displayName()).append('[')
            .append(countProblems(rgt)).append("問").append(']');

        return sb.toString();
    }

    private int countProblems(RootGameTree rgt) {
        String[] inputFiles = BasicFinder.findData(rgt.getSequence(), SgfId.INPUT_FILES);
        // Each value of the input-files property counts as one problem, and a missing property
        // counts as zero.
        return (inputFiles == null) ? 0 : inputFiles.length;
    }
}
