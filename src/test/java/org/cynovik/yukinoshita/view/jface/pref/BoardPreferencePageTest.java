package org.cynovik.yukinoshita.view.jface.pref;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.sgf.util.provider.crdlp.InternetStyleProvider;
import org.cynovik.sgf.util.provider.crdlp.JapaneseStyleProvider;
import org.cynovik.yukinoshita.TestApplication;
import org.cynovik.yukinoshita.Yukinoshita;
import org.cynovik.yukinoshita.context.Context;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The board page on a preference store: what the user picks is stored under the id of the setting,
 * a provider as its class name.
 */
class BoardPreferencePageTest {

    static Button button(final Control control, final String text) {
        if (control instanceof Button && text.equals(((Button) control).getText())) {
            return (Button) control;
        }
        if (control instanceof Composite) {
            for (final Control c : ((Composite) control).getChildren()) {
                final Button found = button(c, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void click(final Button button, final boolean selection) {
        button.setSelection(selection);
        button.notifyListeners(SWT.Selection, new Event());
    }

    @Test
    void storesTheChosenCoordinatesAndLastMoveMark() {
        TestApplication.install();
        final Context context = Yukinoshita.context();
        context.registerInterface(CoordinatesLabelProvider.class);
        context.registerProvider(InternetStyleProvider.class);
        context.registerProvider(JapaneseStyleProvider.class);
        final PreferenceStore store = new PreferenceStore();
        store.setDefault(Context.SHOW_LAST_MOVE_MARK.id(), true);
        store.setDefault(CoordinatesLabelProvider.CONTEXT.id(), InternetStyleProvider.class.getName());

        final Shell shell = new Shell(Display.getDefault());
        try {
            final BoardPreferencePage page = new BoardPreferencePage();
            page.setPreferenceStore(store);
            page.createControl(shell);
            click(button(page.getControl(), Context.SHOW_LAST_MOVE_MARK.displayName()), false);
            click(button(page.getControl(), new JapaneseStyleProvider().displayName()), true);
            page.performOk();
        } finally {
            shell.dispose();
        }
        assertEquals("false", store.getString(Context.SHOW_LAST_MOVE_MARK.id()));
        assertEquals(JapaneseStyleProvider.class.getName(), store.getString(CoordinatesLabelProvider.CONTEXT.id()));
    }
}
