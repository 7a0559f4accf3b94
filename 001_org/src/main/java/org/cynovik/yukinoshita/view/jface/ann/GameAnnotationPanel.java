/*
 * Builds a scrolling SWT panel of editors for the game-info properties that apply to one game
 * type, followed by the node name and comment. updateImpl copies property values from the attached
 * RgtProxy into the widgets, and the text and enum listeners write user edits back through
 * updateProperty. Writes happen only in edit mode. The Adapter receives broker, game, node and
 * edit-mode events. It stores the proxy and refreshes on each change, so the panel shows the
 * current node whichever of createContents and update runs first.
 */
package org.cynovik.yukinoshita.view.jface.ann;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Strings;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.PropertyType;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.ValueType;
import org.cynovik.sgf.type.GameType;
import org.cynovik.swt.ComboStyle;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.EventBrokerMonitor;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.model.RgtProxy;
import org.cynovik.yukinoshita.view.HandlerPhase;
import org.cynovik.yukinoshita.view.monitor.ControllerStatusMonitor;
import org.cynovik.yukinoshita.view.monitor.GameInfoNodeMonitor;
import org.cynovik.yukinoshita.view.monitor.GameMonitor;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

/**
 * 対局情報と現在のノードの名前・コメントを編集するパネルです。
 * <p>
 * One panel per game type: it offers the game-info properties that apply to the type (see
 * {@link SgfId#gameTypes()}), written to the game-info node at or before the current node, then
 * the name (N) and comment (C) of the current node. Handicap, komi and time are chosen from
 * {@link UEnumHandicap}, {@link UEnumKomi} and {@link UEnumTime}; komi and time may also be typed.
 * </p>
 */
public class GameAnnotationPanel extends AnnotationPanel {
  /** Game-info properties in the order they are shown. */
  private static final String[] GAME_INFO_IDS = { "GN", "PB", "BR", "BT", "PW", "WR", "WT", "HA", "KM",
      "TM", "OT", "OM", "OP", "RE", "DT", "EV", "RO", "PC", "RU", "ON", "AN", "SO", "US", "CP", "GC" };

  /**
   * The panel shows only the game-info properties whose gameTypes contain this type.
   */
  private final GameType gameType_;
  /**
   * Stays null until createContents runs, and updateImpl and setEditMode do nothing with the
   * widgets before then.
   */
  private ScrolledComposite scFrame_;
  private Composite frame_;
  /** Text editors by property, in the order they are shown. */
  private final Map<SgfId, Text> texts_;
  /**
   * Enum editors are found by property when one reports a change, so their order does not matter.
   */
  private final Map<SgfId, EnumEditor<?>> enumEditors_;
  private final TextListener textListener_;
  private final EnumListener enumListener_;
  private final Adapter adapter_;
  /**
   * Starts as the null broker so that setEventBroker can always call removeView on the previous
   * broker.
   */
  private EventBroker eventBroker_;
  /**
   * Stays null until the Adapter's update is called, and the listeners and updateImpl do nothing
   * before then.
   */
  private RgtProxy rgtProxy_;
  /**
   * May be set before the widgets exist, and createContents applies it once they do.
   */
  private boolean isEditMode_;

  public GameAnnotationPanel(final GameType gameType) {
    ArgumentChecker.throwIfNull(gameType);
    gameType_ = gameType;
    scFrame_ = null;
    frame_ = null;
    texts_ = new LinkedHashMap<SgfId, Text>();
    enumEditors_ = new HashMap<SgfId, EnumEditor<?>>();
    textListener_ = new TextListener();
    enumListener_ = new EnumListener();
    adapter_ = new Adapter();
    eventBroker_ = EventBroker.NULL_BROKER;
    rgtProxy_ = null;
    isEditMode_ = false;
  }

  @Override
  protected EventBroker getEventBroker() {
    return eventBroker_;
  }

  public Object getAdapter(final Class<?> adapterType) {
    // Returns the adapter when the requested type is one of its interfaces or a supertype of it.
    // For example, GameMonitor.class gets the adapter, while an unrelated class or null gets null.
    if (adapterType != null && adapterType.isAssignableFrom(adapter_.getClass())) {
      return adapter_;
    }
    return null;
  }

  public Control createContents(final Composite parent) {
    scFrame_ = new ScrolledComposite(parent, SWT.V_SCROLL);
    scFrame_.setExpandHorizontal(true);
    scFrame_.setExpandVertical(true);
    frame_ = new Composite(scFrame_, SWT.NONE);
    // Two columns: a label on the left and its editor on the right.
    frame_.setLayout(new GridLayout(2, false));

    for (final String id : GAME_INFO_IDS) {
      final SgfId sgfId = SgfId.find(id);
      // Properties that do not apply to this game type get no row at all.
      if (sgfId.gameTypes().contains(gameType_)) {
        createEditor(sgfId);
      }
    }
    // The node name and comment are added for every game type, after the game-info rows.
    createEditor(SgfId.NODENAME);
    createEditor(SgfId.COMMENT);

    scFrame_.setContent(frame_);
    // The minimum size is computed after every editor exists, so the vertical scroll covers all
    // the rows.
    scFrame_.setMinSize(frame_.computeSize(SWT.DEFAULT, SWT.DEFAULT));

    // Applies any edit mode set before the widgets existed, then fills them if a game is already
    // attached.
    adapter_.setEditMode(isEditMode_);
    updateImpl();
    return scFrame_;
  }

  /**
   * A label and an editor for the property, side by side; a TEXT-valued property gets a text of
   * several lines below its label.
   */
  private void createEditor(final SgfId sgfId) {
    final Label label = new Label(frame_, SWT.RIGHT);
    label.setText(sgfId.displayName());
    label.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));

    final Control control;
    if (SgfId.HANDICAP.equals(sgfId)) {
      // Handicap is read-only, so only listed choices can be picked, while komi and time also
      // accept typed values.
      control = createEnumEditor(sgfId,
          EnumEditor.createUEnum(UEnumHandicap.class, EnumSet.of(ComboStyle.PERMIT_NO_CHOICE, ComboStyle.READ_ONLY)));
    } else if (SgfId.KOMI.equals(sgfId)) {
      control = createEnumEditor(sgfId, EnumEditor.createUEnum(UEnumKomi.class, EnumSet.of(ComboStyle.PERMIT_NO_CHOICE)));
    } else if (SgfId.TIMELIMIT.equals(sgfId)) {
      control = createEnumEditor(sgfId, EnumEditor.createUEnum(UEnumTime.class, EnumSet.of(ComboStyle.PERMIT_NO_CHOICE)));
    } else if (ValueType.TEXT.equals(sgfId.valueType())) {
      // The label spans both columns here, so the text of several lines sits on its own row below
      // it.
      final GridData gd = (GridData) label.getLayoutData();
      gd.horizontalSpan = 2;
      gd.horizontalAlignment = GridData.BEGINNING;
      final Text text = new Text(frame_, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
      final GridData textData = new GridData(GridData.FILL_HORIZONTAL);
      textData.horizontalSpan = 2;
      // Sized to show five lines of text.
      textData.heightHint = 5 * text.getLineHeight();
      text.setLayoutData(textData);
      control = createText(sgfId, text);
    } else {
      control = createText(sgfId, new Text(frame_, SWT.BORDER | SWT.SINGLE));
      control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    }
    // The listeners read the property id from the control.
    control.setData(sgfId);
  }

  private Control createText(final SgfId sgfId, final Text text) {
    text.addFocusListener(textListener_);
    text.addModifyListener(textListener_);
    // Kept in creation order, which is the order the rows are shown and refreshed.
    texts_.put(sgfId, text);
    return text;
  }

  private Control createEnumEditor(final SgfId sgfId, final EnumEditor<?> editor) {
    // One listener is shared by all enum editors and tells them apart by the property id stored on
    // each control.
    editor.addModifyListener(enumListener_);
    final Control control = editor.createContents(frame_);
    control.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
    enumEditors_.put(sgfId, editor);
    return control;
  }

  public Control getControl() {
    return scFrame_;
  }

  public void close() {
    // nothing to do
  }

  /**
   * Game-info properties are read from and written to the game-info node at or before the current
   * node (the root when there is none), any other property to the current node.
   */
  private NodeView getTargetNodeView(final SgfId sgfId) {
    if (PropertyType.GAME_INFO.equals(sgfId.propertyType())) {
      // findNodeView searches backwards from the current node and returns -1 when no game-info
      // node is found, which falls back to the root at index 0.
      final int index = rgtProxy_.findNodeView(PropertyType.GAME_INFO);
      return rgtProxy_.getNodeList().getNodeView(index < 0 ? 0 : index);
    }
    return rgtProxy_.getCurrentNodeView();
  }

  private void updateImpl() {
    // Either one may still be missing, because the proxy can arrive before or after the widgets
    // are built.
    if (frame_ == null || rgtProxy_ == null) {
      return;
    }
    setModelUpdateMode(true);
    for (final Map.Entry<SgfId, Text> e : texts_.entrySet()) {
      final Property prop = getTargetNodeView(e.getKey()).getProperty(e.getKey());
      final String value = prop != null ? prop.getString() : "";
      // An unchanged text is left alone, so the caret stays while the user types.
      if (!value.equals(e.getValue().getText())) {
        e.getValue().setText(value);
      }
    }
    for (final Map.Entry<SgfId, EnumEditor<?>> e : enumEditors_.entrySet()) {
      final Property prop = getTargetNodeView(e.getKey()).getProperty(e.getKey());
      if (prop == null) {
        // A missing property leaves no choice selected, which every enum editor permits through
        // PERMIT_NO_CHOICE.
        e.getValue().select(null);
      } else {
        e.getValue().setText(prop.getString());
      }
    }
    setModelUpdateMode(false);
    // Layout is redone because the new texts may change the row sizes.
    frame_.layout();
  }

  /**
   * Writes a text when it loses the focus, or while typing once enough characters have changed
   * (Context.CHAR_LENGTH_PER_UPDATE), like the application text of the root panel.
   */
  private class TextListener extends FocusAdapter implements ModifyListener {
    /**
     * Holds the last text written for each field, and a field not yet written counts as "".
     */
    private final Map<Text, String> lastStringMap_ = new HashMap<Text, String>();

    public void modifyText(final ModifyEvent e) {
      final Text text = (Text) e.widget;
      final String lastString = lastStringMap_.containsKey(text) ? lastStringMap_.get(text) : "";
      final int charLengthPerUpdate = Yukinoshita.context(null).getInteger(Context.CHAR_LENGTH_PER_UPDATE);
      // For example, with the setting at 10, a write happens once calcDiffSize between the last
      // written text and the current one reaches 10. Smaller edits wait for more typing or for the
      // focus to be lost.
      if (charLengthPerUpdate <= Strings.calcDiffSize(lastString, text.getText())) {
        update(text);
      }
    }

    @Override
    public void focusLost(final FocusEvent e) {
      update((Text) e.widget);
    }

    private void update(final Text text) {
      // Nothing is written outside edit mode or before a game is attached.
      if (!isEditMode_ || rgtProxy_ == null) {
        return;
      }
      final SgfId sgfId = (SgfId) text.getData();
      // The target node is resolved at the moment of writing, so a game-info edit goes to the
      // game-info node that applies to the current node at that time.
      updateProperty(text.getText(), sgfId, getTargetNodeView(sgfId));
      // Recorded after the write, so the next change is measured from what was stored.
      lastStringMap_.put(text, text.getText());
    }
  }

  private class EnumListener implements ModifyListener {
    public void modifyText(final ModifyEvent e) {
      if (!isEditMode_ || rgtProxy_ == null) {
        return;
      }
      final SgfId sgfId = (SgfId) e.widget.getData();
      // The value is read from the editor by its property, not from the event.
      updateProperty(enumEditors_.get(sgfId).getString(), sgfId, getTargetNodeView(sgfId));
    }
  }

  private class Adapter implements EventBrokerMonitor, GameMonitor, NodeMonitor, GameInfoNodeMonitor,
      ControllerStatusMonitor {

    public void setEventBroker(final EventBroker eventBroker) {
      ArgumentChecker.throwIfNull(eventBroker);
      // The panel is removed from the old broker before joining the new one, so it is never
      // registered with both.
      eventBroker_.removeView(GameAnnotationPanel.this);
      eventBroker_ = eventBroker;
      eventBroker_.addView(GameAnnotationPanel.this);
    }

    public void update(final RgtProxy rgtProxy) {
      ArgumentChecker.throwIfNull(rgtProxy);
      // A new proxy refreshes every editor at once.
      rgtProxy_ = rgtProxy;
      updateImpl();
    }

    /**
     * Any change of the current node reloads all editors, because game-info rows depend on which
     * game-info node precedes it.
     */
    public void currentChanged(final NodeView nodeView) {
      updateImpl();
    }

    public void gameInfoChanged(final NodeView nodeView) {
      updateImpl();
    }

    public void changeHandlerPhase(final HandlerPhase phase) {
      // nothing to do
    }

    public void setEditMode(final boolean editMode) {
      isEditMode_ = editMode;
      // Before createContents, only the flag is stored, and createContents applies it later.
      if (frame_ == null) {
        return;
      }
      for (final Text text : texts_.values()) {
        text.setEditable(editMode);
      }
      for (final EnumEditor<?> editor : enumEditors_.values()) {
        // Enum editors are disabled, while texts stay enabled but uneditable.
        editor.getControl().setEnabled(editMode);
      }
    }
  }
}
