/*
 * Lays out a USashForm with two panels, a 5 pixel sash, a negative weight and drag minimums, and
 * checks the panel widths through resizes and a sash drag.
 */
package org.cynovik.swt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Sash;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

class USashFormTest {

    @Test
    void negativeWeightKeepsWidthAndDragStopsAtMinimum() {
        final Display display = Display.getDefault();
        final Shell shell = new Shell(display);
        try {
            shell.setLayout(new FillLayout());
            final USashForm form = new USashForm(shell, SWT.HORIZONTAL | SWT.SMOOTH);
            form.setSashWidth(5);
            final Composite board = new Composite(form, SWT.NONE);
            final Composite controller = new Composite(form, SWT.NONE);
            // The weight -200 gives the second panel a fixed width of 200, and the first takes
            // what is left.
            form.setWeights(new int[] {1, -200});
            form.setDragMinimums(new int[] {100, 150});

            form.setSize(800, 400);
            form.layout();
            assertEquals(200, controller.getSize().x);
            // 800 minus 200 minus the 5 pixel sash leaves 595 for the board; at 600 it drops to
            // 395 while the controller keeps 200.
            assertEquals(595, board.getSize().x);
            form.setSize(600, 400);
            form.layout();
            assertEquals(200, controller.getSize().x);
            assertEquals(395, board.getSize().x);

            // Dragging the sash to the right end leaves the controller its minimum.
            final Sash sash = (Sash) form.getChildren()[2];
            final Event event = new Event();
            event.x = 590;
            // The sash is the form's third child, after the two panels; a selection event at x 590
            // would leave the controller less than 150, so the drag stops there.
            sash.notifyListeners(SWT.Selection, event);
            assertEquals(150, controller.getSize().x);
            form.setSize(700, 400);
            form.layout();
            // After growing to 700 the controller keeps the 150 set by the drag instead of going
            // back to 200.
            assertEquals(150, controller.getSize().x);
        } finally {
            shell.dispose();
        }
    }
}
