/*
 * Handles a player's move while a problem is being solved. The move is matched against the node
 * tree, the board is redrawn, an opponent reply is picked at random among the stored variations,
 * and the attempt is judged once the line has reached its last node. A move that matches no
 * variation and differs from the expected next move is added as a new variation; when this happens
 * at a branching node, the attempt is reported WRONG at once. At the end, a line that took
 * variation 0 at every node is CORRECT. Any other line is CORRECT only when its last node is
 * marked emphasized-good for the player's color.
 */
package org.cynovik.yukinoshita.view.cmd;

import java.util.Random;

import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfDouble;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.sgf.util.Stone;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.ProblemStatus;
import org.cynovik.yukinoshita.model.cmd.AddVariation;
import org.cynovik.yukinoshita.model.cmd.SelectVariation;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;

/**
 * 問題の解答中にプレイヤーが着手するコマンドです。
 */
public class MoveInProblemCommand extends AbstractCommand4View {

    /**
     * The point the player clicked; the constructor rejects null.
     */
    private final SgfPoint point_;

    // ====================================================================
    // constructor
    // ////////////////////////////////////////////////////////////////////

    /**
     * {@link MoveInProblemCommand}を構築し、パラメータを設定します。
     * 
     * @throws IllegalArgumentException
     *             <code>point</code>がnullの場合
     */
    public MoveInProblemCommand(SgfPoint point) {
        ArgumentChecker.throwIfNull(point);
        this.point_ = point;
    }
    
    
    // ====================================================================
    // implementations / overrides
    // ////////////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    public void execute() {
        this.throwIfNotSetup();
        RgtProxy model = this.getCollectionProxy().getActive();

        //プレイヤーの手を作成
        boolean variationAdded = this.selectPlayerMove(model, this.point_);
        //FIXME 特定コメントの表示を入れる
        if(variationAdded){
            //その手は工事中です。
            this.fireNodeViewerUpdate();
            // The new move is drawn first and then judged WRONG, and the command returns without
            // an opponent reply.
            this.fireProblemStatusUpdate(ProblemStatus.WRONG);
            return;
        }
        //プレイヤーの手によっては常に相手が応手する。
        //FIXME ただしくないとき、ここでプレイヤーの色と相手の色を反転させる。
        
        SgfColor playerColor = model.getCurrentNodeView().getMove().getColor();
        
        //先にディスプレイを更新
        try {
            // The color read just above belongs to the player's move, because the reply has not
            // moved the current node yet. The board shows the player's move, then pauses 200 ms
            // before the reply; an interrupt only cuts the pause short.
            fireNodeViewerUpdate();
            Thread.sleep(200);
        } catch (InterruptedException e) {
            //割り込まれても応手は行う。
        }
        //次に相手の応手を選択
        boolean killed = selectOppositeMove(model);
        //応手があればさらに盤面の更新
        if(killed){
            this.fireNodeViewerUpdate();
        }

        // The end of the line is tested on the node that is current after the reply, which is the
        // opponent's move when a reply was made.
        NodeView playerNode = model.getCurrentNodeView();
        
        if(!playerNode.isLast()){
            //終端まで進んでいないので
            //肯定も否定も不可能です。
            return;
        }
        
        // For example, if nodes 0 to 5 are on the path and node 3 has selected variation 1, the
        // line is not the main path and the good-move mark decides.
        boolean inMainPath = this.isInMainPath(model);
        if(!inMainPath){
            //主分岐以外の手順でも、プレイヤーにとって好手と記されていれば正解とする。
            NodeView playerLast = model.getCurrentNodeView();
            // The mark is checked for the color captured before the reply, even when the last node
            // is the opponent's move.
            boolean good = isGoodForPlayer(playerLast,playerColor);
            if(good){
                this.fireProblemStatusUpdate(ProblemStatus.CORRECT);
            }else{
                this.fireProblemStatusUpdate(ProblemStatus.WRONG);
            }
            
        }else{
            //主分岐手筋を進んでいるので即決まり
            this.fireProblemStatusUpdate(ProblemStatus.CORRECT);
        }
    }
    
    /**
     * 現在の位置に適切な手を追加します。<br>
     * 次の手と指定の手が異なれば分岐を作成します。
     * @return 分岐の最初のノードで新しい分岐を作成した場合<code>true</code>を返します。
     */
    private boolean selectPlayerMove(RgtProxy model, SgfPoint playerPoint) {
        // Returns true only when a new variation was added at a branching node, which execute
        // treats as an immediate WRONG. In every other case it returns false and leaves the
        // current node on or near the player's move.
        NodeView currentNode = model.getCurrentNodeView();
        
        // At a branching node, the variation is chosen here first and the next step then enters
        // it. In the other branch, the next step comes first and the variations of the new node
        // are searched.
        if (currentNode.isChildrenStyle()) {
            //このノードが複数分岐の最初のさい
            //この場合、このノードの分岐に移動し、そこに次の一手があるかを調べる

            //odd番の手を選択できるかを確認
            boolean oddSecletable = selectPlayerMoveByVariation(model, playerPoint);
            //きまっていた次の手を取得する。
            NodeView oddNode = model.setNodeIndexDelta(1);
            // A matching or pass variation was selected before the step forward, so the current
            // node is now the player's move.
            if(oddSecletable){
                //goodなのでこれ以上何もしない。
                return false;
            }
            //odd番の手を選択できないので、次の手と異なれば巻き戻して新規の変化手順を作成する
            if(!playerPoint.equals(oddNode.getMove().getPoint())){
                // Steps back to the branching node, adds a variation with the expected move's
                // color at the player's point, and steps forward onto it.
                model.setNodeIndexDelta(-1);
                model.executeCommand(new AddVariation(oddNode.getMove().getColor(), playerPoint));
                model.setNodeIndexDelta(1);
                return true;
            }
            
            
        }else{
            // For a plain node, the next node holds the expected move, and its variations are the
            // alternatives that get searched.
            NodeView oddNode = model.setNodeIndexDelta(1);
            //odd番の手を選択できるかを確認
            //先にきまった手が確定して入れば問題ない。
            boolean oddSecletable = selectPlayerMoveByVariation(model, playerPoint);
            if(oddSecletable){
                return false;
            }
            if(!playerPoint.equals(oddNode.getMove().getPoint())){
                //odd番の手を選択できないので新規の変化手順を作成する
                model.setNodeIndexDelta(-1);
                // Unlike the branching case, no step forward follows and false is returned, so
                // execute goes on to pick an opponent reply.
                model.executeCommand(new AddVariation(oddNode.getMove().getColor(), playerPoint));
                return false;
            }
        }
        // Also reached when the player's point equals the expected next move, in which case that
        // move is simply kept.
        return false;
    }
    
    /**
     * Searches the current node's variations for the player's point and selects the first exact
     * match. Failing that, it selects the first pass variation and rewrites it as the player's
     * move. It returns true when either case applies.
     */
    private boolean selectPlayerMoveByVariation(RgtProxy model, SgfPoint playerPoint) {
        NodeView currentNode = model.getCurrentNodeView();
        NodeView[] variations = currentNode.getVariations();

        if (variations.length == 0) {
            return false;
        }

        //見つたpass手の変化のインデックス
        int passNodeIndex = -1;
        Stone stone = null;
        for (int i = 0; i < variations.length; i++) {
            stone = variations[i].getMove();
            //変化の手の点を取得する。
            SgfPoint point = stone.getPoint();
            // Only the first pass variation is remembered, and an exact match anywhere still wins.
            // For variations [pass, D4, Q16] and a player move at Q16, variation 2 is selected;
            // for a player move at C3, pass variation 0 is used.
            if (passNodeIndex == -1 && point != null
                    && point.condition().equals(SgfPointType.PASS)) {
                passNodeIndex = i;

            } else if (playerPoint.equals(point)) {
                // 変化が見つかったので、それを選択
                model.executeCommand(new SelectVariation(i));
                return true;
            }
        }

        if (passNodeIndex != -1) {
            //pass手の変化あり
            //変に感じるかもしれないけど、この場合はpassの変化の手順を選択し、
            //実はそこでプレイヤーが着手した事にするわけね。
            model.executeCommand(new SelectVariation(passNodeIndex));
            // After the loop, stone holds the move of the last variation examined, and its color
            // decides which move property gets the player's point.
            SgfId moveId = stone.getColor().moveType();
            model.executeCommand(new UpdateProperty(new Property[]{}
                , new Property(moveId, playerPoint.getString()), null));
            
            return true;
        }
        return false;
    }

    /**
     * Advances the current node to an opponent reply and returns true whenever it moves. It
     * returns false only when the current node is the last one.
     */
    private boolean selectOppositeMove(RgtProxy model) {
        NodeView selfNode = model.getCurrentNodeView();
        if (selfNode.isLast()) {
            // 終端
            return false;
        }

        // At a branching node, a random variation is selected and then entered. The step forward
        // is taken even when the node has no variations.
        if (selfNode.isChildrenStyle()) {
            NodeView[] variations = selfNode.getVariations();

            if (variations.length != 0) {
                //変化の手順からランダムで選択する
                Random rand = new Random();
                // Picks uniformly from all variations; with 3 variations, nextInt returns 0, 1 or
                // 2.
                model.executeCommand(new SelectVariation(rand.nextInt(variations
                        .length)));
            }
            model.setNodeIndexDelta(1);
            return true;
        }

        // For a plain node, this steps onto the opponent's move, then selects a random variation
        // at that node without stepping again.
        model.setNodeIndexDelta(1);

        NodeView ton = model.getCurrentNodeView();
        NodeView[] variations = ton.getVariations();
        if (variations.length == 0) {
            return true;
        }
        // 変化の手順からランダムで選択する
        Random rand = new Random();
        model.executeCommand(new SelectVariation(rand.nextInt(variations
                .length)));
        return true;
    }

    /**
     * 現在の位置まで主分岐と同じ手順かどうか判定します。
     */
    private boolean isInMainPath(RgtProxy model) {
        // Walks from the current node back to node 0. A selected variation index above 0 at any
        // node means the line has left the main path.
        int currentIndex = model.getCurrentNodeIndex();
        NodeList nodeList = model.getNodeList();
        for (int i = currentIndex; i >= 0; i--) {
            NodeView node = nodeList.getNodeView(i);
            if(node.getSelectedVariationIndex() > 0){
                return false;
            }
        }
        return true;
    }

    /**
     * 指定の色にとっての好手の評価が{@link SgfDouble#EMPHASIZED}であればtrueを返します。
     * 
     * @param node 評価するノード
     * @param color 評価される側の石の色
     * @return 評価が強調されている場合<code>true</code>
     */
    private boolean isGoodForPlayer(NodeView node, SgfColor color) {
        Property prop = null; 
                        
        // Colors other than black and white leave prop null, so the result is false.
        if(SgfColor.BLACK.equals(color)){
            prop = node.getProperty(SgfId.GOOD_FOR_BLACK);
        }else if(SgfColor.WHITE.equals(color)){
            prop = node.getProperty(SgfId.GOOD_FOR_WHITE);
        }
        if(prop != null){
            // Only the emphasized value counts; a plain good mark, or a value that cannot be
            // parsed, gives false.
            return SgfDouble.EMPHASIZED.equals(SgfDouble.parseQuietly(prop.getString()));
        }
        
        return false;
    }

}
