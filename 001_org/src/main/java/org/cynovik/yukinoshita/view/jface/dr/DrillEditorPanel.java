/*
 * Edits a drill game: it lists the drill's input files, held in the current node's INPUT_FILES
 * property, in a tree and lets the user add, reorder, replace and remove entries, and it edits the
 * PROBLEM_PROPERTIES bit flags through check boxes. Every edit rebuilds the shared ifProperty_ and
 * sends an UpdateProperty command through the event broker. The inner Adapter takes broker,
 * collection, node and outline events and the tree's selection. currentChanged reloads the tree
 * and check boxes from a node of drill game type, and does nothing until createContents has built
 * the tree. update(CollectionProxy) must supply collectionEditor_ before add, edit or a tree
 * rebuild, because these resolve paths against the drill file's folder.
 */
package org.cynovik.yukinoshita.view.jface.dr;

import java.io.File;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.cynovik.io.Ios;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.Value;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.type.ProblemProperties;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.util.StopWatch;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.ModelEventNotifier;
import org.cynovik.yukinoshita.model.CollectionProxy;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.cmd.UpdateProperty;
import org.cynovik.yukinoshita.view.cmd.FocusInDrillEditorCommand;
import org.cynovik.yukinoshita.view.cmd.ShowDrillCommand;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.jface.dlg.IgoFileChooser;
import org.cynovik.yukinoshita.view.jface.dlg.IgoFileDialog;
import org.cynovik.yukinoshita.view.monitor.CollectionMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;
import org.cynovik.yukinoshita.view.monitor.OutlineMonitor;

/**
 * The Drill editor panel.
 */
public class DrillEditorPanel implements YukinoshitaPanel
{

  /**
   * The logger of this class.
   */
  private static final Log log_s_ = LogFactory.getLog(DrillEditorPanel.class);

  /**
   * The expand all button label.
   */
  private static final Message CLB_EXPAND_ALL =
    new Message(DrillEditorPanel.class, "clbExpandAll");

  /**
   * The collapse all button label.
   */
  private static final Message CLB_COLLAPSE_ALL =
    new Message(DrillEditorPanel.class, "clbCollapseAll");

  /**
   * The option group label.
   */
  private static final Message CLB_GROUP_OPTION =
    new Message(DrillEditorPanel.class, "clbGroupOption");

  /**
   * The add button label.
   */
  private static final Message CLB_ADD =
    new Message(DrillEditorPanel.class, "clbAdd");

  /**
   * The up button label.
   */
  private static final Message CLB_UP =
    new Message(DrillEditorPanel.class, "clbUp");

  /**
   * The down button label.
   */
  private static final Message CLB_DOWN =
    new Message(DrillEditorPanel.class, "clbDown");

  /**
   * The edit button label.
   */
  private static final Message CLB_EDIT =
    new Message(DrillEditorPanel.class, "clbEdit");

  /**
   * The remove button label.
   */
  private static final Message CLB_REMOVE =
    new Message(DrillEditorPanel.class, "clbRemove");

  /**
   * The {@link ModelEventNotifier} and {@link NodeMonitor} adapters of the
   * editor view.
   */
  private final Adapter adapter_;

  /**
   * The event broker.
   */
  private EventBroker eventBroker_;

  /**
   * The current collection editor.
   */
  private CollectionProxy collectionEditor_;

  /**
   * The property of the input files of the lelesson.
   */
  private Property ifProperty_;

  /**
   * The panel of this panel.
   */
  private Composite frame_;

  /**
   * The tree viewer for drill input files.
   */
  private TreeViewer treeViewer_;

  /**
   * The map from the problem property option to corresponding check button.
   */
  private final Map<ProblemProperties.Flag, Button> cbPpMap_;

  /**
   * The map from a track id of buttons to corresponding button.
   */
  private final Map<String, Button> btCommandMap_;

  /**
   * The selection listener.
   */
  private final SelectionListener cbSelectionListener_;

  /**
   * Makes an instance.
   */
  public DrillEditorPanel()
  {
    // NULL_BROKER lets the first setEventBroker call removeView without a null check, and lets
    // commands be sent before a real broker is set.
    eventBroker_ = EventBroker.NULL_BROKER;
    // This single adapter is both returned by getAdapter and added to the tree viewer as its
    // post-selection listener.
    adapter_ = new Adapter();
    cbPpMap_ = new HashMap<ProblemProperties.Flag, Button>();
    btCommandMap_ = new HashMap<String, Button>();
    cbSelectionListener_ = new SelectionListenerImpl();
  }

  /**
   * {@inheritDoc}
   *
   * @see org.cynovik.util.Adaptable#getAdapter(java.lang.Class)
   */
  @Override
  public Object getAdapter(final Class<?> clazz)
  {
    // A null class gets no adapter.
    if (clazz == null)
    {
      return null;
    }

    // Any type the adapter class implements or extends matches, so one object serves every monitor
    // interface asked for.
    if (clazz.isAssignableFrom(adapter_.getClass()))
    {
      return adapter_;
    }
    else
    {
      return null;
    }
  }

  /**
   * {@inheritDoc}
   *
   * @see org.cynovik.swt.WidgetContainer
   *   #createContents(org.eclipse.swt.widgets.Composite)
   */
  @Override
  public Control createContents(final Composite parent)
  {
    // The parent must not be null.
    ArgumentChecker.throwIfNull(parent);

    frame_ = new Composite(parent, SWT.NONE);
    // Children stack in one column in creation order: option group, expand/collapse row, tree,
    // command buttons.
    frame_.setLayout(new GridLayout(1, true));

    // frame_ must be assigned before these calls because createTreeHandlerContents builds its row
    // on frame_ itself.
    createProblemPropertyContents(frame_);
    createTreeHandlerContents(frame_);

    // The tree takes all space left over by the fixed-height rows.
    treeViewer_ = new TreeViewer(frame_, SWT.V_SCROLL | SWT.BORDER);
    treeViewer_.getControl().setLayoutData(
      new GridData(SWT.FILL, SWT.FILL, true, true));
    // A post-selection listener is used; the setFocus methods detach it while they select items,
    // so their own selection is not echoed back as a focus command.
    treeViewer_.addPostSelectionChangedListener(adapter_);
    // Built after the tree so the buttons sit below it; this also fills btCommandMap_, whose keys
    // selectItem looks up.
    createControllerContents(frame_);

    // The input array is supplied later by updateTreeViewer.
    treeViewer_.setContentProvider(new IfContentProvider());
    treeViewer_.setLabelProvider(new IfLabelProvider());
    return frame_;
  }

  /**
   * Creates the problem property components.
   *
   * @param parent The parent composite object.
   */
  private void createProblemPropertyContents(final Composite parent)
  {
    Group optionGroup = new Group(parent, SWT.SHADOW_ETCHED_IN);
    optionGroup.setText(CLB_GROUP_OPTION.get());
    optionGroup.setLayout(new FillLayout(SWT.VERTICAL));
    // One check box per Flag constant, keyed in cbPpMap_ so updatePpProperty and currentChanged
    // can map each box to its bit.
    for (ProblemProperties.Flag ppFlag :
           EnumSet.allOf(ProblemProperties.Flag.class))
    {
      Button b = new Button(optionGroup, SWT.CHECK);
      b.setText(ppFlag.getDisplayName());
      cbPpMap_.put(ppFlag, b);
      // All boxes share one listener, and any toggle rewrites the whole property value.
      b.addSelectionListener(cbSelectionListener_);
    }

  }

  /**
   * Creates the tree handler components.
   *
   * @param parent The parent composite object.
   */
  private void createTreeHandlerContents(final Composite parent)
  {
    // The row is added to frame_ whatever parent is passed.
    Composite composite = new Composite(frame_, SWT.NONE);
    composite.setLayoutData(
      new GridData(SWT.FILL, SWT.END, true, false));
    composite.setLayout(new RowLayout(SWT.HORIZONTAL));
    Button button = new Button(composite, SWT.PUSH);
    button.setText(CLB_EXPAND_ALL.get());
    button.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        // treeViewer_ is assigned after these buttons are built, but before any click can reach
        // this handler.
        treeViewer_.expandAll();
      }
    });
    button = new Button(composite, SWT.PUSH);
    button.setText(CLB_COLLAPSE_ALL.get());
    button.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        treeViewer_.collapseAll();
      }
    });
  }


  /**
   * Creates the controller buttons.
   *
   * @param parent The parent composite object.
   */
  private void createControllerContents(final Composite parent)
  {
    // As above, the row goes on frame_.
    Composite composite = new Composite(frame_, SWT.NONE);
    composite.setLayoutData(
      new GridData(SWT.FILL, SWT.END, true, false));
    composite.setLayout(new RowLayout(SWT.HORIZONTAL));

    Button btAdd = new Button(composite, SWT.PUSH);
    btAdd.setText(CLB_ADD.get());
    btAdd.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        // The handler methods ignore the event and act on the tree's current selection.
        addClick(e);
      }
    });
    // "add" is stored, but selectItem never changes it, so Add stays enabled with or without a
    // selection.
    btCommandMap_.put("add", btAdd);

    // A blank label spaces the Add button apart from the ordering group.
    new Label(composite, SWT.NONE).setText(" ");

    Button btUp = new Button(composite, SWT.PUSH);
    btUp.setText(CLB_UP.get());
    btUp.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        upClick(e);
      }
    });
    // The string keys used here must match those read in selectItem.
    btCommandMap_.put("up", btUp);


    Button btDown = new Button(composite, SWT.PUSH);
    btDown.setText(CLB_DOWN.get());
    btDown.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        downClick(e);
      }
    });
    btCommandMap_.put("down", btDown);

    Button btEdit = new Button(composite, SWT.PUSH);
    btEdit.setText(CLB_EDIT.get());
    btEdit.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        editClick(e);
      }
    });
    btCommandMap_.put("edit", btEdit);

    new Label(composite, SWT.NONE).setText(" ");

    Button btRemove = new Button(composite, SWT.PUSH);
    btRemove.setText(CLB_REMOVE.get());
    btRemove.addSelectionListener(new SelectionAdapter()
    {
      @Override
      public void widgetSelected(final SelectionEvent e)
      {
        removeClick(e);
      }
    });
    btCommandMap_.put("remove", btRemove);
  }

  /**
   * The selection action.
   *
   * @param event The event object.
   */
  private void selectItem(final SelectionChangedEvent event)
  {

    // i is the selected file's position in ifProperty_, or -1 when nothing is selected or a game
    // node under a file is selected.
    int i = findSelectedIndex();

    // With three files: index 0 enables edit, remove and down but not up; index 2 enables up but
    // not down; -1 disables all four.
    btCommandMap_.get("edit").setEnabled(i != -1);
    btCommandMap_.get("remove").setEnabled(i != -1);
    btCommandMap_.get("up").setEnabled(0 < i);
    btCommandMap_.get("down").setEnabled(0 <= i && i < ifProperty_.size() - 1);

    // A selected file focuses its whole collection and a selected game node focuses that game; any
    // other selection sends nothing.
    if (event.getSelection() instanceof StructuredSelection)
    {
      Object o = ((StructuredSelection)(event.getSelection())).getFirstElement();
      if (o instanceof IfElement)
      {
        eventBroker_.executeCommand(
          new FocusInDrillEditorCommand(((IfElement)o).getCollection()));
      }
      else if (o instanceof RootGameTree)
      {
        eventBroker_.executeCommand(new FocusInDrillEditorCommand(
          (RootGameTree)o));
      }
    }
  }

  /**
   * The "add" button action.
   *
   * @param event The event object.
   */
  private void addClick(final SelectionEvent event)
  {
    // New files go in before the selected entry, or at the front when none is selected.
    int i = findSelectedIndex();
    if (i == -1)
    {
      i = 0;
    }

    IgoFileDialog dialog = new IgoFileDialog(
      frame_.getShell(),
      IgoFileChooser.Style.OPEN_FILES
      );

    // The chooser opens at the drill file's location.
    dialog.setFolder(collectionEditor_.getCollection().getFile());
    dialog.open();
    File[] iFiles = dialog.getFiles();
    // A cancelled or empty choice leaves the list unchanged.
    if (iFiles == null || iFiles.length == 0)
    {
      return;
    }

    String[] oldFiles = ifProperty_.getStrings();

    // Example: old [a, b, c] with b selected (i = 1) and x, y chosen gives length 5; a is copied,
    // x and y fill slots 1 and 2, then slots 3 and 4 take b and c, giving [a, x, y, b, c].
    String[] newFiles = new String[oldFiles.length + iFiles.length];
    System.arraycopy(oldFiles, 0, newFiles, 0, i);

    File drill = collectionEditor_.getCollection().getFile();
    int position = 0;
    for (File file : iFiles)
    {
      // Entries are stored relative to the drill's folder with forward slashes, the form
      // findSelectedIndex compares against.
      newFiles[i + position++] = FilenameUtils.separatorsToUnix(
        Ios.calcRelativePath(
          drill.getParent(), file.getAbsolutePath()
        )
        );
    }
    // The tail is shifted right by the number of inserted files.
    for (int j = i + position; j < newFiles.length; ++j)
    {
      newFiles[j] = oldFiles[j - position];
    }

    updateIfProperty(newFiles);

  }

  /**
   * The "up" button action.
   *
   * @param event The event object.
   */
  private void upClick(final SelectionEvent event)
  {

    // i < 1 covers both no selection and the first entry, which cannot move up.
    int i = findSelectedIndex();
    if (i < 1)
    {
      return;
    }

    String[] newFiles = ifProperty_.getStrings();

    // Example: [a, b, c] with c selected (i = 2) becomes [a, c, b].
    String tmp = newFiles[i - 1];
    newFiles[i - 1] = newFiles[i];
    newFiles[i] = tmp;

    updateIfProperty(newFiles);
  }

  /**
   * The "down" button action.
   *
   * @param event The event object.
   */
  private void downClick(final SelectionEvent event)
  {

    int i = findSelectedIndex();

    String[] newFiles = ifProperty_.getStrings();

    // No selection, or the last entry, which cannot move down.
    if (i == -1 || newFiles.length - 1 <= i)
    {
      return;
    }

    // Example: [a, b, c] with a selected becomes [b, a, c].
    String tmp = newFiles[i];
    newFiles[i] = newFiles[i + 1];
    newFiles[i + 1] = tmp;

    updateIfProperty(newFiles);
  }

  /**
   * The "edit" button action.
   *
   * @param event The event object.
   */
  private void editClick(final SelectionEvent event)
  {

    int i = findSelectedIndex();
    if (i == -1)
    {
      return;
    }
    String[] newFiles = ifProperty_.getStrings();
    File drill = collectionEditor_.getCollection().getFile();

    IgoFileDialog dialog = new IgoFileDialog(
      frame_.getShell(),
      IgoFileChooser.Style.OPEN_FILE
      );

    String name = newFiles[i];
    // The chooser opens at the current entry's file, resolved against the drill's folder.
    dialog.setFolder(new File(drill.getParent(), name));

    // open returns false when nothing is chosen, and the list stays as it was.
    boolean hasChanged = dialog.open();
    if (!hasChanged)
    {
      return;
    }
    String newbie = dialog.getFile().getAbsolutePath();
    // The update merges the list, so the entry being replaced is deleted first, as in
    // removeClick.
    eventBroker_.executeCommand(new UpdateProperty(
      new Property[] {new Property(SgfId.INPUT_FILES, newFiles[i])}, null, null));
    // The old name has already gone out in the removal command above; only now is the slot
    // overwritten with the chosen file's relative Unix path.
    newFiles[i] = FilenameUtils.separatorsToUnix(
      Ios.calcRelativePath(drill.getParent(), newbie));
    updateIfProperty(newFiles);
  }

  /**
   * The "remove" button action.
   *
   * @param event The event object.
   */
  private void removeClick(final SelectionEvent event)
  {
    int i = findSelectedIndex();
    if (i == -1)
    {
      return;
    }

    String[] oldFiles = ifProperty_.getStrings();

    // Example: [a, b, c] with b selected gives [a, c]; a single entry gives an empty array and the
    // loop is skipped.
    String[] newFiles = new String[oldFiles.length - 1];
    System.arraycopy(oldFiles, 0, newFiles, 0, i);
    for (int j = i; j < newFiles.length; ++j)
    {
      newFiles[j] = oldFiles[j + 1];
    }

    // The removed name travels in the first array of the same UpdateProperty that carries the new
    // list, unlike updateIfProperty, which sends an empty removal array.
    final Property origin = new Property(SgfId.INPUT_FILES, oldFiles[i]);

    // Same in-place rebuild as updateIfProperty.
    ifProperty_.clear();
    ifProperty_.setId(SgfId.INPUT_FILES.id());
    for (String file : newFiles)
    {
      ifProperty_.addValue(new Value(file));
    }

    eventBroker_.executeCommand(new UpdateProperty(
      new Property[] {origin},
      ifProperty_,
      null
      ));
  }

  /**
   * Finds the selected item's index and returns it.
   *
   * @return The selected item's index. If no item is selected, returns -1.
   */
  private int findSelectedIndex()
  {

    // The tree's selection is cast to a structured selection; only its first element counts.
    Object o = ((IStructuredSelection)(treeViewer_.getSelection())).
      getFirstElement();

    // Nothing selected, or a game node selected under a file.
    if (! (o instanceof IfElement))
    {
      return -1;
    }


    // Element names use system separators, as built in updateTreeViewer, so they are converted
    // back to the stored Unix form before comparing.
    String selectedItem = FilenameUtils.separatorsToUnix(
      ((IfElement)o).getInputFileName()
      );
    String[] oldFiles = ifProperty_.getStrings();
    // If a name is listed twice, the first position wins.
    for (int i = 0; i < oldFiles.length; ++i)
    {
      if (oldFiles[i].equals(selectedItem))
      {
        return i;
      }
    }

    // The selected file no longer appears in the property.
    return -1;
  }

  /**
   * Updates the input files list.
   *
   * @param newFiles The new input files in Unix filename format.
   */
  private void updateIfProperty(final String[] newFiles)
  {
    // ifProperty_ is cleared and refilled in place, and the same object is sent as the new value.
    ifProperty_.clear();
    ifProperty_.setId(SgfId.INPUT_FILES.id());
    for (String file : newFiles)
    {
      ifProperty_.addValue(new Value(file));
    }

    // An empty removal array sends only the new list.
    eventBroker_.executeCommand(new UpdateProperty(
      new Property[0], ifProperty_, null
      ));
  }

  /**
   * Updates the problem property.
   */
  private void updatePpProperty()
  {
    // pp is built by OR-ing each checked flag's bit; if checked flags had values 1 and 4, pp
    // becomes 5.
    int pp = 0;
    for (Map.Entry<ProblemProperties.Flag, Button> entry : cbPpMap_.entrySet())
    {
      if (entry.getValue().getSelection())
      {
        pp |= entry.getKey().getValue();
      }
      else
      {
        pp &= ~ entry.getKey().getValue();
      }
    }

    // The value goes out as a decimal string, which currentChanged parses back.
    Property ppProperty = new Property(
      SgfId.PROBLEM_PROPERTIES,
      Integer.toString(pp)
      );

    eventBroker_.executeCommand(new UpdateProperty(
      new Property[0], ppProperty, null
      ));
  }

  /**
   * {@inheritDoc}
   *
   * @see org.cynovik.swt.WidgetContainer#getControl()
   */
  @Override
  public Control getControl()
  {
    // Null until createContents has run.
    return frame_;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.cynovik.swt.WidgetContainer#close()
   */
  @Override
  public void close()
  {
  }

  /**
   * Updates the tree viewer.
   */
  private void updateTreeViewer()
  {
    // The stopwatch feeds only the trace log messages below.
    StopWatch stopWatch = new StopWatch();

    // Sets the current selection of the tree viewer to save.
    Object o = ((IStructuredSelection)(treeViewer_.getSelection())).
      getFirstElement();
    // The selected file's name is kept so the selection can be restored on the rebuilt elements.
    String selectedName = "";
    if (o instanceof IfElement)
    {
      selectedName = ((IfElement)o).getInputFileName();
    }

    // Updates the tree viewer.
    File drill = collectionEditor_.getCollection().getFile();
    IfElement[] elements = null;
    IfElement selected = null;
    String[] pathes = ifProperty_.getStrings();
    elements = new IfElement[pathes.length];
    for (int i = 0; i < elements.length; ++i)
    {
      // Stored Unix paths become system paths, and each element resolves its file against the
      // drill's folder.
      elements[i] = new IfElement(
        drill.getParent(),
        FilenameUtils.separatorsToSystem(pathes[i])
      );
      // If a name appears twice, the last matching element is the one reselected.
      if (elements[i].getInputFileName().equals(selectedName))
      {
        selected = elements[i];
      }
    }
    // Each rebuild makes new elements, so collections cached in earlier elements are not reused.
    treeViewer_.setInput(elements);

    // Sets the selection of the tree viewer.
    if (selected != null)
    {
      treeViewer_.setSelection(new StructuredSelection(selected));
    }

    // getCollection loads each file here, which is the step the first trace time measures.
    Collection[] collections = new Collection[elements.length];
    for (int i = 0; i < collections.length; ++i)
    {
      collections[i] = elements[i].getCollection();
    }

    if (log_s_.isTraceEnabled())
    {
      log_s_.trace(
        stopWatch.lapSecond() + " secs for getCollection");
    }

    // The loaded collections of every listed file are sent out through the broker to be shown.
    eventBroker_.executeCommand(new ShowDrillCommand(collections));

    if (log_s_.isTraceEnabled())
    {
      log_s_.trace(
        stopWatch.stopSecond() + " secs for execute ShowDrillCommand");
    }
  }

  /**
   * The {@link ModelEventNotifier} and {@link NodeMonitor} adapters.
   */
  private class Adapter
    implements
    ModelEventNotifier,
    CollectionMonitor,
    NodeMonitor,
    OutlineMonitor,
    ISelectionChangedListener
  {

    /**
     * {@inheritDoc}
     *
     * @see org.cynovik.yukinoshita.events.ModelEventNotifier
     *   #setEventBroker(org.cynovik.yukinoshita.events.EventBroker)
     */
    @Override
    public void setEventBroker(final EventBroker broker)
    {
      // The panel is unregistered from the old broker before it registers with the new one; the
      // first call removes it from NULL_BROKER.
      ArgumentChecker.throwIfNull(broker);

      eventBroker_.removeView(DrillEditorPanel.this);
      eventBroker_ = broker;
      eventBroker_.addView(DrillEditorPanel.this);
    }

    /**
     * {@inheritDoc}
     *
     * @see org.cynovik.yukinoshita.view.monitor.CollectionMonitor#update(
     *   org.cynovik.yukinoshita.model.CollectionProxy)
     */
    @Override
    public void update(final CollectionProxy editor)
    {
      ArgumentChecker.throwIfNull(editor);

      // Kept so file paths can be resolved against the drill's own file.
      collectionEditor_ = editor;
    }

    /**
     * {@inheritDoc}
     *
     * The tree lists the drill's input files, which no game filter changes.
     *
     * @see org.cynovik.yukinoshita.view.monitor.CollectionMonitor#changeIndexFilter(
     *   java.util.List)
     */
    @Override
    public void changeIndexFilter(final List<Integer> filter)
    {
    }

    /**
     * {@inheritDoc}
     *
     * @see org.cynovik.yukinoshita.view.monitor.NodeMonitor#currentChanged(
     *   org.cynovik.yukinoshita.model.NodeView)
     */
    @Override
    public void currentChanged(final NodeView view)
    {
      ArgumentChecker.throwIfNull(view);

      // Nodes from any game type other than a drill are ignored, and the earlier tree and check
      // boxes stay as they were. The panel is created lazily and gets nodes before that; it has
      // nothing to show then.
      if (treeViewer_ == null
          || !GameType.DRILL.equals(view.getRootView().getGameType()))
      {
        return;
      }

      // A node with no input files gets an empty property with the right id, so the tree shows
      // nothing and Add can still build a list.
      ifProperty_ = view.getProperty(SgfId.INPUT_FILES);
      if (ifProperty_ == null)
      {
        ifProperty_ = new Property();
        ifProperty_.setId(SgfId.INPUT_FILES.id());
      }
      updateTreeViewer();

      // An unparsable value is ignored and leaves 0, so every box ends up unchecked.
      int problemProperties = 0;
      Property pp = view.getProperty(SgfId.PROBLEM_PROPERTIES);
      if (pp != null)
      {
        String ppValue = pp.getString();
        try
        {
          problemProperties = Integer.parseInt(ppValue);
        }
        catch (NumberFormatException e)
        {
          // noting to do
        }
      }

      for (Map.Entry<ProblemProperties.Flag, Button> entry :
             cbPpMap_.entrySet())
      {
        Button b = entry.getValue();
        // A box is checked when its bit is set; a value of 5 checks a flag whose value is 4 but
        // not one whose value is 2.
        b.setSelection(
          0 != (problemProperties & entry.getKey().getValue())
          );
      }
    }

    /**
     * {@inheritDoc}
     *
     * @see org.cynovik.yukinoshita.view.monitor.OutlineMonitor#show(
     *   org.cynovik.sgf.Collection[])
     */
    @Override
    public void show(final Collection[] collections)
    {
      // This view does not support this event.
    }

    /**
     * {@inheritDoc}
     *
     * @see org.cynovik.yukinoshita.view.monitor.OutlineMonitor#setFocus(
     *   org.cynovik.sgf.Collection)
     */
    @Override
    public void setFocus(final Collection collection)
    {
      // Nothing to select before createContents or before any drill has been shown.
      if (treeViewer_ == null || treeViewer_.getInput() == null)
      {
        return;
      }
      // The input is the element array set by updateTreeViewer.
      IfElement[] elements = (IfElement[])treeViewer_.getInput();

      for (IfElement e : elements)
      {
        // This may load the file's collection on first access.
        Collection current = e.getCollection();
        if (current.equals(collection))
        {
          // Detaching the listener keeps selectItem from running, so no focus command goes back
          // out and the button states are not refreshed.
          treeViewer_.removePostSelectionChangedListener(adapter_);
          treeViewer_.setSelection(new StructuredSelection(e));
          treeViewer_.addPostSelectionChangedListener(adapter_);
          return;
        }
      }
    }

    /**
     * {@inheritDoc}
     *
     * @see org.cynovik.yukinoshita.view.monitor.OutlineMonitor#setFocus(
     *   org.cynovik.sgf.RootGameTree)
     */
    @Override
    public void setFocus(final RootGameTree root)
    {
      if (treeViewer_ == null || treeViewer_.getInput() == null)
      {
        return;
      }
      IfElement[] elements = (IfElement[])treeViewer_.getInput();

      for (IfElement e : elements)
      {
        Collection c = e.getCollection();
        // The first file that contains the game gets selected.
        for (int i = 0; i < c.size(); ++i)
        {
          if (c.get(i).equals(root))
          {
            treeViewer_.removePostSelectionChangedListener(adapter_);
            treeViewer_.setSelection(new StructuredSelection(e));
            // The file is expanded to every level so the game node exists in the tree before it is
            // selected.
            treeViewer_.expandToLevel(root, -1);
            treeViewer_.setSelection(new StructuredSelection(root));
            treeViewer_.addPostSelectionChangedListener(adapter_);
            return;
          }
        }
      }
    }

    /**
     * {@inheritDoc}
     *
     * @see org.eclipse.jface.viewers.ISelectionChangedListener
     *   #selectionChanged
     *   (org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    @Override
    public void selectionChanged(final SelectionChangedEvent event)
    {
      // Tree selections update the button states and send focus commands.
      selectItem(event);
    }
  }

  /**
   * The selection listener.
   */
  private class SelectionListenerImpl extends SelectionAdapter
  {

    /**
     * Selects a widget.
     *
     * @param event The event for a widget selection.
     */
    @Override
    public void widgetSelected(final SelectionEvent event)
    {
      // Any check box change sends the full recomputed flags value.
      updatePpProperty();
    }

  }
}
