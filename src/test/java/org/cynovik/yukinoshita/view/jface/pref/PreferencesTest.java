package org.cynovik.yukinoshita.view.jface.pref;

import static org.cynovik.yukinoshita.TestWidgets.actions;
import static org.cynovik.yukinoshita.TestWidgets.button;
import static org.cynovik.yukinoshita.TestWidgets.click;
import static org.cynovik.yukinoshita.TestWidgets.find;
import static org.cynovik.yukinoshita.TestWidgets.whenOpen;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.cynovik.lang.NameDisplayable;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.sgf.util.provider.crdlp.JapaneseStyleProvider;
import org.cynovik.sgf.util.provider.crdlp.NumericStyleProvider;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.TestApplication;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;
import org.cynovik.yukinoshita.context.ContextValue;
import org.cynovik.yukinoshita.context.CurrentContext;
import org.cynovik.yukinoshita.view.jface.JFaceContext;
import org.cynovik.yukinoshita.view.jface.JFaceWindow;
import org.cynovik.yukinoshita.view.jface.dlg.ExplorerLikeFileChooser;
import org.cynovik.yukinoshita.view.jface.dlg.FileDialogStyle;
import org.cynovik.yukinoshita.view.jface.dlg.IgoFileDialog;
import org.cynovik.yukinoshita.view.provider.blklp.BlockLabelProvider;
import org.cynovik.yukinoshita.view.provider.blklp.MoveNumberProvider;
import org.cynovik.yukinoshita.view.provider.vlp.NoVariationProvider;
import org.cynovik.yukinoshita.view.provider.vlp.VariationLabelProvider;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The board and file pages, changed through the dialog the window opens on the JFaceContext: the
 * window reads the new values at once, and a fresh program started in the same folder reads them
 * from the settings file.
 */
class PreferencesTest {

    @TempDir
    Path dir_;

    private Throwable failure_;

    /** The choice of the setting: its radio button in the group named after it. */
    static Button radio(final Control page, final ContextValue<?> cv, final NameDisplayable choice) {
        for (final Group g : find(page, Group.class)) {
            if (g.getText().equals(cv.displayName())) {
                return button(g, choice.displayName());
            }
        }
        throw new AssertionError("no group " + cv.displayName());
    }

    /** Makes a JFaceContext the context of the application, as the program has. */
    static void use(final Context context) throws Exception {
        final Field f = TestApplication.class.getDeclaredField("context_");
        f.setAccessible(true);
        f.set(TestApplication.install(), context);
    }

    /**
     * Start of the program: its display and context, with the interfaces and providers it
     * registers (Japanese coordinates and move numbers as yukinoshita.properties adds them).
     */
    static JFaceContext start() throws Exception {
        Display.getDefault();
        final JFaceContext context = new JFaceContext();
        use(context);
        TestApplication.registerProviders(MoveNumberProvider.class, JapaneseStyleProvider.class);
        return context;
    }

    /** The settings of both pages, as the board, the file dialogs and the CA editor read them. */
    static String settings(final CurrentContext c) {
        return c.getAttribute(Context.DEFAULT_EDIT_MODE) + " " + c.getAttribute(Context.SHOW_LAST_MOVE_MARK) + " "
                + c.getInteger(Context.MAX_STONE_SIZE) + " "
                + c.getProvider(CoordinatesLabelProvider.class).getClass().getSimpleName() + " "
                + c.getProvider(BlockLabelProvider.class).getClass().getSimpleName() + " "
                + c.getProvider(VariationLabelProvider.class).getClass().getSimpleName() + " "
                + c.getAttribute(IgoFileDialog.FILE_DIALOG_STYLE).name() + " "
                + Arrays.toString(c.getAttribute(ExplorerLikeFileChooser.IGNORE_DRIVES)) + " "
                + Arrays.toString(c.getAttribute(Context.CHARSET_OPTIONS));
    }

    /** The restart: a fresh program in the working folder reads its settings file; ends with 0 if as expected. */
    public static void main(final String[] expected) throws Exception {
        start().load();
        final String settings = settings(Yukinoshita.context(null));
        System.out.println(settings);
        System.exit(settings.equals(expected[0]) ? 0 : 1);
    }

    /** Changes each setting of the board page, then of the file page. */
    private static void changeAll(final PreferenceDialog dialog) {
        Control page = ((IPreferencePage) dialog.getSelectedPage()).getControl();
        click(button(page, Context.DEFAULT_EDIT_MODE.displayName()), false);
        click(button(page, Context.SHOW_LAST_MOVE_MARK.displayName()), false);
        find(page, Text.class).get(0).setText("30");
        click(radio(page, CoordinatesLabelProvider.CONTEXT, new JapaneseStyleProvider()), true);
        click(radio(page, BlockLabelProvider.CONTEXT, new MoveNumberProvider()), true);
        click(radio(page, VariationLabelProvider.CONTEXT, new NoVariationProvider()), true);

        dialog.getTreeViewer().setSelection(new StructuredSelection(dialog.getPreferenceManager().find("file")));
        page = ((IPreferencePage) dialog.getSelectedPage()).getControl();
        // The changes made after Restore Defaults are the ones stored.
        click(button(page, JFaceResources.getString("defaults").replace("&", "")));
        click(radio(page, IgoFileDialog.FILE_DIALOG_STYLE, FileDialogStyle.OS), true);
        click(button(page, File.listRoots()[0].getAbsolutePath()), true);
        // Takes US-ASCII off the charsets offered: select it on the right, then the left arrow.
        final org.eclipse.swt.widgets.List offered = find(page, org.eclipse.swt.widgets.List.class).get(1);
        offered.setSelection(offered.indexOf("US-ASCII"));
        click(offered);
        for (final Button b : find(page, Button.class)) {
            if ((b.getStyle() & (SWT.ARROW | SWT.LEFT)) == (SWT.ARROW | SWT.LEFT)) {
                click(b);
            }
        }
    }

    /** Once the preference dialog is open, changes all and presses OK (or closes it on a failure). */
    private void changeAllAndOk() {
        whenOpen(s -> s.getData() instanceof PreferenceDialog, s -> {
            try {
                changeAll((PreferenceDialog) s.getData());
                click(button(s, JFaceResources.getString("PreferencesDialog.okButtonLabel")), true);
            } catch (final Throwable e) {
                failure_ = e;
                s.close();
            }
        });
    }

    /** A provider registered after a saved choice is read is still the default that Restore Defaults gives. */
    @Test
    void providerRegisteredAfterTheSavedChoiceIsTheDefault() {
        final JFaceContext context = new JFaceContext();
        final String key = CoordinatesLabelProvider.class.getName();
        context.registerInterface(CoordinatesLabelProvider.class);
        // The choice as load() reads it from the file, then the providers and the choice in force.
        context.putValue(key, JapaneseStyleProvider.class.getName());
        context.registerProvider(NumericStyleProvider.class);
        context.registerProvider(JapaneseStyleProvider.class);
        context.getCurrent(null).setProvider(CoordinatesLabelProvider.class, JapaneseStyleProvider.class);
        context.setToDefault(key);
        assertEquals(NumericStyleProvider.class, context.getCurrent(null).getProvider(CoordinatesLabelProvider.class).getClass());
    }

    @Test
    void japaneseRowsPastTwentyKeepTheirTen() {
        assertEquals("二十一", new JapaneseStyleProvider().getYLabel(SgfPoint.create(SgfSize.create(21, 21), 3, 21)));
    }

    @Test
    void changesEachSettingThatTheWindowFollowsAndARestartReads() throws Exception {
        TestApplication.install();
        final Context original = Yukinoshita.context();
        final File settingsFile = dir_.resolve(Yukinoshita.USER_NAME + ".preference").toFile();
        final String changed = "false false 30 JapaneseStyleProvider MoveNumberProvider NoVariationProvider OS "
                + Arrays.toString(new File[] { File.listRoots()[0] }) + " [UTF-8, ISO-8859-1]";
        try {
            final JFaceContext context = start();
            // Where load() puts the file when the program runs in this folder.
            context.setFilename(settingsFile.getAbsolutePath());
            // Each value registers its default when its class is loaded, as here at the start.
            for (ContextValue<?> cv : new ContextValue<?>[] { Context.DEFAULT_EDIT_MODE, Context.SHOW_LAST_MOVE_MARK,
                    Context.MAX_STONE_SIZE, CoordinatesLabelProvider.CONTEXT, BlockLabelProvider.CONTEXT,
                    VariationLabelProvider.CONTEXT, IgoFileDialog.FILE_DIALOG_STYLE,
                    ExplorerLikeFileChooser.IGNORE_DRIVES, Context.CHARSET_OPTIONS }) {
                context.setDefault(cv);
            }
            final JFaceWindow window = TestApplication.openWindow();
            window.registerCollection(FileManager.instance().open(Files.write(dir_.resolve("a.sgf"),
                    "(;GM[1]FF[4]SZ[9];B[ee])".getBytes(StandardCharsets.US_ASCII)).toFile()), "", false, 0);
            final Table nodes = find(window.getShell(), Table.class).get(0);

            changeAllAndOk();
            for (final IAction action : actions(window.getMenuBarManager())) {
                if (action.getText().replace("&", "").equals("Preferences...")) {
                    action.run();
                }
            }
            if (failure_ != null) {
                throw new AssertionError(failure_);
            }

            assertEquals(changed, settings(Yukinoshita.context(null)));
            // The board reads them through the context of its game.
            assertEquals(changed,
                    settings(window.getActiveCollectionController().getCollectionProxy().getActive().getContext()));
            // The node list shows the move in the new coordinates, and the next file opens in view mode.
            assertEquals(new JapaneseStyleProvider().getMoveLabel(SgfPoint.create(SgfSize.create(9, 9), 5, 5)),
                    nodes.getItem(1).getText(2));
            window.registerCollection(FileManager.instance().open(dir_.resolve("a.sgf").toFile()), "", false, 0);
            assertFalse(window.getActiveCollectionController().isEditMode());
            window.close();
            context.save();
        } finally {
            use(original);
        }

        TestApplication.runJvm(PreferencesTest.class, dir_.toFile(), changed);
    }
}
