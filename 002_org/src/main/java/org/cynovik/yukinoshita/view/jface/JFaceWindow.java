/*
 * An SWT/JFace application window that holds one tab per open collection and serves as the
 * WindowController. registerCollection builds a frame and a CollectionController for each tab, and
 * activate moves the shared handler actions, the toolbar mode group and the listeners to the
 * selected controller's event broker. closeActive asks to save, keeps the layout, selects a
 * neighbour and disposes the tab; close() repeats it until no tab is left. TabAdapter and
 * ModeAdapter join a broker as views and keep the tab text, title and toolbar radio actions in
 * step with its updates.
 */
package org.cynovik.yukinoshita.view.jface;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.cynovik.cmd.CommandDriver;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.None;
import org.cynovik.sgf.type.SgfDouble;
import org.cynovik.util.Adaptable;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.model.CollectionProxy;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.model.cmd.ModelInfluence;
import org.cynovik.yukinoshita.model.cmd.NodeListCommand;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.WindowController;
import org.cynovik.yukinoshita.view.WindowControllerListener;
import org.cynovik.yukinoshita.view.cmd.FireMonitorCommand;
import org.cynovik.yukinoshita.view.cmd.RedoCommand;
import org.cynovik.yukinoshita.view.jface.act.AboutAction;
import org.cynovik.yukinoshita.view.jface.act.ClearPlPropertyAction;
import org.cynovik.yukinoshita.view.jface.act.ClearRgtFilter;
import org.cynovik.yukinoshita.view.jface.act.ClearTrashCanAction;
import org.cynovik.yukinoshita.view.jface.act.CloseAllTabAction;
import org.cynovik.yukinoshita.view.jface.act.CloseTabAction;
import org.cynovik.yukinoshita.view.jface.act.CopyRootGameTreeAction;
import org.cynovik.yukinoshita.view.jface.act.CreateWindowAction;
import org.cynovik.yukinoshita.view.jface.act.DefaultLayoutAction;
import org.cynovik.yukinoshita.view.jface.act.DownRootGameTreeAction;
import org.cynovik.yukinoshita.view.jface.act.ExitAction;
import org.cynovik.yukinoshita.view.jface.act.MoveRootGameTreeAction;
import org.cynovik.yukinoshita.view.jface.act.NewDrillFileAction;
import org.cynovik.yukinoshita.view.jface.act.RemoveNodeAction;
import org.cynovik.yukinoshita.view.jface.act.SalvageFromTrashCanAction;
import org.cynovik.yukinoshita.view.jface.act.SaveAction;
import org.cynovik.yukinoshita.view.jface.act.SearchDatabaseAction;
import org.cynovik.yukinoshita.view.jface.act.SetMoveValueAction;
import org.cynovik.yukinoshita.view.jface.act.SetPositionValueAction;
import org.cynovik.yukinoshita.view.jface.act.SetVwAtRootAction;
import org.cynovik.yukinoshita.view.jface.act.ShowAsciiBoardAction;
import org.cynovik.yukinoshita.view.jface.act.ShowTutorialAction;
import org.cynovik.yukinoshita.view.jface.act.UndoAction;
import org.cynovik.yukinoshita.view.jface.act.UnsetVwAtRootAction;
import org.cynovik.yukinoshita.view.jface.act.UpRootGameTreeAction;
import org.cynovik.yukinoshita.view.jface.act.UpdateDatabaseAction;
import org.cynovik.yukinoshita.view.jface.dlg.IgoFileDialog;
import org.cynovik.yukinoshita.view.jface.dlg.SgfTextDialog;
import org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser.Style;
import org.cynovik.yukinoshita.view.jface.gm.CollectionSingleFrame;
import org.cynovik.yukinoshita.view.jface.gm.HandlerStatusActions;
import org.cynovik.yukinoshita.view.jface.pref.BoardPreferencePage;
import org.cynovik.yukinoshita.view.jface.pref.FilePreferencePage;
import org.cynovik.yukinoshita.view.jface.wizard.pc.ProblemConverterWizard;
import org.cynovik.yukinoshita.view.monitor.CollectionMonitor;
import org.cynovik.yukinoshita.view.monitor.CommandDriverDefaultMonitor;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.LayoutMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

/**
 * Main window. Each open collection has one tab holding a {@link CollectionSingleFrame}; the
 * selected tab is the active collection of this {@link WindowController}.
 */
public class JFaceWindow
        extends ApplicationWindow
        implements WindowController {
    
    //================================================================
    private static final Message NT_TITLE = new Message(JFaceWindow.class, "ntTitle");
    /**
     * Title with the active tab's name; updateTitle passes it the plain title and the tab name.
     */
    private static final Message NT_TITLE_FILE = new Message(JFaceWindow.class, "ntTitleFile");
    private static final Message LB_FILE = new Message(JFaceWindow.class, "lbFile");
    private static final Message LB_EDIT = new Message(JFaceWindow.class, "lbEdit");
    private static final Message LB_MOVE_VALUE = new Message(JFaceWindow.class, "lbMoveValue");
    private static final Message LB_POSITION_VALUE = new Message(JFaceWindow.class, "lbPositionValue");
    private static final Message LB_MODE = new Message(JFaceWindow.class, "lbMode");
    private static final Message LB_GAME = new Message(JFaceWindow.class, "lbGame");
    private static final Message LB_TOOLS = new Message(JFaceWindow.class, "lbTools");
    private static final Message LB_WINDOW = new Message(JFaceWindow.class, "lbWindow");
    private static final Message LB_HELP = new Message(JFaceWindow.class, "lbHelp");
    /**
     * Command labels; CLB_REDO takes the name of the command to redo, or an empty string while
     * redo is disabled.
     */
    private static final Message CLB_OPEN = new Message(JFaceWindow.class, "clbOpen");
    private static final Message CLB_REDO = new Message(JFaceWindow.class, "clbRedo");
    private static final Message CLB_SGF_TEXT = new Message(JFaceWindow.class, "clbSgfText");
    private static final Message CLB_PROBLEM_CONVERTER = new Message(JFaceWindow.class, "clbProblemConverter");
    private static final Message CLB_PREFERENCES = new Message(JFaceWindow.class, "clbPreferences");
    /**
     * Title and text of the save question shown by closeActive; the text gets the tab name.
     */
    private static final Message NT_SAVE_CHANGES = new Message(JFaceWindow.class, "ntSaveChanges");
    private static final Message MSG_SAVE_CHANGES = new Message(JFaceWindow.class, "msgSaveChanges");
    
    /** Key of the name given to registerCollection, kept in the tab item. */
    private static final String KEY_NAME = "NAME";
    
    /** Key set in the tab item once its contents have been painted. */
    private static final String KEY_SHOWN = "SHOWN";
    
    /** Group of the toolbar that holds the radio actions of the handler phases. */
    private static final String GROUP_MODE = "mode";
    
    //----------------------------------------------------------------
    private final int windowNumber_;
    
    /**
     * Listeners told of each change of active controller, including the initial null from
     * createContents.
     */
    private final List<WindowControllerListener> listeners_ =
            new ArrayList<WindowControllerListener>();
    
    /**
     * One instance for all tabs: activate hands it the active broker, and its actions fill both
     * the Mode menu and the toolbar mode group.
     */
    private final HandlerStatusActions handlerStatusActions_ = new HandlerStatusActions();
    
    /** Follows the active broker and rebuilds the mode group of the toolbar. */
    private final ModeAdapter modeAdapter_ = new ModeAdapter();
    
    /** Actions holding a context listener; they are closed with the window. */
    private final List<Closeable> closeables_ = new ArrayList<Closeable>();
    
    /**
     * Null until createContents runs, so registerCollection and the tab queries need the window
     * contents to exist first.
     */
    private CTabFolder tabFolder_ = null;
    
    /**
     * Controller of the selected tab, or null when no tab is open; only activate changes it.
     */
    private CollectionController active_ = null;
    
    /** Set while close() closes the tabs after the one shown, whose layout alone is kept. */
    private boolean layoutKept_ = false;
    
    /**
     * Kept as fields because the File menu and the toolbar show the same instances, and
     * closeActive runs the save action directly.
     */
    private final SaveAction saveAction_;
    private final UndoAction undoAction_;
    
    //================================================================
    /**
     * Constructor.
     * 
     * @param parentShell parent shell, or <code>null</code>
     * @param windowNumber serial number of the window shown in its title
     */
    public JFaceWindow(Shell parentShell, int windowNumber) {
        super(parentShell);
        windowNumber_ = windowNumber;
        
        // The actions are built before addMenuBar and addToolBar, because the menu and toolbar
        // managers made for those calls add these instances.
        saveAction_ = new SaveAction(this);
        undoAction_ = new UndoAction(this);
        // Of these two actions only the undo action is closed with the window.
        closeables_.add(undoAction_);
        
        addMenuBar();
        addToolBar(SWT.FLAT);
    }
    
    //================================================================
    // Window
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        // The title shows application name, version and window number; updateTitle later adds the
        // active tab's name.
        shell.setText(NT_TITLE.get(Yukinoshita.NAME, Yukinoshita.VERSION, windowNumber_));
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Point getInitialSize() {
        // Default size of 1000 by 720 pixels, also applied in initializeBounds.
        return new Point(1000, 720);
    }
    
    /**
     * Making the tool bar resizes the shell under GTK, and Window then keeps that size; so the
     * initial size is set first.
     */
    @Override
    protected void initializeBounds() {
        getShell().setSize(getInitialSize());
        super.initializeBounds();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected Control createContents(Composite parent) {
        // The CLOSE style gives each tab a close button, whose event is taken over below.
        tabFolder_ = new CTabFolder(parent, SWT.BORDER | SWT.CLOSE | SWT.TOP);
        tabFolder_.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Each tab item's data is its CollectionController, set in registerCollection.
                activate((CollectionController)e.item.getData());
            }
        });
        tabFolder_.addCTabFolder2Listener(new CTabFolder2Adapter() {
            @Override
            public void close(CTabFolderEvent event) {
                // The tab is closed by closeActive, which may ask to save first.
                event.doit = false;
                CTabItem item = (CTabItem)event.item;
                // The clicked tab is selected and activated first because closeActive only closes
                // the active controller.
                tabFolder_.setSelection(item);
                activate((CollectionController)item.getData());
                closeActive();
            }
        });
        // No tab yet: the actions take their state for no active collection.
        fireChangeActive();
        return tabFolder_;
    }
    
    /**
     * Closes every tab first; a cancelled save question keeps the window open.
     */
    @Override
    public boolean close() {
        // Each pass closes the active tab; from the second pass on layoutKept_ stops the remaining
        // tabs from saving their layout. The loop stops when no tab is left or a save question is
        // cancelled.
        while (closeActive()) {
            layoutKept_ = true;
        }
        layoutKept_ = false;
        // A tab still active means a save question was cancelled; returning false keeps the window
        // and its remaining tabs.
        if (active_ != null) {
            return false;
        }
        // The shared actions leave the last broker before the closeable actions are closed and the
        // shell goes.
        handlerStatusActions_.setEventBroker(EventBroker.NULL_BROKER);
        Ios.closeQuietly(closeables_.toArray(new Closeable[closeables_.size()]));
        return super.close();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected MenuManager createMenuManager() {
        MenuManager bar = new MenuManager();
        
        MenuManager file = new MenuManager(LB_FILE.get());
        file.add(new NewDrillFileAction(this));
        file.add(new OpenAction());
        file.add(new Separator());
        file.add(saveAction_);
        file.add(new Separator());
        file.add(new CloseTabAction(this));
        file.add(new CloseAllTabAction(this));
        file.add(new Separator());
        file.add(new CreateWindowAction());
        file.add(new Separator());
        file.add(new ExitAction());
        bar.add(file);
        
        // Held in a local so the Edit menu listener can refresh its text and enabled state each
        // time the menu opens.
        final RedoAction redo = new RedoAction();
        MenuManager edit = new MenuManager(LB_EDIT.get());
        edit.add(undoAction_);
        edit.add(redo);
        edit.add(new Separator());
        edit.add(new RemoveNodeAction().setController(this));
        edit.add(new ClearPlPropertyAction().setController(this));
        edit.add(new Separator());
        edit.add(new SetVwAtRootAction(this));
        edit.add(new UnsetVwAtRootAction(this));
        edit.add(new Separator());
        MenuManager moveValue = new MenuManager(LB_MOVE_VALUE.get());
        // Tesuji and bad move are offered with an emphasized and a normal double value;
        // interesting and doubtful carry no value.
        moveValue.add(new SetMoveValueAction(this, SgfId.TESUJI.makeProperty(SgfDouble.EMPHASIZED)));
        moveValue.add(new SetMoveValueAction(this, SgfId.TESUJI.makeProperty(SgfDouble.NORMAL)));
        moveValue.add(new SetMoveValueAction(this, SgfId.BAD_MOVE.makeProperty(SgfDouble.EMPHASIZED)));
        moveValue.add(new SetMoveValueAction(this, SgfId.BAD_MOVE.makeProperty(SgfDouble.NORMAL)));
        moveValue.add(new SetMoveValueAction(this, SgfId.INTERESTING.makeProperty(None.INSTANCE)));
        moveValue.add(new SetMoveValueAction(this, SgfId.DOUBTFUL.makeProperty(None.INSTANCE)));
        moveValue.add(new Separator());
        moveValue.add(new SetMoveValueAction(this, null));
        edit.add(moveValue);
        MenuManager positionValue = new MenuManager(LB_POSITION_VALUE.get());
        // Each of the five position ids gets an emphasized and a normal item, ten in all, followed
        // by a separator and the item built with null.
        for (SgfId id : new SgfId[] { SgfId.GOOD_FOR_BLACK, SgfId.GOOD_FOR_WHITE, SgfId.EVEN_POSITION,
                SgfId.UNCLEAR_POS, SgfId.HOTSPOT }) {
            positionValue.add(new SetPositionValueAction(this, id.makeProperty(SgfDouble.EMPHASIZED)));
            positionValue.add(new SetPositionValueAction(this, id.makeProperty(SgfDouble.NORMAL)));
        }
        positionValue.add(new Separator());
        positionValue.add(new SetPositionValueAction(this, null));
        edit.add(positionValue);
        edit.add(new Separator());
        // The phases depend on the state handler of the active game, so the items are rebuilt
        // each time the menu opens.
        MenuManager mode = new MenuManager(LB_MODE.get());
        mode.setRemoveAllWhenShown(true);
        mode.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                for (Action action : handlerStatusActions_.getActions()) {
                    manager.add(action);
                }
            }
        });
        edit.add(mode);
        edit.addMenuListener(new IMenuListener() {
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                // Redo follows no broker, so its label and enabled state are refreshed only when
                // the Edit menu opens and when it runs.
                redo.update();
            }
        });
        bar.add(edit);
        
        MenuManager game = new MenuManager(LB_GAME.get());
        game.add(new UpRootGameTreeAction(this));
        game.add(new DownRootGameTreeAction(this));
        game.add(new Separator());
        game.add(new CopyRootGameTreeAction(this));
        game.add(new MoveRootGameTreeAction(this));
        game.add(new Separator());
        game.add(new SalvageFromTrashCanAction(this));
        game.add(new ClearTrashCanAction(this));
        game.add(new Separator());
        game.add(new ClearRgtFilter(this));
        game.add(new Separator());
        game.add(new ShowAsciiBoardAction(this));
        game.add(new SgfTextAction());
        bar.add(game);
        
        // The database actions are closeables, so close() closes them together with the undo
        // action.
        UpdateDatabaseAction updateDatabase = new UpdateDatabaseAction(this);
        SearchDatabaseAction searchDatabase = new SearchDatabaseAction(this);
        closeables_.add(updateDatabase);
        closeables_.add(searchDatabase);
        MenuManager tools = new MenuManager(LB_TOOLS.get());
        tools.add(new ProblemConverterAction());
        tools.add(new Separator());
        tools.add(updateDatabase);
        tools.add(searchDatabase);
        tools.add(new Separator());
        tools.add(new PreferencesAction());
        bar.add(tools);
        
        MenuManager window = new MenuManager(LB_WINDOW.get());
        window.add(new DefaultLayoutAction(this));
        bar.add(window);
        
        MenuManager help = new MenuManager(LB_HELP.get());
        help.add(new ShowTutorialAction());
        help.add(new AboutAction());
        bar.add(help);
        
        return bar;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected ToolBarManager createToolBarManager(int style) {
        ToolBarManager manager = new ToolBarManager(style);
        manager.add(saveAction_);
        manager.add(undoAction_);
        // An empty named group where ModeAdapter appends and removes the handler radio actions.
        manager.add(new Separator(GROUP_MODE));
        return manager;
    }
    
    //================================================================
    // WindowController
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addListener(WindowControllerListener listener) {
        ArgumentChecker.throwIfNull(listener);
        // Duplicates are not checked, so a listener added twice is told twice.
        listeners_.add(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void removeListener(WindowControllerListener listener) {
        listeners_.remove(listener);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public CollectionController getActiveCollectionController() {
        return active_;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<CollectionController> getCollectionControllers() {
        // Controllers in tab order, in a new list on each call.
        List<CollectionController> controllers = new ArrayList<CollectionController>();
        for (CTabItem item : tabFolder_.getItems()) {
            controllers.add((CollectionController)item.getData());
        }
        return controllers;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void registerCollection(Collection collection, String name, boolean changed, int initialIndex) {
        ArgumentChecker.throwIfNull(collection, name);
        
        CollectionSingleFrame frame = new CollectionSingleFrame();
        CTabItem item = new CTabItem(tabFolder_, SWT.NONE);
        // The frame's controls are created inside the tab folder before the controller exists.
        item.setControl(frame.createContents(tabFolder_));
        // The first paint marks the tab as shown, which closeActive requires before saving its
        // layout.
        item.getControl().addListener(SWT.Paint, event -> item.setData(KEY_SHOWN, Boolean.TRUE));
        
        // The controller hands its broker to the frame, so the panels are ready before it sends
        // the first updates.
        CollectionController controller =
                new CollectionController(collection, frame, changed, initialIndex);
        // The item's data holds the controller; findItem, getTabName and the selection listener
        // read it back.
        item.setData(controller);
        item.setData(KEY_NAME, name);
        // TabAdapter joins the controller's broker so command, collection and node updates rewrite
        // this tab's text.
        controller.getEventBroker().addView(new TabAdapter(item));
        updateTabText(item);
        
        // Setting the selection in code does not fire SWT's selection listener, so activate is
        // called directly.
        tabFolder_.setSelection(item);
        activate(controller);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean closeActive() {
        CollectionController controller = active_;
        if (controller == null) {
            return false;
        }
        CTabItem item = findItem(controller);
        
        // Button indices follow the array, 0 Yes, 1 No, 2 Cancel; any answer other than 0 or 1
        // returns false and leaves the tab open.
        if (controller.isChanged()) {
            MessageDialog dialog = new MessageDialog(getShell(), NT_SAVE_CHANGES.get(), null,
                    MSG_SAVE_CHANGES.get(getTabName(item)), MessageDialog.QUESTION,
                    new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
                            IDialogConstants.CANCEL_LABEL }, 0);
            int answer = dialog.open();
            if (answer == 0) {
                saveAction_.run();
                // A cancelled or failed save leaves the tab open.
                if (controller.isChanged()) {
                    return false;
                }
            } else if (answer != 1) {
                return false;
            }
        }
        
        // Only a tab that has been shown gives its layout; the others were never laid out. When
        // the window closes, the tab shown then gives it.
        for (LayoutMonitor monitor : controller.getEventBroker().getListeners(LayoutMonitor.class)) {
            if (item.getData(KEY_SHOWN) != null && !layoutKept_) {
                monitor.saveLayout();
            }
        }
        
        // The neighbour becomes active before the tab goes, so the actions leave the old broker
        // first.
        int index = tabFolder_.indexOf(item);
        CTabItem next = null;
        // The tab to the right is preferred, the last tab falls back to its left neighbour, and a
        // lone tab leaves next null. For example, closing index 2 of three tabs selects index 1.
        if (index + 1 < tabFolder_.getItemCount()) {
            next = tabFolder_.getItem(index + 1);
        } else if (0 < index) {
            next = tabFolder_.getItem(index - 1);
        }
        if (next != null) {
            tabFolder_.setSelection(next);
        }
        activate(next == null ? null : (CollectionController)next.getData());
        
        // The control is taken before the item is disposed, after which the item can no longer be
        // asked for it.
        Control control = item.getControl();
        // Teardown runs in this order: controller, the collection in FileManager, then the tab
        // item and its control.
        controller.dispose();
        FileManager.instance().close(controller.getCollection());
        item.dispose();
        control.dispose();
        return true;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void defaultLayout() {
        if (active_ == null) {
            return;
        }
        // Only the active tab's layout monitors are reset.
        for (LayoutMonitor monitor : active_.getEventBroker().getListeners(LayoutMonitor.class)) {
            monitor.defaultLayout();
        }
    }
    
    //================================================================
    /**
     * Makes the controller active and tells the listeners.
     * 
     * @param controller new active controller, or <code>null</code> when no tab is left
     */
    private void activate(CollectionController controller) {
        // Reactivating the current controller does nothing, so repeated selection events cause no
        // broker switch or refresh.
        if (controller == active_) {
            return;
        }
        active_ = controller;
        
        // With no controller the adapters get EventBroker.NULL_BROKER, so they always hold a
        // broker they can later leave.
        EventBroker broker = (controller == null) ? EventBroker.NULL_BROKER : controller.getEventBroker();
        handlerStatusActions_.setEventBroker(broker);
        modeAdapter_.setEventBroker(broker);
        updateTitle();
        // Listeners are told only after the adapters and the title follow the new controller.
        fireChangeActive();
        if (controller != null) {
            // The views that joined the broker take its current node, as after a move.
            broker.executeCommand(new FireMonitorCommand(ModelInfluence.NODE_CURRENT));
        }
    }
    
    private void fireChangeActive() {
        // A copy is iterated so a listener may add or remove listeners while being told.
        for (WindowControllerListener listener : listeners_.toArray(new WindowControllerListener[listeners_.size()])) {
            listener.changeActive(active_);
        }
    }
    
    private CTabItem findItem(CollectionController controller) {
        for (CTabItem item : tabFolder_.getItems()) {
            // Compared by identity; null is returned when no tab holds the controller.
            if (item.getData() == controller) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * The file name, or the name given to registerCollection for a collection without a file.
     */
    private String getTabName(CTabItem item) {
        File file = ((CollectionController)item.getData()).getCollection().getFile();
        // Read on each call, so a file set later by saving replaces the registered name.
        return (file == null) ? (String)item.getData(KEY_NAME) : file.getName();
    }
    
    private void updateTabText(CTabItem item) {
        CollectionController controller = (CollectionController)item.getData();
        // A changed collection gets a leading asterisk, for example *game.sgf.
        item.setText((controller.isChanged() ? "*" : "") + getTabName(item));
    }
    
    private void updateTitle() {
        Shell shell = getShell();
        // Does nothing before the shell is created or after it is disposed.
        if (shell == null || shell.isDisposed()) {
            return;
        }
        String title = NT_TITLE.get(Yukinoshita.NAME, Yukinoshita.VERSION, windowNumber_);
        if (active_ != null) {
            title = NT_TITLE_FILE.get(title, getTabName(findItem(active_)));
        }
        shell.setText(title);
    }
    
    /**
     * Opens the files chosen in the file dialog, one tab each.
     */
    private void openFiles() {
        IgoFileDialog dialog = new IgoFileDialog(getShell(), Style.OPEN_FILES);
        // A cancelled dialog opens nothing.
        if (!dialog.open()) {
            return;
        }
        for (File file : dialog.getFiles()) {
            Collection collection = FileManager.instance().open(file);
            // A file FileManager cannot open yields null and is skipped; each other file gets a
            // history entry and a tab, and the last one opened ends up active.
            if (collection != null) {
                FileManager.instance().insertFileHistory(file);
                // An empty name is registered; getTabName uses the file name instead whenever a
                // file is set.
                registerCollection(collection, "", false, 0);
            }
        }
    }
    
    /**
     * Opens the preference pages on the context and tells the listeners what changed.
     */
    private void openPreferences() {
        PreferenceManager manager = new PreferenceManager();
        manager.addToRoot(BoardPreferencePage.createPreferenceNode("board"));
        manager.addToRoot(FilePreferencePage.createPreferenceNode("file"));
        
        JFaceContext context = (JFaceContext)Yukinoshita.context();
        // Collects the property keys changed while the dialog is open, so the context fires once
        // afterwards with the whole set.
        final Set<String> keys = new HashSet<String>();
        IPropertyChangeListener listener = new IPropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                keys.add(event.getProperty());
            }
        };
        PreferenceDialog dialog = new PreferenceDialog(getShell(), manager);
        dialog.setPreferenceStore(context);
        context.addPropertyChangeListener(listener);
        try {
            dialog.open();
        } finally {
            // Removed in finally so the listener is gone even if the dialog throws.
            context.removePropertyChangeListener(listener);
        }
        // Fired even when nothing changed, with an empty set.
        context.fireAttributeChanged(keys);
    }
    
    //================================================================
    // private <<inner>> <<class>> TabAdapter
    /**
     * Keeps the text of one tab (and the title) in step with its file name and changed state.
     */
    private class TabAdapter implements Adaptable {
        
        private final CTabItem item_;
        
        private final Monitor monitor_ = new Monitor();
        
        private TabAdapter(CTabItem item) {
            item_ = item;
        }
        
        @Override
        public Object getAdapter(Class<?> adapter) {
            // Returns the Monitor for any class it is an instance of, such as NodeMonitor or
            // CollectionMonitor, and null for any other class.
            if (adapter != null && adapter.isInstance(monitor_)) {
                return monitor_;
            }
            return null;
        }
        
        private class Monitor extends CommandDriverDefaultMonitor implements NodeMonitor, CollectionMonitor {
            
            @Override
            public void commandExecuted(CommandDriver.Status status) {
                // After every command the changed state or file may differ, so the tab text is
                // rewritten.
                update();
            }
            
            @Override
            public void update(CollectionProxy collection) {
                update();
            }
            
            /**
             * A change of index filter needs no tab update.
             */
            @Override
            public void changeIndexFilter(List<Integer> filter) {
            }
            
            @Override
            public void currentChanged(NodeView newCurrent) {
                update();
            }
            
            private void update() {
                // Updates can still arrive after closeActive disposed the item, so a disposed tab
                // is left alone.
                if (item_.isDisposed()) {
                    return;
                }
                updateTabText(item_);
                // Only the active tab's name appears in the shell title.
                if (item_.getData() == active_) {
                    updateTitle();
                }
            }
        }
    }
    
    //================================================================
    // private <<inner>> <<class>> ModeAdapter
    /**
     * Puts the radio actions of the current state handler into the toolbar.
     */
    private class ModeAdapter implements Adaptable {
        
        /**
         * Starts on NULL_BROKER so the first setEventBroker has a broker to leave.
         */
        private EventBroker eventBroker_ = EventBroker.NULL_BROKER;
        
        private final Monitor monitor_ = new Monitor();
        
        /** Radio actions now in the toolbar. */
        private final List<Action> shown_ = new ArrayList<Action>();
        
        @Override
        public Object getAdapter(Class<?> adapter) {
            if (adapter != null && adapter.isInstance(monitor_)) {
                return monitor_;
            }
            return null;
        }
        
        private void setEventBroker(EventBroker broker) {
            // Leaves the old broker before joining the new one, so only the active broker's game
            // and edit-mode updates rebuild the toolbar.
            eventBroker_.removeView(this);
            eventBroker_ = broker;
            eventBroker_.addView(this);
            // Rebuilt at once, since the new broker may bring other handler actions.
            update();
        }
        
        private void update() {
            List<Action> actions = Arrays.asList(handlerStatusActions_.getActions());
            // List equality compares element by element, so an unchanged action list leaves the
            // toolbar untouched.
            if (actions.equals(shown_)) {
                return;
            }
            ToolBarManager manager = getToolBarManager();
            for (Action action : shown_) {
                // The previous actions are removed by id before the new ones are appended to the
                // mode group.
                manager.remove(action.getId());
            }
            shown_.clear();
            for (Action action : actions) {
                manager.appendToGroup(GROUP_MODE, action);
                shown_.add(action);
            }
            // Packing the tool bar shrinks a shell that no window manager holds (e.g. under Xvfb).
            Point size = getShell().getSize();
            manager.update(true);
            getShell().setSize(size);
        }
        
        private class Monitor implements GameMonitor, ControllerStatusMonitor {
            
            /**
             * A new game or a switch of edit mode can change the handler actions, so the mode
             * group is checked again.
             */
            @Override
            public void update(RgtProxy game) {
                ModeAdapter.this.update();
            }
            
            @Override
            public void setEditMode(boolean editMode) {
                ModeAdapter.this.update();
            }
            
            @Override
            public void changeHandlerPhase(HandlerPhase phase) {
                // The radio states are kept by HandlerStatusActions.
            }
        }
    }
    
    //================================================================
    // openers of screens and commands that have no action class
    
    private class OpenAction extends Action {
        private OpenAction() {
            super(CLB_OPEN.get());
        }
        
        @Override
        public void run() {
            openFiles();
        }
    }
    
    /**
     * Runs {@link RedoCommand} on the active collection in edit mode.
     */
    private class RedoAction extends Action {
        private RedoAction() {
            // State is set at construction, when no tab exists, so the action starts disabled with
            // an empty name.
            update();
        }
        
        private void update() {
            // The status comes from the active game's command driver; with no tab there is none.
            CommandDriver.Status status = (active_ == null) ? null
                    : active_.getCollectionProxy().getActive().getCommandDriverStatus();
            // Redo is enabled only in edit mode and when the driver has a command to redo.
            boolean enabled = status != null && active_.isEditMode() && status.isRedoable();
            setText(CLB_REDO.get(enabled ? status.getRedoName() : ""));
            setEnabled(enabled);
        }
        
        @Override
        public void run() {
            // State is recomputed before running, since the Edit menu listener may not have run
            // since the last change.
            update();
            if (!isEnabled()) {
                return;
            }
            CollectionController controller = active_;
            controller.getEventBroker().executeCommand(new RedoCommand());
            CommandDriver.Status status = controller.getCollectionProxy().getActive().getCommandDriverStatus();
            // After a redo of a node list command, its influence tells the controller which views
            // to update; other commands skip this step.
            if (status.getExecutedCommand() instanceof NodeListCommand) {
                controller.updateByRedoUndo(((NodeListCommand)status.getExecutedCommand()).getInfluence());
            }
        }
    }
    
    private class SgfTextAction extends Action {
        private SgfTextAction() {
            super(CLB_SGF_TEXT.get());
        }
        
        @Override
        public void run() {
            if (active_ == null) {
                return;
            }
            // The dialog shows the collection at the active game index.
            new SgfTextDialog(getShell(), active_.getCollection(),
                    active_.getCollectionProxy().getActiveIndex()).open();
        }
    }
    
    private class ProblemConverterAction extends Action {
        private ProblemConverterAction() {
            super(CLB_PROBLEM_CONVERTER.get());
        }
        
        @Override
        public void run() {
            // The wizard opens with no tie to the active tab.
            new WizardDialog(getShell(), new ProblemConverterWizard()).open();
        }
    }
    
    private class PreferencesAction extends Action {
        private PreferencesAction() {
            super(CLB_PREFERENCES.get());
        }
        
        @Override
        public void run() {
            openPreferences();
        }
    }
}
