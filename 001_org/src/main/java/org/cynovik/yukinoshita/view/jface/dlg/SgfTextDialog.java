/*
 * Shows a modal, resizable dialog that renders the checked game trees of a Collection as SGF text,
 * filtered and re-wrapped according to the user's choices, with a button that copies the text to
 * the clipboard. The constructor collects every property id found in the collection and prepares
 * the two enum combos. createDialogArea then builds the text pane, a game check list, the filter
 * options, an id check list and a line-width scale, and renders once. Every control's listener
 * ends in updateText, which re-reads all of these settings and rebuilds the text. Checking a game
 * first calls updateSgfIds, so the id list offers only ids present in the checked games. The
 * widget fields stay null until createDialogArea has run, so updateText and updateSgfIdType must
 * not be called before then.
 */
package org.cynovik.yukinoshita.view.jface.dlg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.MessageResource;
import org.cynovik.sgf.Collection;
import org.cynovik.sgf.GameTree;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.RootGameTree;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.parser.SgfFormatter;
import org.cynovik.sgf.util.filter.InsertLineSeparatorFilter;
import org.cynovik.sgf.util.filter.RemoveSoftLineBreakFilter;
import org.cynovik.sgf.util.filter.RemoveUtrFilter;
import org.cynovik.sgf.util.filter.SieveBySgfIdFilter;
import org.cynovik.swt.EnumCombo;
import org.cynovik.swt.EnumSelectionAdapter;
import org.cynovik.swt.LabeledEnumCombo;
import org.cynovik.swt.Swts;
import org.cynovik.swt.USashForm;
import org.cynovik.util.ArgumentChecker;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.view.jface.util.WidgetFactory;
import org.cynovik.yukinoshita.view.provider.rgtlp.RootGameTreeLabelProvider;

public class SgfTextDialog extends Dialog
{
    /**
     * Only negative indices are rejected; an index past the end of the collection leaves no game
     * checked when the list is built.
     */
    public SgfTextDialog(Shell shell, Collection target, int activeRgtIndex)
    {
        super(shell);
        ArgumentChecker.throwIfNull(target);
        ArgumentChecker.throwIfNegative(activeRgtIndex);
        setShellStyle(SWT.TITLE | SWT.RESIZE | SWT.APPLICATION_MODAL);
        
        target_ = target;
        activeRgtIndex_ = activeRgtIndex;
        
        // Initial filter settings: remove every UTR and use no soft-line-break option. They seed
        // the combo and check boxes when those widgets are created later.
        utrType_ = RemoveUtrFilter.Option.REMOVE_ALL;
        slbOptions_ = EnumSet.noneOf(InsertLineSeparatorFilter.Option.class);

        // Only the combo object is built here; its widgets are created by createContents in
        // createFilterControllerArea, so its listener cannot fire before the text widget exists.
        utrCombo_ = new LabeledEnumCombo<RemoveUtrFilter.Option>(
            EnumSet.allOf(RemoveUtrFilter.Option.class), EnumSet.of(EnumCombo.Style.READ_ONLY));
        utrCombo_.setText(CLB_UTR_COMBO.get());
        utrCombo_.addListener(new EnumSelectionAdapter<RemoveUtrFilter.Option>(){
            public void itemSelected(RemoveUtrFilter.Option item){
                utrType_ = item;
                updateText();
            }
        });

        sgfIdCombo_ = new LabeledEnumCombo<HandleSgfId>(
            EnumSet.allOf(HandleSgfId.class), EnumSet.of(EnumCombo.Style.READ_ONLY));
        sgfIdCombo_.setText(CLB_SGFID_OPTION.get());
        // Applies the chosen mode's check and gray state to the id rows before re-rendering, so
        // the text reflects the new checks.
        sgfIdCombo_.addListener(new EnumSelectionAdapter<HandleSgfId>(){
            public void itemSelected(HandleSgfId type){
                updateSgfIdType(type);
                updateText();
            }
        });

        // The widgets are created in createDialogArea; until then these stay null.
        text_ = null;
        rgtViewer_ = null;
        sgfIdViewer_ = null;
        lbLineSize_ = null;
        scale_ = null;

        // The id list starts with every id used anywhere in the collection, whether or not its
        // game is checked. Sorting fixes the row order and relies on SgfId's natural ordering.
        Set<SgfId> allSgfId = new HashSet<SgfId>();
        for(RootGameTree rgt : target_){
            addAllSgfId(rgt, allSgfId);
        }

        sgfIds_ = allSgfId.toArray(new SgfId[allSgfId.size()]);
        Arrays.sort(sgfIds_);
    }

    /**
     * MANUAL only ungrays the rows and keeps the current checks. ALL checks and grays every row.
     * REQUISITE checks exactly the ids in requisiteIds_ and grays every row. The table must
     * already exist.
     */
    private void updateSgfIdType(HandleSgfId type)
    {
        switch(type){
        case MANUAL:
            {
                TableItem[] items = sgfIdViewer_.getTable().getItems();
                for(TableItem item : items){
                    item.setGrayed(false);
                }
                break;
            }
            
        case ALL:
            for(TableItem item : sgfIdViewer_.getTable().getItems()){
                item.setChecked(true);
                item.setGrayed(true);
            }
            break;
            
        case REQUISITE:
            for(TableItem item : sgfIdViewer_.getTable().getItems()){
                item.setChecked(requisiteIds_.contains(item.getData()));
                item.setGrayed(true);
            }
            break;

        default:
            assert false;
        }
    }

    /**
     * Rebuilds the id rows from the checked games while keeping every id the user had unchecked.
     * Example: rows {B, C, W} with C unchecked; after a game is unchecked, the new ids are {B, C},
     * uncheckedIds is {C}, so only B ends up checked. An id that was not listed before is not in
     * uncheckedIds, so it appears checked. The combo mode is then reapplied, and ALL or REQUISITE
     * overrides these checks.
     */
    private void updateSgfIds()
    {
        Collection checked = new Collection();
        for(RootGameTree rgt : target_){
            if(rgtViewer_.getChecked(rgt)){
                checked.addLast(rgt);
            }
        }

        Set<SgfId> idInCheckedGames = new HashSet<SgfId>();
        for(RootGameTree rgt : checked){
            addAllSgfId(rgt, idInCheckedGames);
        }

        // The ids that were unchecked before the rebuild.
        Set<SgfId> uncheckedIds = new HashSet<SgfId>(Arrays.asList(sgfIds_));
        // This must run before the old rows are removed, because getCheckedElements reads the
        // current table.
        uncheckedIds.removeAll(Arrays.asList(sgfIdViewer_.getCheckedElements()));
        
        sgfIdViewer_.remove((Object[])sgfIds_);
        
        sgfIds_ = idInCheckedGames.toArray(new SgfId[idInCheckedGames.size()]);
        Arrays.sort(sgfIds_);

        sgfIdViewer_.add((Object[])sgfIds_);
        
        Set<SgfId> updatedCheckedIds = new HashSet<SgfId>(Arrays.asList(sgfIds_));
        updatedCheckedIds.removeAll(uncheckedIds);

        sgfIdViewer_.setCheckedElements(updatedCheckedIds.toArray());
        // sgfIdCombo_.getSelected() must return one of the three modes; the switch in
        // updateSgfIdType handles no other value.
        updateSgfIdType(sgfIdCombo_.getSelected());
    }

    /**
     * Recurses depth-first through each tree's node sequence and its child trees. The set removes
     * duplicate ids across nodes and games.
     */
    private void addAllSgfId(GameTree gt, Set<SgfId> result)
    {
        for(Node node : gt.getSequence()){
            for(Property prop : node.getProperties()){
                result.add(prop.sgfId());
            }
        }
        
        for(GameTree child : gt.getChildren()){
            addAllSgfId(child, result);
        }
    }
    
    /**
     * Builds the output from the current widget state. Only the checked ids are sieved, the
     * filters are nested with the sieve innermost, and the scale value is the wrap width.
     */
    private void updateText()
    {
        List<SgfId> sgfIds = new ArrayList<SgfId>();
        for(Object obj : sgfIdViewer_.getCheckedElements()){
            sgfIds.add((SgfId)obj);
        }

        SgfId[] ids = sgfIds.toArray(new SgfId[sgfIds.size()]);
        Collection target = new Collection();

        // Games are appended in collection order, not in the order they were checked. If no game
        // is checked, an empty collection is formatted.
        for(int i = 0; i < target_.size(); i++){
            if(rgtViewer_.getChecked(target_.get(i))){
                target.addLast(target_.get(i));
            }
        }

        RemoveSoftLineBreakFilter slb = new RemoveSoftLineBreakFilter(new SieveBySgfIdFilter(ids));
        RemoveUtrFilter utr = new RemoveUtrFilter(slb);
        utr.setOption(utrType_);
        
        // 最後に行区切りを挿入するフィルタをかける．
        InsertLineSeparatorFilter lsb = new InsertLineSeparatorFilter(utr, scale_.getSelection());
        lsb.setOption(slbOptions_);
        
        Collection   filtered = lsb.filter(target);
        String       sgfText  = new SgfFormatter().formatAsString(filtered);
        
        text_.setText(Swts.toWidgetText(sgfText));
    }
    
    /**
     * The parent's layout data is cast to GridData and sized to a 640x480 hint. The order matters:
     * the text area creates lbLineSize_, which createSliderArea writes to, and updateText needs
     * scale_, so it runs last.
     */
    protected Control createDialogArea(Composite parent)
    {
        getShell().setText(LB_DIALOG_TITLE.get());
        GridData layoutData = (GridData)parent.getLayoutData();
        layoutData.heightHint = 480;
        layoutData.widthHint = 640;
        Composite composite = (Composite)super.createDialogArea(parent);
        createTextArea(composite);
        createSliderArea(composite);
        updateText();

        return composite;
    }

    private void createTextArea(Composite parent)
    {
        USashForm sf = WidgetFactory.createUSashForm(parent, SWT.HORIZONTAL);
        sf.setLayoutData(new GridData(GridData.FILL_BOTH));

        text_ = new Text(sf, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);

        createControlArea(sf);
        sf.setWeights(new int[]{ 1, -220});
    }

    /**
     * Splits vertically: the game list and the filter group on top, the id list below, in a 2:3
     * ratio.
     */
    private void createControlArea(Composite parent)
    {
        USashForm sf = WidgetFactory.createUSashForm(parent, SWT.VERTICAL);
        
        Composite composite = new Composite(sf, SWT.NONE);
        composite.setLayout(new GridLayout());

        rgtViewer_ = CheckboxTableViewer.newCheckList(
            composite, SWT.BORDER|SWT.SINGLE|SWT.V_SCROLL|SWT.H_SCROLL|SWT.FULL_SELECTION);
        rgtViewer_.setLabelProvider(new RgtLabelProvider());
        // Only the game at activeRgtIndex_ starts checked.
        for(int i = 0; i < target_.size(); i++){
            RootGameTree rgt = target_.get(i);
            rgtViewer_.add(rgt);
            if(i == activeRgtIndex_){
                rgtViewer_.setChecked(rgt, true);
            }
        }
        GridData data = new GridData(GridData.FILL_BOTH);
        rgtViewer_.getTable().setLayoutData(data);

        // updateSgfIds runs first so that updateText sees the rebuilt id checks.
        rgtViewer_.addCheckStateListener(new ICheckStateListener(){
            public void checkStateChanged(CheckStateChangedEvent event){
                updateSgfIds();
                updateText();
            }
        });

        createFilterControllerArea(composite);
        createSgfIdControllerArea(sf);
        sf.setWeights(new int[]{2, 3});
    }

    private void createFilterControllerArea(Composite parent)
    {
        Group group = new Group(parent, SWT.SHADOW_ETCHED_IN);
        group.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        group.setText(CLB_GROUP_FILTER_OPTION.get());
        
        RowLayout l = new RowLayout(SWT.VERTICAL);
        group.setLayout(l);

        utrCombo_.createContents(group);
        // Selects the current utrType_ so the combo matches the filter setting used for the first
        // render.
        utrCombo_.select(utrType_);
        
        createUseSlb(group, InsertLineSeparatorFilter.Option.USE_SLB_FOR_TEXT);
        createUseSlb(group, InsertLineSeparatorFilter.Option.USE_SLB_FOR_SIMPLETEXT);
    }
    
    /**
     * One check box per line-separator option. It adds or removes its option in the shared
     * slbOptions_ set and re-renders, and its initial state comes from that set.
     */
    private void createUseSlb(Composite parent, final InsertLineSeparatorFilter.Option option)
    {
        final Button button = new Button(parent, SWT.CHECK);
        button.setText(option.toString());
        button.setSelection(slbOptions_.contains(option));
        button.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent event){
                if(button.getSelection()){
                    slbOptions_.add(option);
                }
                else{
                    slbOptions_.remove(option);
                }

                updateText();
            }
        });
    }

    /**
     * The id list has two columns, id and display name, filled by SgfIdLabelProvider. All rows
     * start checked and ungrayed. The columns are packed after the rows are added, so their widths
     * fit the content.
     */
    private void createSgfIdControllerArea(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        sgfIdCombo_.createContents(composite);
        
        sgfIdViewer_ = CheckboxTableViewer.newCheckList(
            composite, SWT.BORDER|SWT.SINGLE|SWT.V_SCROLL|SWT.H_SCROLL|SWT.FULL_SELECTION);
        sgfIdViewer_.setLabelProvider(new SgfIdLabelProvider());
        Table table = sgfIdViewer_.getTable();
        table.setLayoutData(new GridData(GridData.FILL_BOTH));
        table.setHeaderVisible(false);
        
        new TableColumn(table, SWT.CENTER);
        new TableColumn(table, SWT.LEFT);

        sgfIdViewer_.add((Object[])sgfIds_);
        sgfIdViewer_.setAllChecked(true);
        sgfIdViewer_.setAllGrayed(false);
                
        sgfIdViewer_.addCheckStateListener(new ICheckStateListener(){
            public void checkStateChanged(CheckStateChangedEvent event){
                updateText();
            }
        });

        for(TableColumn c : table.getColumns()){
            c.pack();
        }

        // The line-size caption under the id list; its text is set by createSliderArea and on
        // every scale move.
        lbLineSize_ = new Label(composite, SWT.NONE);
        GridData layout = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
        lbLineSize_.setLayoutData(layout);
    }

    /**
     * The wrap width ranges from 10 to 100 and starts at 40. Each move updates the caption and
     * passes the new value to InsertLineSeparatorFilter through updateText.
     */
    private void createSliderArea(Composite parent)
    {
        scale_ = new Scale(parent, SWT.HORIZONTAL);
        GridData layout = new GridData(SWT.FILL, SWT.BOTTOM, true, false);
        scale_.setLayoutData(layout);
        scale_.setMinimum(10);
        scale_.setMaximum(100);
        scale_.setSelection(40);
        scale_.addSelectionListener(new SelectionAdapter(){
            public void widgetSelected(SelectionEvent event){
                lbLineSize_.setText(LB_LINE_SIZE.get(String.valueOf(scale_.getSelection())));
                updateText();
            }
        });

        lbLineSize_.setText(LB_LINE_SIZE.get(String.valueOf(scale_.getSelection())));
    }
    
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(
            parent, COPY_ID,  CLB_COPY.get(), false);
        createButton(
            parent, CANCEL_ID, BasicMessages.LB_CANCEL.get(), true);
    }
	
    /**
     * Copy keeps the dialog open and puts the current text, including any manual edits, on the
     * clipboard as plain text. The Clipboard is disposed after each copy. Other button ids are
     * ignored.
     */
    protected void buttonPressed(int buttonId)
    {
        switch(buttonId){
        case CANCEL_ID:
            cancelPressed();
            break;

        case COPY_ID:
            Clipboard clipboard = new Clipboard(Display.getCurrent());
            TextTransfer transfer = TextTransfer.getInstance();
            clipboard.setContents(new Object[]{ text_.getText() }, new Transfer[]{ transfer });
            clipboard.dispose();
            break;
        }
    }
	
    /**
     * Column 0 shows the raw id and column 1 its display name; elements that are not SgfIds, and
     * any other column, get an empty string. Listener methods do nothing because the labels never
     * change.
     */
    private class SgfIdLabelProvider implements ITableLabelProvider
    {
        public void addListener(ILabelProviderListener listener)
        {
            // do nothing
        }

        public void dispose()
        {
            // do nothing
        }

        public boolean isLabelProperty(Object element, String property)
        {
            return false;
        }
    
        public void removeListener(ILabelProviderListener listener)
        {
            // do nothing
        }

        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }

        public String getColumnText(Object element, int columnIndex)
        {
            if(!(element instanceof SgfId)){
                return "";
            }
            
            SgfId sgfId = (SgfId)element;
            
            switch(columnIndex){
            case 0:
                return sgfId.id();

            case 1:
                return sgfId.displayName();

            default:
                return "";
            }
        }
    }
    
    /**
     * Delegates to the RootGameTreeLabelProvider obtained from the application context; it assumes
     * each element is a RootGameTree.
     */
    private class RgtLabelProvider extends LabelProvider
    {
        public String getText(Object element){
            return Yukinoshita
                .context()
                .getProvider(RootGameTreeLabelProvider.class, null)
                .getLabel((RootGameTree)element);
        }
    }

    /**
     * The ids passed to createButton and dispatched on in buttonPressed.
     */
    private static final int COPY_ID   = 1024;
    private static final int CANCEL_ID = 1;
    private static final MessageResource LB_DIALOG_TITLE = new MessageResource(SgfTextDialog.class, "lbDialogTitle");
    private static final MessageResource CLB_COPY        = new MessageResource(SgfTextDialog.class, "clbCopy");
	
    private static final MessageResource CLB_GROUP_FILTER_OPTION = new MessageResource(SgfTextDialog.class, "clbGroupFilterOption");
	
    private static final MessageResource CLB_UTR_COMBO           = new MessageResource(SgfTextDialog.class, "clbUtrCombo");
    private static final MessageResource CLB_SGFID_OPTION        = new MessageResource(SgfTextDialog.class, "clbSgfidOption");
    private static final MessageResource LB_LINE_SIZE            = new MessageResource(SgfTextDialog.class, "lbLineSize");

    /**
     * The ids REQUISITE mode checks: game type, board size, result, player names, komi, handicap,
     * setup stones and moves. The set is wrapped unmodifiable in the static block below.
     */
    private static final Set<SgfId> requisiteIds_;
    
    /**
     * The three ways the id list can be driven. toString looks up a localized label keyed by the
     * constant's name, and the combo shows that label.
     */
    enum HandleSgfId
    {
        MANUAL,
        ALL,
        REQUISITE,
        ;

        public String toString(){
            return new MessageResource(getClass(), name()).get();
        }
    }
    
    private final Collection                                   target_;
    private final int                                          activeRgtIndex_;
    /**
     * The sorted ids currently shown in sgfIdViewer_; updateSgfIds replaces it.
     */
    private SgfId[]                                            sgfIds_;

    private RemoveUtrFilter.Option                             utrType_;
    /**
     * A single set mutated in place by the check boxes and read by updateText.
     */
    private final EnumSet<InsertLineSeparatorFilter.Option>    slbOptions_;

    private LabeledEnumCombo<RemoveUtrFilter.Option>           utrCombo_;
    private LabeledEnumCombo<HandleSgfId>                      sgfIdCombo_;

    private Text                                               text_;
    private CheckboxTableViewer                                rgtViewer_;
    private CheckboxTableViewer                                sgfIdViewer_;
    private Label                                              lbLineSize_;
    private Scale                                              scale_;

    static
    {
        Set<SgfId> set = new HashSet<SgfId>();
        set.addAll(Arrays.asList(
                     SgfId.GAME_TYPE,
                     SgfId.SIZE,
                     SgfId.RESULT,
                     SgfId.PLAYER_WHITE,
                     SgfId.PLAYER_BLACK,
                     SgfId.KOMI,
                     SgfId.HANDICAP,
                     SgfId.ADD_WHITE,
                     SgfId.ADD_BLACK,
                     SgfId.ADD_EMPTY,
                     SgfId.WHITE,
                     SgfId.BLACK
                 ));
        
        requisiteIds_ = Collections.unmodifiableSet(set);
    }
}
