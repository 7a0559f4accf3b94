package org.cynovik.yukinoshita;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;

/**
 * Drives widgets as the user does, for tests: finds them in a shell and actions in the menus,
 * clicks them and answers the dialogs that a job opens.
 */
public final class TestWidgets {

    private TestWidgets() {
    }

    /** The control and its descendants of the type, in tree order. */
    public static <T> List<T> find(final Control control, final Class<T> type) {
        return find(control, type, new ArrayList<T>());
    }

    private static <T> List<T> find(final Control c, final Class<T> type, final List<T> found) {
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Composite) {
            for (final Control child : ((Composite) c).getChildren()) {
                find(child, type, found);
            }
        }
        return found;
    }

    /** The actions of the menus or toolbars and of their submenus, in tree order. */
    public static List<IAction> actions(final IContributionManager... managers) {
        final List<IAction> found = new ArrayList<IAction>();
        for (final IContributionManager manager : managers) {
            for (final IContributionItem item : manager.getItems()) {
                if (item instanceof IContributionManager) {
                    found.addAll(actions((IContributionManager) item));
                } else if (item instanceof ActionContributionItem) {
                    found.add(((ActionContributionItem) item).getAction());
                }
            }
        }
        return found;
    }

    /** The first button with the text, its mnemonic '&' left out. */
    public static Button button(final Control control, final String text) {
        for (final Button b : find(control, Button.class)) {
            if (text.equals(b.getText().replace("&", ""))) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Tells the widget that it is selected, as a click does. */
    public static void click(final Widget widget) {
        widget.notifyListeners(SWT.Selection, new Event());
    }

    /** Sets the check or radio button to the selection, then tells it. */
    public static void click(final Button button, final boolean selection) {
        button.setSelection(selection);
        click(button);
    }

    /** Runs the events pending in the display. */
    public static void flush() {
        while (Display.getDefault().readAndDispatch()) {
            // runs the pending events
        }
    }

    /**
     * Once a visible shell that the test accepts is open (a job's modal dialog runs its own event
     * loop), gives it to the answer.
     */
    public static void whenOpen(final Predicate<Shell> which, final Consumer<Shell> answer) {
        final Display display = Display.getDefault();
        display.asyncExec(new Runnable() {
            public void run() {
                for (final Shell s : display.getShells()) {
                    if (s.isVisible() && which.test(s)) {
                        answer.accept(s);
                        return;
                    }
                }
                display.asyncExec(this);
            }
        });
    }
}
