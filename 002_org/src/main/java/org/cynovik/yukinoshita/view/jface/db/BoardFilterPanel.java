package org.cynovik.yukinoshita.view.jface.db;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.Handicap;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.RootGameTreeFactory;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.CollectionFrame;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.cmd.ChangeHandlerPhaseCommand;
import org.cynovik.yukinoshita.view.jface.board.IgoBoardPanel;
import org.cynovik.yukinoshita.view.jface.board.IgoGraphicalBoardPanel;
import org.cynovik.yukinoshita.view.jface.board.eh.EventDelegator;
import org.cynovik.yukinoshita.view.jface.dlg.fe.DimEventDelegator;
import org.cynovik.yukinoshita.view.jface.dlg.fe.FeGameMoveEventDelegator;
import org.cynovik.yukinoshita.view.jface.dlg.fe.FeGameSetupEventDelegator;
import org.cynovik.yukinoshita.view.jface.dlg.fe.FeProblemSetupEventDelegator;
import org.cynovik.yukinoshita.view.jface.dlg.fe.QueryBoardEditorStateHandler;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

/**
 * Filter by the board: a small board on which the user draws the searched position or move
 * sequence.
 * <p>
 * The board starts dimmed: dimmed points are left out of the position search. A placed stone
 * removes the dimming of its point, and the dim tool toggles it, so that empty points can be
 * searched as empty. In the moves tool the drawn sequence is searched instead of the position.
 */
public class BoardFilterPanel extends AbstractFilterPanel {
  private static final Message LB_USE_BOARD = new Message(BoardFilterPanel.class, "lbUseBoard");
  private static final Message LB_STONES = new Message(BoardFilterPanel.class, "lbStones");
  private static final Message LB_DIM = new Message(BoardFilterPanel.class, "lbDim");
  private static final Message LB_MOVES = new Message(BoardFilterPanel.class, "lbMoves");
  private static final Message LB_SIMILARITY = new Message(BoardFilterPanel.class, "lbSimilarity");
  private static final Message CLB_CLEAR = new Message(BoardFilterPanel.class, "clbClear");

  /** The board sizes offered, the first being the default. */
  private static final int[] SIZES = { 19, 13, 9 };

  private final GameType gameType_;
  private final FingerprintQuery fingerprintQuery_ = new FingerprintQuery();
  private final MoveQuery moveQuery_ = new MoveQuery();
  private final Frame frame_ = new Frame();
  private final IgoBoardPanel board_ = new IgoGraphicalBoardPanel();

  private CollectionController controller_;
  private HandlerPhase phase_ = HandlerPhase.SETUP;
  /** False while the query board is being built, so that no half-made query is searched. */
  private boolean isReady_ = false;

  private Composite panel_;
  private Button btUseBoard_;
  private Combo cbSize_;
  private Spinner spSimilarity_;

  public BoardFilterPanel(GameType gameType) {
    ArgumentChecker.throwIfNull(gameType);
    gameType_ = gameType;
  }

  public Control createContents(Composite parent) {
    panel_ = new Composite(parent, SWT.NONE);
    panel_.setLayout(SwtFactory.createThinInnerGrid(1, false));

    btUseBoard_ = SwtFactory.createCheckButton(panel_, SWT.NONE);
    btUseBoard_.setText(LB_USE_BOARD.get());
    btUseBoard_.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        updateQueries();
      }
    });
    Composite row = new Composite(panel_, SWT.NONE);
    row.setLayout(SwtFactory.createThinInnerGrid(2, false));
    cbSize_ = new Combo(row, SWT.READ_ONLY);
    for (int size : SIZES) {
      cbSize_.add(size + "x" + size);
    }
    cbSize_.select(0);
    cbSize_.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        reset();
      }
    });
    Button btClear = new Button(row, SWT.PUSH);
    btClear.setText(CLB_CLEAR.get());
    btClear.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        reset();
      }
    });

    row = new Composite(panel_, SWT.NONE);
    row.setLayout(SwtFactory.createThinInnerGrid(3, false));
    createPhaseButton(row, LB_STONES, HandlerPhase.SETUP);
    createPhaseButton(row, LB_DIM, HandlerPhase.MARKUP);
    createPhaseButton(row, LB_MOVES, HandlerPhase.MOVE);

    row = new Composite(panel_, SWT.NONE);
    row.setLayout(SwtFactory.createThinInnerGrid(2, false));
    new Label(row, SWT.NONE).setText(LB_SIMILARITY.get());
    spSimilarity_ = new Spinner(row, SWT.BORDER);
    spSimilarity_.setValues(0, 0, 99, 0, 1, 5);
    spSimilarity_.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        updateQueries();
      }
    });

    board_.createContents(panel_).setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    board_.setContext(Yukinoshita.context(null));

    reset();
    return panel_;
  }

  private void createPhaseButton(Composite parent, Message label, final HandlerPhase phase) {
    Button button = SwtFactory.createRadioButton(parent, SWT.NONE);
    button.setText(label.get());
    button.setSelection(phase.equals(phase_));
    button.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        if (((Button) e.widget).getSelection()) {
          phase_ = phase;
          controller_.getEventBroker().executeCommand(new ChangeHandlerPhaseCommand(phase));
          updateQueries();
        }
      }
    });
  }

  /**
   * Starts over with an empty, wholly dimmed board of the chosen size.
   */
  private void reset() {
    // The first reset is made by createContents, before the result panel exists: it tells no one.
    boolean notify = isReady_;
    isReady_ = false;
    if (controller_ != null) {
      controller_.dispose();
    }
    int size = SIZES[cbSize_.getSelectionIndex()];
    // The query is a game for problems too: a problem would be opened for solving, and the
    // stones of the first node give the same fingerprint in a game as in a problem.
    RootGameTree tree = RootGameTreeFactory.createGame(SgfSize.create(size, size), new Handicap(0));
    tree.getRootNode().addProperty(new Property(SgfId.DIM_POINTS, tree.getSize().all()));
    Collection collection = new Collection();
    collection.addLast(tree);

    controller_ = new CollectionController(collection, frame_);
    controller_.getEventBroker().executeCommand(new ChangeHandlerPhaseCommand(phase_));
    isReady_ = true;
    if (notify) {
      updateQueries();
    }
    else {
      buildQueries();
    }
  }

  /**
   * Builds both queries from the query board and tells the listeners.
   */
  private void updateQueries() {
    if (!isReady_) {
      return;
    }
    buildQueries();
    fireFilterChanged();
  }

  private void buildQueries() {
    RootGameTree tree = controller_.getCollection().get(0);
    Property dims = tree.getRootNode().getProperty(SgfId.DIM_POINTS);
    Set<SgfPoint> nonTargets = dims == null ? Collections.<SgfPoint> emptySet() : SgfPoint.parseAsSet(tree
        .getSize(), dims.getStrings());
    fingerprintQuery_.setCondition(tree, nonTargets, spSimilarity_.getSelection());
    moveQuery_.setQuery(tree, 0);

    boolean moveMode = HandlerPhase.MOVE.equals(phase_);
    fingerprintQuery_.setEnabled(btUseBoard_.getSelection() && !moveMode);
    moveQuery_.setEnabled(btUseBoard_.getSelection() && moveMode);
  }

  public Control getControl() {
    return panel_;
  }

  public void close() {
    if (controller_ != null) {
      controller_.dispose();
      controller_ = null;
    }
    board_.close();
  }

  public FingerprintQuery getFingerprintQuery() {
    return fingerprintQuery_;
  }

  public MoveQuery getMoveQuery() {
    return moveQuery_;
  }

  /**
   * Joins the query board to the controller of the query tree: it registers the board's handler
   * for the tree's game type and redraws the board on every change.
   */
  private class Frame implements CollectionFrame, Adaptable, NodeMonitor {
    private EventBroker eventBroker_ = EventBroker.NULL_BROKER;

    public void setEventBroker(EventBroker broker) {
      ArgumentChecker.throwIfNull(broker);
      Map<HandlerPhase, EventDelegator> delegators = new LinkedHashMap<HandlerPhase, EventDelegator>();
      delegators.put(HandlerPhase.SETUP, GameType.GAME.equals(gameType_) ? new FeGameSetupEventDelegator()
          : new FeProblemSetupEventDelegator());
      delegators.put(HandlerPhase.MARKUP, new DimEventDelegator());
      delegators.put(HandlerPhase.MOVE, new FeGameMoveEventDelegator());
      QueryBoardEditorStateHandler handler = new QueryBoardEditorStateHandler(board_, delegators);
      // The query board is edited whatever the default edit mode is.
      broker.register(GameType.GAME, true, handler);
      broker.register(GameType.GAME, false, handler);

      eventBroker_ = broker;
      eventBroker_.addView(this);
    }

    public void close() {
      eventBroker_.removeView(this);
      eventBroker_ = EventBroker.NULL_BROKER;
    }

    public Object getAdapter(Class<?> adapter) {
      if (adapter != null && adapter.isInstance(this)) {
        return this;
      }
      return null;
    }

    public void currentChanged(NodeView newCurrent) {
      board_.update(newCurrent);
      updateQueries();
    }
  }
}
