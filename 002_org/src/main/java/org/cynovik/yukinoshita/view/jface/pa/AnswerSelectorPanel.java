/*
 * Lists every solution path of a problem game tree in a read-only combo, and replays the chosen
 * path on the current node list. The item at index 0 stands for the problem itself. Item k maps to
 * entry k-1 of `answers_`, which is sorted by status. The inner `Adapter` receives the event
 * broker, game updates, edit-mode changes and handler-phase changes from outside. Updates do
 * nothing until `createContents` has built the combo. Replay sends node and variation commands
 * through the broker with sound muted, and is skipped in edit mode.
 */
package org.cynovik.yukinoshita.view.jface.pa;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.cynovik.ml.Message;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfDouble;
import org.cynovik.sgf.util.BasicFinder;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.EventBrokerMonitor;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.model.NodeList;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.ProblemStatus;
import org.cynovik.yukinoshita.model.cmd.SelectVariation;
import org.cynovik.yukinoshita.sound.SoundEffect;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.cmd.NodeJumpCommand;
import org.cynovik.yukinoshita.view.cmd.NodeSelectionCommand;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;

/**
 * このパネルは詰碁・手筋などの正解手順と自分の解答手順とを比較するための
 * 比較元となる正解パターンを表示すための、コンボボックスです。
 * <br>各解答が正解・後一手・不正解 のどれなのかを表示できます。
 * <br>また、後一手と正解は問題ごとにいくつか存在するケースを考えて、
 * これらを選択して表示することも可能になっています。
 */
public class AnswerSelectorPanel implements YukinoshitaPanel {

  /**
   * Texts come from `Message` lookups keyed by this class. The three status labels take a running
   * number per category.
   */
  private static final Message LB_SOLUTION =
    new Message(AnswerSelectorPanel.class, "lbSolution");
  private static final Message LB_PROBLEM =
    new Message(AnswerSelectorPanel.class, "lbProblem");
  private static final Message LB_CORRECT =
    new Message(AnswerSelectorPanel.class, "lbCorrect");
  private static final Message LB_ONE_STEP_SHORT =
    new Message(AnswerSelectorPanel.class, "lbOneStepShort");
  private static final Message LB_MISTAKE =
    new Message(AnswerSelectorPanel.class, "lbMistake");

  public AnswerSelectorPanel() {
    // A placeholder broker until `setEventBroker` supplies the real one, so the first swap has
    // something to detach from.
    eventBroker_ = EventBroker.NULL_BROKER;
    // The list is held weakly, so this panel does not keep it reachable. Replay simply stops if it
    // is gone.
    refNodeList_ = new WeakReference<NodeList>(null);
    adapter_ = new Adapter();
    frame_ = null;
    combo_ = null;
    // Filled by `updateAllVariation` in combo order, which is status-sorted.
    answers_ = new ArrayList<Answer>(1);
    isEditMode_ = false;
  }

  //---------------------------------------------
  // <<WidgetContainer>>
  //---------------------------------------------

  /**
   * {@inheritDoc}
   */
  public Object getAdapter(Class<?> type){
    // Returns `adapter_` for any type that the Adapter class is assignable to, such as
    // `GameMonitor.class`, and null otherwise.
    if (type == null) {
      return(null);
    }
    if (type.isAssignableFrom(adapter_.getClass())) {
      return(adapter_);
    }
    return(null);
  }

  public Control getControl() {
    return frame_;
  }

  public Control createContents(Composite parent) {
    ArgumentChecker.throwIfNull(parent);
    // Two columns: a fixed label, then the combo, which takes the remaining width.
    frame_ = new Composite(parent, SWT.NONE);
    frame_.setLayout(new GridLayout(2, false));
    Label label = new Label(frame_, SWT.NONE);
    label.setText(LB_SOLUTION.get());
    label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
    // READ_ONLY limits the selection to the listed answers.
    combo_ = new Combo(frame_, SWT.DROP_DOWN | SWT.READ_ONLY);
    combo_.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // Disabled until `changeHandlerPhase` enters the ANSWER phase.
    combo_.setEnabled(false);
    // Each user selection replays the chosen path from the problem's start.
    combo_.addSelectionListener(new SelectionAdapter(){
        public void widgetSelected(SelectionEvent event) {
          showAnswer();
        }
      });
    return frame_;
  }

  /**
   * Replay goes back to the first SETUP node, then follows the selected answer's child indices
   * branch by branch, then jumps to the list's last node.
   */
  private void showAnswer() {

    // 編集モード中は解答を表示しない
    if (isEditMode_) {
      return;
    }
    // Returns quietly if no update has been received or the list has been collected.
    NodeList nodeList = refNodeList_.get();
    if (nodeList == null) {
      return;
    }
    assert(eventBroker_ != EventBroker.NULL_BROKER);
    // 解答表示中は音声をなくす
    boolean oldFlag = SoundEffect.isMute();
    // The previous mute state is saved and restored in `finally`, so an exception during replay
    // leaves it intact.
    SoundEffect.setMute(true);
    try {
      // Setup タグのある地点まで戻っていく
      resetVariation(nodeList);
      // Index 0 (the problem) and -1 (no selection) both stop after the reset, leaving the start
      // position shown.
      int index = combo_.getSelectionIndex();
      // 「問題」が選択された場合は、ここまで
      if (index <= 0) {
        return;
      }
      // tracks_ の順序に従って分岐を選択していく
      for (Integer i: answers_.get(index - 1).tracks_) {
        // Example: tracks [0, 2] advances to the first branch point and takes variation 0, steps
        // once, advances to the next branch point and takes variation 2, steps once, then goes to
        // the end.
        NodeView[] variations =
          nodeList.getCurrentNodeView().getVariations();
        // Linear stretches between branch points are walked one node at a time.
        while (variations.length == 0) {
          // 分岐のあるところまで、１手ずつ進める。
          eventBroker_.executeCommand(new NodeJumpCommand(1));
          // まだノードがあるはず。
          variations =
            nodeList.getCurrentNodeView().getVariations();
        }
        // The child index recorded from the game tree is used as the variation index at that
        // branch point.
        assert(i < variations.length);
        // 該当の分岐を選択する。
        eventBroker_.executeCommand(new SelectVariation(i));
        // 選択した分岐へ一歩進む。
        eventBroker_.executeCommand(new NodeJumpCommand(1));
      }
      // 最後のノードに進んで帰還
      eventBroker_.executeCommand(
        new NodeSelectionCommand(nodeList.size() - 1));
    } finally {
      // 音声の状態は元に戻す
      SoundEffect.setMute(oldFlag);
    }
  }

  /**
   * Only the first SETUP node counts. If none exists, no command is sent and the position is
   * unchanged.
   */
  private void resetVariation(NodeList nodeList) {
    // Setup タグがつく最初のノードを選択する
    // これで問題の最初の盤面になる
    for (int i = 0; i < nodeList.size(); ++i) {
      if (nodeList.getNodeView(i).
          containsPropertyType(PropertyType.SETUP)) {
        eventBroker_.executeCommand(new NodeSelectionCommand(i));
        break;
      }
    }
  }

  /**
   * The "problem" item is added only when the tree has a move, so a tree with no move leaves the
   * combo empty.
   */
  private void updateAllVariation(RootGameTree rootTree) {
    // 解答候補をすべてリストアップする。
    answers_.clear();
    // The first mover's colour decides which good-for property is read as the rating:
    // good-for-black when black moves first.
    SgfColor color = BasicFinder.firstMove(rootTree);
    if (color == null) {
      // 着手がないとき
      return;
    }
    // Walks the tree depth first. Each leaf adds one Answer, so there are as many answers as
    // leaves.
    updateAllVariationImpl(
      rootTree,
      (color == SgfColor.BLACK) ? SgfId.GOOD_FOR_BLACK : SgfId.GOOD_FOR_WHITE,
      new Answer());

    // status_ の順で sort する
    Collections.sort(answers_, new Comparator<Answer>(){
        // Ordered by the enum order of `ProblemStatus`. `Collections.sort` is stable, so tree
        // order is kept within each status.
        public int compare(Answer a1, Answer a2) {
          return(a1.status_.compareTo(a2.status_));
        }
      });

    // combo_ のアイテム追加をする
    combo_.add(LB_PROBLEM.get());
    // Each category is numbered from 1 independently, for example Correct 1, Correct 2, Mistake 1.
    int correct = 1;
    int oneStepShort = 1;
    int mistake = 1;
    // Items are added after sorting, so combo index k matches `answers_` entry k-1.
    for (Answer a: answers_) {
      switch (a.status_) {
        case CORRECT:
          combo_.add(LB_CORRECT.get(new Integer(correct)));
          ++correct;
          break;
        case ONE_STEP_SHORT:
          combo_.add(LB_ONE_STEP_SHORT.get(new Integer(oneStepShort)));
          ++oneStepShort;
          break;
        case MISTAKE:
          combo_.add(LB_MISTAKE.get(new Integer(mistake)));
          ++mistake;
          break;
        default:
          assert(false): a.status_;
          break;
      }
    }
  }

  /**
   * Builds one Answer per leaf. The status is inherited from ancestors and overridden by any
   * rating found deeper.
   */
  private void updateAllVariationImpl(
    GameTree tree,
    SgfId posRatingFlgSgfId,
    Answer answer) {

    // Reads the rating property from this tree's node sequence. A missing or unparsable value
    // matches neither branch below, so the inherited status stays.
    SgfDouble ratings =
      SgfDouble.parseQuietly(
        BasicFinder.findDatum(tree.getSequence(), posRatingFlgSgfId));
    // 評価フラグを access する
    if (SgfDouble.NORMAL.equals(ratings)) {
      // NORMAL marks a path that is one step short, and EMPHASIZED marks it correct.
      answer.status_ = ProblemStatus.ONE_STEP_SHORT;
    } else if (SgfDouble.EMPHASIZED.equals(ratings)) {
      answer.status_ = ProblemStatus.CORRECT;
    }

    GameTree[] children = tree.getChildren();
    // A leaf ends the path here, and its Answer is added.
    if (children.length == 0) {
      // 末端に来たのなら、ステータスを決めて登録して終了
      // すべての分岐で最初の子をたどってきた場合は正解とみなす。

      // 分岐にすべて 0 が入っているかどうかを判定
      boolean make_correct = true;
      // A path taking child 0 at every branch, including one with no branch at all, counts as
      // correct whatever rating it had.
      for (Integer i: answer.tracks_) {
        if (i.intValue() != 0) {
          make_correct = false;
          break;
        }
      }
      if (make_correct) {
        answer.status_ = ProblemStatus.CORRECT;
      }
      // Example: tracks [0, 1] with no rating anywhere stays MISTAKE.
      answers_.add(answer);
      return;
    }
    // 子ツリーのそれぞれに対して再帰呼び出し
    for (int i = 0; i < children.length; ++i) {
      // Each child gets its own copy, so siblings never share a track list.
      Answer another = new Answer(answer);
      // The child index is appended, so `tracks_` lists the choices from the root down.
      another.tracks_.add(new Integer(i));
      updateAllVariationImpl(children[i], posRatingFlgSgfId, another);
    }
  }

  /**
   * Nothing to release here: the widgets are disposed with their parent.
   */
  public void close() {
  }

  /**
   * One solution path: the status it was rated with, and the child index chosen at each branch.
   */
  private static class Answer {
    /**
     * Unrated paths start as MISTAKE.
     */
    private Answer() {
      status_ = ProblemStatus.MISTAKE;
      tracks_ = new ArrayList<Integer>(1);
    }

    private Answer(Answer another) {
      status_ = another.status_;
      // The indices are copied into a new list so that appending to a child path leaves the
      // parent's path unchanged.
      tracks_ = new ArrayList<Integer>(another.tracks_);
    }

    private ProblemStatus status_;
    private final List<Integer> tracks_;
  }


  /**
   * Receives the event broker, game updates, edit-mode changes and handler-phase changes on behalf
   * of the panel.
   */
  private class Adapter implements
    EventBrokerMonitor, GameMonitor, ControllerStatusMonitor {
    //---------------------------------------------
    // << EventBrokerMonitor >>
    //---------------------------------------------

    public void setEventBroker(EventBroker broker) {
      ArgumentChecker.throwIfNull(broker);
      // Unregisters from the current broker (at first the null broker) before registering with the
      // new one, so the panel is registered with one broker at a time.
      eventBroker_.removeView(AnswerSelectorPanel.this);
      eventBroker_ = broker;
      eventBroker_.addView(AnswerSelectorPanel.this);
    }

    //---------------------------------------------
    // << GameMonitor >>
    //---------------------------------------------

    public void update(RgtProxy rgtProxy) {
      ArgumentChecker.throwIfNull(rgtProxy);
      // The panel is created lazily and gets updates before that; it has nothing to show then.
      if (combo_ == null) {
        // Updates that arrive before `createContents` are ignored. The node list is not recorded
        // either.
        return;
      }
      // The node list is refreshed on every update, before the problem check, so replay always
      // targets the latest list.
      refNodeList_ = new WeakReference<NodeList>(rgtProxy.getNodeList());
      // 表示をクリアする。
      combo_.removeAll();
      // 問題集の場合は、正解のコンボボックスを生成する。
      if (rgtProxy.getGameType() != GameType.PROBLEM) {
        // For a non-problem game the combo is left empty.
        return;
      }
      // The combo was just emptied, so the items are rebuilt without duplicates.
      updateAllVariation(rgtProxy.getRootGameTree());
    }

    //---------------------------------------------
    // << ControllerStatusMonitor >>
    //---------------------------------------------

    public void setEditMode(boolean flag) {
      // 現在の編集モード状態を保持する。
      isEditMode_ = flag;
    }

    /**
     * Does nothing until the combo exists.
     */
    public void changeHandlerPhase(HandlerPhase phase) {
      if (combo_ == null) {
        return;
      }
      // The combo is usable only during the ANSWER phase.
      boolean is_answer = HandlerPhase.ANSWER.equals(phase);
      combo_.setEnabled(is_answer);
      if (is_answer) {
        // コンボボックスをフォーカス状態にして、問題の盤面を表示する
        combo_.forceFocus();
        // Selecting item 0 shows the problem, so the replay only resets to the first SETUP node.
        combo_.select(0);
        showAnswer();
      }
    }
  }
  private EventBroker eventBroker_;
  /**
   * Replaced on each update.
   */
  private Reference<NodeList> refNodeList_;
  private final Adapter adapter_;
  private Composite frame_;
  private Combo combo_;
  private final List<Answer> answers_;
  /**
   * While true, `showAnswer` returns without sending any command.
   */
  private boolean isEditMode_;
}
