/*
 * Builds the panel for solving a problem: a status label, a row of three push buttons, and an
 * AnswerSelectorPanel below them. Each button sends a ChangeHandlerPhaseCommand through whatever
 * broker is current when it is clicked. The inner Adapter listens for game, controller and
 * problem-status events and rewrites the label, whose text is a Message keyed by a ProblemStatus
 * name. As a TieredModelEventNotifier it lists answerSelectorPanel_ as its adaptable and passes
 * the broker on to its superclass. showStatus ignores calls until createContents has made the
 * label.
 */
package org.cynovik.yukinoshita.view.jface.pa;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.TieredModelEventNotifier;
import org.cynovik.yukinoshita.model.ProblemStatus;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.cmd.ChangeHandlerPhaseCommand;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.ProblemStatusMonitor;

/**
 * 問題を解くときの操作パネルです。解答の状況を表示し、やり直し・正解表示・次の問題へのボタンと
 * 正解を選ぶ {@link AnswerSelectorPanel} を持ちます。
 */
public class ProblemActionPanel implements YukinoshitaPanel {

  private static final Message CLB_RETRY =
    new Message(ProblemActionPanel.class, "clbRetry");
  private static final Message CLB_ANSWER =
    new Message(ProblemActionPanel.class, "clbAnswer");
  private static final Message CLB_NEXT_PROBLEM =
    new Message(ProblemActionPanel.class, "clbNextProblem");

  public ProblemActionPanel() {
    eventBroker_ = EventBroker.NULL_BROKER;
    adapter_ = new Adapter();
    answerSelectorPanel_ = new AnswerSelectorPanel();
    frame_ = null;
    lbStatus_ = null;
  }

  public Object getAdapter(Class<?> type) {
    if (type == null) {
      return null;
    }
    // isAssignableFrom returns the adapter for any supertype of Adapter, that is
    // TieredModelEventNotifier, any of the three monitors, or Object.
    if (type.isAssignableFrom(adapter_.getClass())) {
      return adapter_;
    }
    return null;
  }

  public Control getControl() {
    return frame_;
  }

  public Control createContents(Composite parent) {
    ArgumentChecker.throwIfNull(parent);
    frame_ = new Composite(parent, SWT.NONE);
    frame_.setLayout(new GridLayout(1, false));

    lbStatus_ = new Label(frame_, SWT.NONE);
    lbStatus_.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    // The label starts in the solving state; it must already exist, or showStatus would skip it.
    showStatus(ProblemStatus.SOLVE);

    Composite buttons = new Composite(frame_, SWT.NONE);
    buttons.setLayout(new RowLayout(SWT.HORIZONTAL));
    // The retry button maps to the SOLVE phase; buttons appear left to right in creation order.
    createButton(buttons, CLB_RETRY, HandlerPhase.SOLVE);
    createButton(buttons, CLB_ANSWER, HandlerPhase.ANSWER);
    createButton(buttons, CLB_NEXT_PROBLEM, HandlerPhase.NEXT_PROBLEM);

    answerSelectorPanel_.createContents(frame_)
      .setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    return frame_;
  }

  public void close() {
    answerSelectorPanel_.close();
  }

  private void createButton(Composite parent, Message text, final HandlerPhase phase) {
    Button button = new Button(parent, SWT.PUSH);
    button.setText(text.get());
    button.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          // eventBroker_ is read at click time, so a broker set later through the adapter is used;
          // before that, commands go to NULL_BROKER.
          eventBroker_.executeCommand(new ChangeHandlerPhaseCommand(phase));
        }
      });
  }

  private void showStatus(ProblemStatus status) {
    if (lbStatus_ != null) {
      // The message key is the constant's name, so ProblemStatus.ANSWER reads the key ANSWER of
      // this class.
      lbStatus_.setText(new Message(ProblemActionPanel.class, status.name()).get());
    }
  }

  private class Adapter extends TieredModelEventNotifier
    implements GameMonitor, ControllerStatusMonitor, ProblemStatusMonitor {

    @Override
    protected Adaptable[] getAdaptables() {
      return new Adaptable[] {answerSelectorPanel_};
    }

    @Override
    public void setEventBroker(EventBroker broker) {
      ArgumentChecker.throwIfNull(broker);
      // Leave the old broker, join the new one, then hand it to the superclass; the panel is thus
      // registered with one broker at a time.
      eventBroker_.removeView(ProblemActionPanel.this);
      eventBroker_ = broker;
      eventBroker_.addView(ProblemActionPanel.this);
      super.setEventBroker(broker);
    }

    public void update(RgtProxy rgtProxy) {
      // A new problem always resets the label, whatever status the previous problem had reached.
      ArgumentChecker.throwIfNull(rgtProxy);
      // 別の問題になったので解答中に戻す
      showStatus(ProblemStatus.SOLVE);
    }

    public void update(ProblemStatus status) {
      ArgumentChecker.throwIfNull(status);
      showStatus(status);
    }

    /**
     * Edit mode does not affect this panel.
     */
    public void setEditMode(boolean editMode) {
    }

    public void changeHandlerPhase(HandlerPhase phase) {
      // Retrying and moving to the next problem both mean solving again; phases other than these
      // three leave the label as it is.
      if (HandlerPhase.SOLVE.equals(phase) || HandlerPhase.NEXT_PROBLEM.equals(phase)) {
        showStatus(ProblemStatus.SOLVE);
      } else if (HandlerPhase.ANSWER.equals(phase)) {
        showStatus(ProblemStatus.ANSWER);
      }
    }
  }

  private EventBroker eventBroker_;
  private final Adapter adapter_;
  private final AnswerSelectorPanel answerSelectorPanel_;
  private Composite frame_;
  private Label lbStatus_;
}
