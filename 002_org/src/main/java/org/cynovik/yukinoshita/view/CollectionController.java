/*
 * Ties one SGF collection to its frames through an event broker. The constructor wraps the
 * collection in a CollectionProxy, builds the game index filter, registers itself with the broker,
 * pushes first updates to the monitors, listens to the application context and applies the default
 * edit mode. Commands arrive through the inner ListenerAdapter, which getAdapter hands out. It
 * fills each command with the proxy, the broker, the shared edit mode and the filter. Model
 * changes reported through updateByRedoUndo are routed to the fire methods, each of which calls
 * one kind of monitor that the broker holds. dispose undoes the registrations.
 */
package org.cynovik.yukinoshita.view;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.io.CollectionRepository;
import org.cynovik.sgf.type.GameType;
import org.cynovik.util.Adaptable;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.util.Provider;
import org.cynovik.util.StopWatch;
import org.cynovik.yukinoshita.Application;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.context.ContextListener;
import org.cynovik.yukinoshita.events.ActionListener;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.EventBrokerImpl;
import org.cynovik.yukinoshita.model.CollectionProxy;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.NodeListCommand;
import org.cynovik.yukinoshita.model.cmd.ModelInfluence;
import org.cynovik.yukinoshita.view.cmd.ChangeEditModeCommand;
import org.cynovik.yukinoshita.view.cmd.ViewCommand;
import org.cynovik.yukinoshita.view.cmd.WrapperCommand;
import org.cynovik.yukinoshita.view.monitor.CollectionMonitor;
import org.cynovik.yukinoshita.view.monitor.ContextMonitor;
import org.cynovik.yukinoshita.view.monitor.GameInfoNodeMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

/**
 * <p>
 * アプリケーションにおけるDocumentという枠組みの意味合いでModelとの
 * 対応を示す。<br />
 *
 * TODO 編集モードを編集時と閲覧時で分離する方向性を考える
 *
 */
public class CollectionController
  implements Adaptable
{
  /**
   * Used only for trace timing of node monitor updates.
   */
  private final static Log log_s_ = LogFactory.getLog(CollectionController.class);

  // collection <= コレクションの根幹
  private final CollectionProxy collectionEditor_;
  /**
   * Registered with the context in the constructor and removed in dispose; getAdapter returns it.
   */
  private final ListenerAdapter listenerAdapter_;


  // このコントローラが関連づけられたフレーム
  private final CollectionFrame
      modelFrame_;
  private final EventBrokerImpl
      eventBrokerImpl_;

  /**
   * Shared with every command; a ViewCommand that carries an explicit edit mode overwrites it.
   */
  private boolean    isEditMode_;

  /**
   * Keyed by frame class, so registering a second frame of the same class replaces the first
   * entry.
   */
  private final Map<Class,CollectionFrame> modelFrameMap_;


  // 絞り込み用インデクス
  // TODO gameTreeとの連携
  // TODO 順序に応じた内部管理（リスト or 木）
  private final List<Integer>  indexFilter_;


  /**
   * Starts unchanged, with game 0 active.
   */
  public CollectionController(final Collection collection, final CollectionFrame modelFrame)
  {
    this(collection, modelFrame, false, 0);
  }

  /**
   * @param changed 変更済みとして扱う場合は{@code true}
   */
  public CollectionController
      (
          final Collection collection,
          final CollectionFrame   modelFrame,
          final boolean    changed,
          final int        initialIndex
      )
  {
    ArgumentChecker.throwIfNull(collection, modelFrame);
    // At least one game is needed, because every fire method reads the active game.
    if (collection.size() == 0) {
      throw new IllegalArgumentException("collection must have one or more games.");
    }

    collectionEditor_ = new CollectionProxy(collection, changed);
    collectionEditor_.setActive(initialIndex);

    eventBrokerImpl_ = new EventBrokerImpl();

    isEditMode_ = false;

    modelFrameMap_ = new HashMap<Class,CollectionFrame>();


    modelFrame_ = modelFrame;
    modelFrame_.setEventBroker(eventBrokerImpl_);


    // In drill mode, game 0 is left out of the filter, and game 1 becomes active when it exists,
    // overriding initialIndex. Example: 4 games give filter [1, 2, 3] with game 1 active; a single
    // game gives an empty filter, and initialIndex stays active.
    if (collectionEditor_.isDrill()) {
      ViewerUtils.setupDriiRootDirectory(collection);
      CollectionRepository.instance().loadProblem(collection);
      if (1 <  collection.size()) {
        collectionEditor_.setActive(1);
      }

      // TODO 正解を対戦者も閲覧可にする選択肢も考える

      // drill functionの短絡化までは明示的に初期化する
      indexFilter_ = new ArrayList<Integer>(collectionEditor_.size());
      for (int i = 1; i < collectionEditor_.size(); i++) {
        indexFilter_.add( new Integer(i) );
      }
    }
    else {
      // originalの姿を維持
      indexFilter_ = new ArrayList<Integer>(collectionEditor_.size());
      // Otherwise every game is in the filter, e.g. 3 games give [0, 1, 2].
      for (int i = 0; i < collectionEditor_.size(); i++) {
        indexFilter_.add( new Integer(i));
      }
    }
    listenerAdapter_ = new ListenerAdapter();

    // eventBrokerImpl_にコントローラーとしての顔を追加
    eventBrokerImpl_.addController(this);
    // The controller is added both as a controller and as a view of the broker.
    eventBrokerImpl_.addView(this);

    // 遊棋箱内部イベント
    fireCollectionMonitorUpdate();
    fireGameViewerUpdate();     // TODO missable
    fireNodeViewerUpdate();
    Yukinoshita.context().addListener(listenerAdapter_);
    // The collection opens in the edit mode the user chose.
    eventBrokerImpl_.executeCommand(new ChangeEditModeCommand(
        Yukinoshita.context(null).getAttribute(Context.DEFAULT_EDIT_MODE).booleanValue()));
  }

  /**
   * A newly attached frame shares the broker, gets collection and game updates, and the current
   * edit mode is sent again as a command.
   */
  public void registerModelFrame(final CollectionFrame modelFrame)
  {
    ArgumentChecker.throwIfNull(modelFrame);
    modelFrame.setEventBroker(eventBrokerImpl_);
    modelFrameMap_.put(modelFrame.getClass(), modelFrame);
    fireCollectionMonitorUpdate();
    fireGameViewerUpdate();
    eventBrokerImpl_.executeCommand
      (new ChangeEditModeCommand(isEditMode_));
  }

  //================================================================
  // Overrides of Adaptable
  //================================================================
  @Override
  public Object getAdapter(final Class<?> adapter)
  {
    if (adapter == null) {
      return null;
    }
    // Matches any type the adapter class can be assigned to, such as ActionListener,
    // ContextListener, CollectionMonitor or Object; any other type gives null.
    if (adapter.isAssignableFrom(listenerAdapter_.getClass())) {
      return listenerAdapter_;
    }
    return null;
  }

  //****************************************************************
  /**
   * コレクション編集器を破棄してフレームを閉じ、
   * イベントブローカからこのコントローラを外して破棄する。
   *
   * TODO 普段のイベントとdispose用のイベントは違うので、明示的に呼び出したほうが良いか？
   */
  public void dispose()
  {
    collectionEditor_.dispose();
    modelFrame_.close();

    // eventBrokerImpl_に離断を通知し、クローズを呼び出す
    eventBrokerImpl_.removeController(this);
    eventBrokerImpl_.dispose();
    Yukinoshita.context().removeListener(listenerAdapter_);
  }

  //================================================================
  // Get
  //================================================================
  public CollectionProxy getCollectionProxy()
  {
    return collectionEditor_;
  }

  public Collection getCollection()
  {
    return collectionEditor_.getCollection();
  }

  public boolean isChanged()
  {
    // True when the root game tree was edited or any game's changed flag is set; an empty flag
    // array gives false.
    if (collectionEditor_.isRgtEdited()) {
      return true;
    }

    final boolean changedFlags[] = collectionEditor_.getChangedFlags();
    for (int i = 0; i < changedFlags.length; i++) {
      if (changedFlags[i]) {
        return true;
      }
    }
    return false;
  }

  public void clearChangedFlag()
  {
    collectionEditor_.clearChangedFlags();
    // Node monitors are refreshed after the flags are cleared.
    fireNodeViewerUpdate();
  }

  public boolean isEditMode()
  {
    return isEditMode_;
  }

  //================================================================
  // event adapter
  //================================================================
  public void updateByRedoUndo
      (
          final EnumSet<ModelInfluence> modelInfluenceSet
          )
  {
    // Each influence fires one update; the three tree and node kinds other than NODE_CURRENT and
    // NODE_GAMEINFO all refire the game viewer, so a set holding several of them fires it several
    // times.
    for (final Iterator<ModelInfluence> it = modelInfluenceSet.iterator(); it.hasNext();) {
      final ModelInfluence type = it.next();
      switch (type) {
        case COLLECTION:
          fireCollectionMonitorUpdate();
          break;

        case ROOT_GAME_TREE:
          // rootGameTree_がくっきりしていない
          // GamePanel上での入れ方を検討する
          fireGameViewerUpdate();
          break;

        case NODE_PEVIOUS:
          fireGameViewerUpdate();
          break;
        case NODE_DOWNWARD:
          fireGameViewerUpdate();
          break;
        case NODE_CURRENT:
          fireNodeViewerUpdate();
          break;
        case NODE_GAMEINFO:
          fireGameInfoNodeUpdate();
          break;

        // Only enabled assertions stop on an unknown type; otherwise it is skipped.
        default:
          assert false : "Unknown type:" + type;
          break;
      }
    }

    // とりあえず毎回発行で……
    fireNodeViewerUpdate();
  }


  //================================================================
  // EventBroker
  //================================================================
  public EventBroker getEventBroker()
  {
    return eventBrokerImpl_;
  }

  /**
   * 遊棋箱モデルに変更があった場合に、イベントブローカを通して送出される
   *
   * TODO notifyは送出メソッドなので、fireXxxとしたほうがよいか？
   *
   * eventにはCollection i.e. 枠組みで、現在表示されているActiveGameとadapterに
   * 分割するようなイメージ。
   * ActiveGameについては、一部のparameterを更新するようなイベントも必要かも。
   */
  private void fireCollectionMonitorUpdate()
  {
    final GameType gameType  = collectionEditor_.getActive().getGameType();
    // The broker is reconnected for the active game's type and the current edit mode on every
    // collection update, before any monitor sees it.
    eventBrokerImpl_.connect(gameType, isEditMode_);

    for (final Iterator<CollectionMonitor> it
        = eventBrokerImpl_.getListeners(CollectionMonitor.class).iterator(); it.hasNext();) {
      final CollectionMonitor monitor = it.next();
      monitor.update(collectionEditor_);
    }
  }
  private void fireGameViewerUpdate()
  {
    // ViewerのためDRIIディレクトリを設定
    ViewerUtils.setupDriiRootDirectory(collectionEditor_.getCollection());

    final RgtProxy activeGame = collectionEditor_.getActive();
    for (final Iterator<GameMonitor> it
        = eventBrokerImpl_.getListeners(GameMonitor.class).iterator(); it.hasNext();) {
      final GameMonitor monitor = it.next();
      monitor.update(activeGame);
    }
  }
  private void fireNodeViewerUpdate()
  {
    // Laps are taken per monitor and only logged at trace level.
    final StopWatch sw = new StopWatch();
    final NodeView currentNodeView  = collectionEditor_.getActive().getCurrentNodeView();
    for (final Iterator<NodeMonitor> it
        = eventBrokerImpl_.getListeners(NodeMonitor.class).iterator(); it.hasNext();) {
      final NodeMonitor monitor = it.next();
      monitor.currentChanged(currentNodeView);
      if (log_s_.isTraceEnabled()) {
        log_s_.trace(sw.lapSecond() + " secs for " + monitor);
      }
    }
    if (log_s_.isTraceEnabled()) {
      log_s_.trace(sw.stopSecond() + " secs for fireNodeViewerUpdate");
    }
  }
  private void fireGameInfoNodeUpdate()
  {
    final RgtProxy activeGame     = collectionEditor_.getActive();
    int nodeIndex = activeGame.findNodeView(PropertyType.GAME_INFO);
    // A negative index means no game-info node was found, so the first node (index 0) is shown
    // instead.
    if (nodeIndex < 0) {
      nodeIndex = 0;
    }
    final NodeView gameInfoNodeView = activeGame.getNodeList().getNodeView(nodeIndex);

    for (final Iterator<GameInfoNodeMonitor> it
        = eventBrokerImpl_.getListeners(GameInfoNodeMonitor.class).iterator(); it.hasNext();) {
      final GameInfoNodeMonitor monitor = it.next();
      monitor.gameInfoChanged(gameInfoNodeView);
    }
  }

  private void fireContextAttributeChanged(final Set<String> attributeName)
  {
    for (final Iterator<ContextMonitor> it
        = eventBrokerImpl_.getListeners(ContextMonitor.class).iterator(); it.hasNext();) {
      final ContextMonitor monitor = it.next();
      monitor.attributeChanged(attributeName);
    }
  }


  //================================================================
  // Provider
  //================================================================
  public <T extends Provider> void changeProvider
      (
          final Class<T>    key,
          final Provider value
      )
  {
    ArgumentChecker.throwIfNull(key, value);
    // The provider is set on the active game's context only; listeners receive the key's class
    // name as the changed attribute.
    collectionEditor_.getActive().getContext().setProvider(key, value);

    final Set<String> s = new HashSet<String>();
    s.add(key.getName());
    fireContextAttributeChanged(Collections.unmodifiableSet(s));
  }

  public <T extends Provider> T getProvider(final Class<T> key)
  {
    ArgumentChecker.throwIfNull(key);
    // Reads from the active game's context, so the result follows whichever game is active.
    return collectionEditor_.getActive().getContext().getProvider(key);
  }

  //================================================================
  // For Drill Mode
  //================================================================
  public List<Integer> getIndexFilter()
  {
    // A read-only view of the live list, so later clear and addAll calls in ListenerAdapter show
    // through it.
    return Collections.unmodifiableList(indexFilter_);
  }

  //================================================================
  // class ListenerAdapter
  //================================================================
  private class ListenerAdapter
    implements ActionListener, ContextListener, CollectionMonitor
  {
    /**
     * Carries the handler phase from one ViewCommand to the next; null until a command leaves one.
     */
    private HandlerPhase currentStatus_;

    public ListenerAdapter()
    {
      currentStatus_ = null;
    }

    //================================================================
    public void executeCommand(final NodeListCommand cmd)
    {
      ArgumentChecker.throwIfNull(cmd);
      // CollectionEditorに対して基礎ウィンドウで直接行う処理の受付窓口
      final WrapperCommand command = new WrapperCommand(cmd);
      // A NodeListCommand gets the proxy, broker and edit mode, but never changes the shared edit
      // mode, the stored status or the filter.
      command.getParameter().set(collectionEditor_, eventBrokerImpl_, isEditMode_);

      final Application app = Yukinoshita.application();
      try {
        // The finally block resets the cursor even when the command throws.
        app.setCursorType(Application.CursorType.WAIT);
        command.execute();
      }
      finally {
        app.setCursorType(Application.CursorType.NONE);
      }
    }

    public void executeCommand(final ViewCommand cmd)
    {
      ArgumentChecker.throwIfNull(cmd);
      final ViewCommand.Parameter parameter = cmd.getParameter();
      parameter.setCollectionProxy(collectionEditor_);
      parameter.setEventBroker(eventBrokerImpl_);
      // A null mode lets the command take the shared mode; a set mode overwrites isEditMode_
      // before execution, so later commands and frame registrations use it.
      if (parameter.isEditMode() == null) {
        parameter.setEditMode(isEditMode_);
      }
      else {
        isEditMode_ = parameter.isEditMode().booleanValue();
      }

      // 初期値設定（コマンド実行毎に状態を保持する場合は、NOT NULLとなる）
      if (parameter.getCurrentStatus() == null) {
        // A stored status is only given to a command that has none of its own.
        if (currentStatus_ != null) {
          parameter.setCurrentStatus(currentStatus_);
        }
      }
      // TODO nullでなくなった場合に更新処理は必要でしょう


      // 不可視でないノードを記録する
      // TODO きちんと考える parameter = {collection, game, nodeList, selected View Index/ diff model index/ visible/}
      //      command = {execution}
      // 現在のところ、executeCommand = {scharing parameter, execution, recording diff, recording nextStatus}
      parameter.setIndexFilter(indexFilter_);

      final Application app = Yukinoshita.application();
      try {
        app.setCursorType(Application.CursorType.WAIT);
        cmd.execute();
      }
      finally {
        app.setCursorType(Application.CursorType.NONE);
      }

      // Stored even when null, which clears it for the next command; when execute throws, this
      // step is skipped and the old status is kept.
      currentStatus_ = parameter.getCurrentStatus();
    }

    public void attributeChanged(final Set<String> attributeName)
    {
      // 現状ではListenerAdapterはContextに対するListenerなので、
      // ModelReactor.ContextMonitorを経由してもよさそう。
      ArgumentChecker.throwIfNull(attributeName);
      fireContextAttributeChanged(attributeName);
    }

    //================================================================
    // CollectionMonitorとしてCollection編集にしたがい、絞り込み条件をクリアする
    //================================================================
    public void update(final CollectionProxy collectionEditor)
    {
      ArgumentChecker.throwIfNull(collectionEditor);

      // 絞り込み対象をすべて復帰
      indexFilter_.clear();
      // Every game goes back into the filter, including game 0 even in drill mode, unlike the
      // constructor.
      for (int i = 0; i < collectionEditor.size(); i++) {
        indexFilter_.add( new Integer(i) );
      }
    }

    public void changeIndexFilter(final List<Integer> indexFilter)
    {
      // TODO 内容をチェックする
      ArgumentChecker.throwIfNull(indexFilter);
      // The filter's contents are replaced in place so existing views of it stay current;
      // duplicates and out-of-range indices are not checked here.
      indexFilter_.clear();
      indexFilter_.addAll(indexFilter);
    }

  }
}
