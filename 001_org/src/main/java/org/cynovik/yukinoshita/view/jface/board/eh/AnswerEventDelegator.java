package org.cynovik.yukinoshita.view.jface.board.eh;

/**
 * 正解表示モード (HandlerPhase.ANSWER)。正解の手順を選択モードと同じ操作でたどる。編集はしない。
 * <BR>
 * 左：この変化に進む<BR>
 * 右：一手戻る<BR>
 */
public class AnswerEventDelegator extends SelectEventDelegator {

    public AnswerEventDelegator() {
        // nop
    }
}
