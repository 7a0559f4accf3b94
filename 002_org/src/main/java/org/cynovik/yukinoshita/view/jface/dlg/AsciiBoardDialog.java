/*
 * Shows the given node view as a text board rendered by one of the registered AsciiBoardProvider
 * instances, with a side panel for style, options and font. The style combo lists providers_ in
 * array order, so a combo index is also an index into providers_. Every control handler changes
 * the selected provider and then calls updateController. updateController makes that provider
 * current in the context, syncs the option checkboxes and font labels, and re-renders the text.
 * The Close button stores the dialog and side-panel sizes in the context, and those values size
 * the dialog on its next open. Copy puts the current text on the clipboard.
 */
package org.cynovik.yukinoshita.view.jface.dlg;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FontDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.cynovik.jface.FontResource;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.BasicMessages;
import org.cynovik.ml.Message;
import org.cynovik.swt.USashForm;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.context.IntContextValue;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.provider.abp.AsciiBoardOption;
import org.cynovik.yukinoshita.view.jface.provider.abp.AsciiBoardProvider;
import org.cynovik.yukinoshita.view.jface.util.SwtFactory;

/**
 * 盤面をテキスト表示するダイアログ。
 */
public class AsciiBoardDialog extends Dialog {
    private static final Message LB_DIALOG_TITLE            = new Message(AsciiBoardDialog.class, "lbDialogTitle");
    private static final Message LB_STYLE                   = new Message(AsciiBoardDialog.class, "lbStyle");
    private static final Message LB_OPTION                  = new Message(AsciiBoardDialog.class, "lbOption");
    private static final Message LB_FONT                    = new Message(AsciiBoardDialog.class, "lbFont");
    private static final Message LB_FONT_POINT              = new Message(AsciiBoardDialog.class, "lbFontPoint");
    private static final Message CLB_CHANGE_FONT            = new Message(AsciiBoardDialog.class, "clbChangeFont");
    private static final Message CLB_COPY_TO_CLIPBOARD      = new Message(AsciiBoardDialog.class,
                                                                          "clbCopyToClipboard");
    /**
     * The first ID JFace leaves for custom buttons, so Copy does not clash with CLOSE_ID.
     */
    private static final int     COPY_ID                    = IDialogConstants.CLIENT_ID;
    /**
     * Read into the dialog area's size hints on open and overwritten with the actual size when
     * Close is pressed.
     */
    private static final IntContextValue DLG_HEIGHT         = new IntContextValue(AsciiBoardDialog.class,
                                                                                  "dlgHeight", 50, 480,
                                                                                  2048);
    private static final IntContextValue DLG_WIDTH          = new IntContextValue(AsciiBoardDialog.class,
                                                                                  "dlgWidgh", 50, 640,
                                                                                  2048);
    /**
     * Written from the side panel's width on Close and read back as the second sash weight.
     */
    private static final IntContextValue CTL_WIDTH          = new IntContextValue(AsciiBoardDialog.class,
                                                                                  "ctlWidth", 10, 130,
                                                                                  2048);

    private final NodeView            nodeView_;

    /**
     * The composite passed to createDialogArea; its size on Close becomes the stored dialog width
     * and height.
     */
    private Composite allFrame_;

    /** コントローラを囲む範囲 */
    private Composite                 ctxFrame_;

    /** 文字盤面エリア */
    private Text                      asciiText_;

    /** スタイル切換コントローラ */
    private Combo                     styleCombo_;

    /** オプションのボタンリスト */
    private final Map<AsciiBoardOption, Button>
                                      optionButtonMap_;

    /** フォント名表示ラベル */
    private Label                     lbFontName_;

    /** フォントサイズ表示ラベル */
    private Label                     lbFontSize_;

    /** 処理対象プロバイダ */
    private final AsciiBoardProvider[] providers_;

    /**
     * コンストラクタ。
     *
     * @param parentShell 親WIndow
     * @param view 処理対象
     */
    public AsciiBoardDialog(Shell parentShell, NodeView view) {
        super(parentShell);

        {
            // Rejects a null view, so every later render can pass nodeView_ to a provider
            // unchecked.
            ArgumentChecker.throwIfNull(view);
            nodeView_ = view;
        }

        optionButtonMap_ = new HashMap<AsciiBoardOption, Button>();

        // Fetched once; the combo is filled from this array in the same order, which keeps combo
        // indexes and array indexes aligned.
        providers_ = Yukinoshita.context().getProviders(AsciiBoardProvider.class);

        setShellStyle(SWT.RESIZE | SWT.TITLE | SWT.APPLICATION_MODAL);
    }

    /*
     * (非 Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        getShell().setText(LB_DIALOG_TITLE.get());

        CurrentContext context = Yukinoshita.context(null);
        // JFace gives the dialog's content composite GridData, so setting its hints here sets the
        // dialog's initial size from the stored values.
        GridData gd = (GridData)parent.getLayoutData();
        gd.widthHint = context.getInteger(DLG_WIDTH);
        gd.heightHint = context.getInteger(DLG_HEIGHT);

        allFrame_ = parent;

        Composite frame = (Composite)super.createDialogArea(parent);

        USashForm form = SwtFactory.createUSashForm(frame, SWT.HORIZONTAL);
        form.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        asciiText_ = new Text(form, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);

        createControlArea(form);

        // The second weight is the stored side-panel width, negated.
        form.setWeights(new int[] {100, -context.getInteger(CTL_WIDTH)});

        // Must run after createControlArea, because updateController reads optionButtonMap_ and
        // the font labels that it creates.
        updateController();

        return frame;
    }

    private void createControlArea(Composite parent) {
        ctxFrame_ = new Composite(parent, SWT.NONE);
        ctxFrame_.setLayout(SwtFactory.createGrid(1, true));

        createStyleControler(ctxFrame_);
        createOptionController(ctxFrame_);
        createFontController(ctxFrame_);
    }

    private void createStyleControler(Composite parent) {
        // Label
        Label lb = new Label(parent, SWT.NONE);
        lb.setText(LB_STYLE.get());
        lb.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false));

        styleCombo_ = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        CurrentContext context = Yukinoshita.context(null);
        AsciiBoardProvider currentProvider = context.getProvider(AsciiBoardProvider.class);
        // The entry whose class equals the context's current provider is selected. For example,
        // with providers [A, B, C] and B current, index 1 is selected. If no class matches, the
        // selection stays -1 and every handler returns early.
        for (AsciiBoardProvider provider: providers_) {
            styleCombo_.add(provider.displayName());
            if (currentProvider.getClass().equals(provider.getClass())) {
                styleCombo_.select(styleCombo_.getItemCount() - 1);
            }
        }
        styleCombo_.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));

        styleCombo_.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                updateController();
            }
        });
    }

    private void updateController() {
        // With nothing selected there is no provider to sync, so all widgets keep their state.
        if (styleCombo_.getSelectionIndex() == -1) {
            return;
        }

        AsciiBoardProvider provider = providers_[styleCombo_.getSelectionIndex()];
        // Makes the chosen style the context's current provider, which createStyleControler uses
        // to preselect it on the next open.
        Yukinoshita.context(null).setProvider(AsciiBoardProvider.class,
                                          provider);

        EnumSet<AsciiBoardOption> currentOpt = provider.getOptions();
        // Each AsciiBoardOption has a button from createOptionController. Supported options are
        // enabled and show the provider's state; unsupported ones are disabled and cleared.
        for (AsciiBoardOption o: EnumSet.allOf(AsciiBoardOption.class)) {
            Button b = optionButtonMap_.get(o);

            if (provider.isSupported(o)) {
                b.setEnabled(true);
                b.setSelection(currentOpt.contains(o));
            }
            else {
                b.setEnabled(false);
                b.setSelection(false);
            }
        }

        FontData fd = provider.getFontData();

        lbFontName_.setText(fd.getName());
        lbFontSize_.setText(LB_FONT_POINT.get(fd.getHeight()));
        // Re-lays out the font group so both labels resize to their new text.
        lbFontSize_.getParent().layout();

        FontResource fr = new FontResource(fd);
        // Applies the provider's font to the text area before re-rendering, so the board is shown
        // in the style's own font.
        asciiText_.setFont(fr.get());

        updateText();
    }

    /**
     * 文字盤面テキストを更新する。<br>
     *
     */
    private void updateText() {
        if (styleCombo_.getSelectionIndex() == -1) {
            return;
        }

        AsciiBoardProvider provider = providers_[styleCombo_.getSelectionIndex()];
        // Replaces the whole text with the selected provider's rendering of nodeView_.
        asciiText_.setText(provider.getAsciiBoard(nodeView_).toString());
    }

    private void createOptionController(Composite parent) {
        Group groups = SwtFactory.createGroup(parent, SWT.NONE);
        groups.setLayout(SwtFactory.createGrid(1, true));
        groups.setText(LB_OPTION.get());
        groups.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));

        SelectionListener listener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                Button b = (Button)e.widget;
                // Each checkbox carries its option as widget data, so one shared listener serves
                // all of them.
                AsciiBoardOption o = (AsciiBoardOption)b.getData();
                if (styleCombo_.getSelectionIndex() == -1) {
                    return;
                }
                AsciiBoardProvider provider = providers_[styleCombo_.getSelectionIndex()];
                EnumSet<AsciiBoardOption> option = provider.getOptions();

                // Adds or removes just this option in the provider's option set and stores the set
                // back with setOptions.
                if (b.getSelection()) {
                    option.add(o);
                }
                else {
                    option.remove(o);
                }
                provider.setOptions(option);

                // Re-syncs the checkboxes and re-renders the board with the new options.
                updateController();
            }
        };

        // Creates one checkbox per option, labelled by its toString and registered in
        // optionButtonMap_ for updateController.
        for (AsciiBoardOption o: EnumSet.allOf(AsciiBoardOption.class)) {
            Button b = SwtFactory.createCheckButton(groups, SWT.NONE);
            b.setText(o.toString());
            b.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            b.setData(o);

            b.addSelectionListener(listener);

            optionButtonMap_.put(o, b);
        }
    }

    private void createFontController(Composite parent) {
        Group groups = SwtFactory.createGroup(parent, SWT.NONE);
        groups.setLayout(SwtFactory.createGrid(1, true));
        groups.setText(LB_FONT.get());
        groups.setLayoutData(new GridData(GridData.FILL, SWT.TOP, true, false));

        {
            lbFontName_ = new Label(groups, SWT.NONE);
            lbFontName_.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        }
        {
            lbFontSize_ = new Label(groups, SWT.NONE);
            lbFontSize_.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        }
        {
            Button b = new Button(groups, SWT.PUSH);
            b.setText(CLB_CHANGE_FONT.get());
            b.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

            b.addSelectionListener(new SelectionAdapter() {
                /*
                 * (非 Javadoc)
                 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
                 */
                public void widgetSelected(SelectionEvent e) {
                    if (styleCombo_.getSelectionIndex() == -1) {
                        return;
                    }
                    FontDialog fontDlg = new FontDialog(getShell());
                    // The font chooser starts from the font currently shown in the text area.
                    fontDlg.setFontList(asciiText_.getFont().getFontData());

                    FontData selected = fontDlg.open();
                    // A cancelled font chooser returns null and leaves the provider unchanged.
                    if (selected == null) {
                        return;
                    }

                    AsciiBoardProvider provider = providers_[styleCombo_.getSelectionIndex()];
                    // The chosen font belongs only to the selected provider; updateController then
                    // shows it in the labels and the text area.
                    provider.setFontData(selected);

                    updateController();
                }
            });
        }
    }

    /*
     * (非 Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, COPY_ID, CLB_COPY_TO_CLIPBOARD.get(), false);
        // Close is the default button.
        createButton(parent, IDialogConstants.CLOSE_ID, BasicMessages.CLB_CLOSE.get(), true);
    }

    /*
     * (非 Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    protected void buttonPressed(int buttonId) {
        switch (buttonId) {
        case IDialogConstants.CLOSE_ID: {
            CurrentContext context = Yukinoshita.context(null);
            // Sizes are read here, before cancelPressed closes the dialog and disposes the
            // widgets; closing from the title bar does not pass through buttonPressed, so nothing
            // is stored then.
            context.setInteger(DLG_HEIGHT.id(), allFrame_.getSize().y);
            context.setInteger(DLG_WIDTH.id(), allFrame_.getSize().x);
            context.setInteger(CTL_WIDTH.id(), ctxFrame_.getSize().x);

            cancelPressed();
        }
            break;
        case COPY_ID: {
            // A new clipboard is opened and disposed on each press; the dialog stays open after
            // copying.
            Clipboard clip = new Clipboard(Display.getCurrent());
            TextTransfer textTransfer = TextTransfer.getInstance();
            clip.setContents(new Object[] {asciiText_.getText()},
                             new Transfer[] {textTransfer});
            clip.dispose();
        }
            break;
        }
    }
}
