/*
 * Builds a ProblemActionPanel in a shell, and in the second test also a NodeSelectorPanel. It
 * opens a three-problem collection through a controller and turns off edit mode with
 * ChangeEditModeCommand(false) before any move is sent. Moves go through the broker as
 * MoveInProblemCommands, and the status label (the frame's first child) reports Correct, Wrong or
 * Solving. The button row (the frame's second child) is used by index: from the assertions, 0
 * returns to Solving, 1 fills the answer combo in the third child, and 2 moves to the next
 * problem.
 */
package org.cynovik.yukinoshita.view.jface.pa;

import static org.cynovik.yukinoshita.TestWidgets.click;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.type.SgfSize;
import org.cynovik.yukinoshita.FileManager;
import org.cynovik.yukinoshita.TestApplication;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.view.CollectionController;
import org.cynovik.yukinoshita.view.cmd.ChangeEditModeCommand;
import org.cynovik.yukinoshita.view.cmd.MoveInProblemCommand;
import org.cynovik.yukinoshita.view.jface.ns.NodeSelectorPanel;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Solving problems in a tab: moves go to the controller as MoveInProblemCommands, the panel's
 * buttons change the phase.
 */
class ProblemActionPanelTest {

    /**
     * Problem 1: main line B aa W ba is correct, B bb W ba is wrong. Problem 2: one line. Problem
     * 3: no moves.
     */
    private static final String PROBLEMS = "(;GM[1]FF[4]SZ[9]GT[3]AB[ca][cb]AW[da](;B[aa];W[ba])(;B[bb];W[ba]))"
            + "(;GM[1]FF[4]SZ[9]GT[3]AB[ee];B[ef];W[eg])(;GM[1]FF[4]SZ[9]GT[3]AB[aa])";

    @TempDir
    Path dir_;

    @Test
    void solvesShowsAnswersAndMovesOn() throws IOException {
        TestApplication.setupProvider();
        final Shell shell = new Shell(Display.getDefault());
        final ProblemActionPanel panel = new ProblemActionPanel();
        final Composite frame = (Composite) panel.createContents(shell);
        final CollectionController ctrl = new CollectionController(FileManager.instance().open(
                Files.write(dir_.resolve("p.sgf"), PROBLEMS.getBytes(StandardCharsets.US_ASCII)).toFile()),
                new TestApplication.Frame(panel), false, 0);
        final EventBroker broker = ctrl.getEventBroker();
        broker.executeCommand(new ChangeEditModeCommand(false));
        final Label status = (Label) frame.getChildren()[0];
        final Control[] buttons = ((Composite) frame.getChildren()[1]).getChildren();
        // The points are built on a 9x9 size to match SZ[9] in every problem.
        final SgfSize size = SgfSize.create(9, 9);

        broker.executeCommand(new MoveInProblemCommand(SgfPoint.create(size, 1, 1)));
        assertEquals("Correct", status.getText());
        // Button 0 resets the attempt, and the status goes back to Solving.
        click(buttons[0]);
        assertEquals("Solving", status.getText());
        // (2,2) is bb, the first move of the line marked wrong.
        broker.executeCommand(new MoveInProblemCommand(SgfPoint.create(size, 2, 2)));
        assertEquals("Wrong", status.getText());

        click(buttons[1]);
        // The combo is the second child of the frame's third child. It lists "Problem" and then
        // one entry per correct or mistaken line.
        final Combo answers = (Combo) ((Composite) frame.getChildren()[2]).getChildren()[1];
        assertArrayEquals(new String[] {"Problem", "Correct 1", "Mistake 1"}, answers.getItems());
        // Index 2 is "Mistake 1"; the click notifies the combo, which puts that line in the game,
        // so node 1 then holds the move bb.
        answers.select(2);
        click(answers);
        assertEquals("bb", ctrl.getCollectionProxy().getActive().getNodeList().getNodeView(1).getMove().getPoint().getString());

        // Button 2 moves to the problem at index 1 and resets the status to Solving.
        click(buttons[2]);
        assertEquals(1, ctrl.getCollectionProxy().getActiveIndex());
        assertEquals("Solving", status.getText());

        // A problem without moves has no answer to show.
        click(buttons[2]);
        click(buttons[1]);
        assertEquals(0, answers.getItemCount());
        shell.dispose();
    }

    /** A move off the tree at the branch point is wrong; Retry and Next problem then go on. */
    @Test
    void retriesAndMovesOnAfterAMoveOffTheTree() throws IOException {
        TestApplication.setupProvider();
        final Shell shell = new Shell(Display.getDefault());
        final ProblemActionPanel panel = new ProblemActionPanel();
        final NodeSelectorPanel nodes = new NodeSelectorPanel();
        final Composite frame = (Composite) panel.createContents(shell);
        nodes.createContents(shell);
        final CollectionController ctrl = new CollectionController(FileManager.instance().open(
                Files.write(dir_.resolve("p.sgf"), PROBLEMS.getBytes(StandardCharsets.US_ASCII)).toFile()),
                new TestApplication.Frame(panel, nodes), false, 0);
        final EventBroker broker = ctrl.getEventBroker();
        broker.executeCommand(new ChangeEditModeCommand(false));
        final Label status = (Label) frame.getChildren()[0];
        final Control[] buttons = ((Composite) frame.getChildren()[1]).getChildren();
        // A failing label provider fails the test, as the program shows it as an internal error.
        SafeRunnable.setRunner(code -> {
            try {
                code.run();
            } catch (final Exception e) {
                throw new IllegalStateException(e);
            }
        });
        try {
            // (6,4) is not among the first moves of the tree, so the attempt is judged Wrong.
            broker.executeCommand(new MoveInProblemCommand(SgfPoint.create(SgfSize.create(9, 9), 6, 4)));
            assertEquals("Wrong", status.getText());
            click(buttons[0]);
            assertEquals("Solving", status.getText());
            // After the retry the root tree still has exactly two children, so the off-tree move
            // was not kept as a new branch.
            assertEquals(2, ctrl.getCollectionProxy().getActive().getRootGameTree().getChildrenSize());
            // The same off-tree move is played again, so Next problem is exercised from the Wrong
            // state.
            broker.executeCommand(new MoveInProblemCommand(SgfPoint.create(SgfSize.create(9, 9), 6, 4)));
            click(buttons[2]);
            assertEquals(1, ctrl.getCollectionProxy().getActiveIndex());
            assertEquals("Solving", status.getText());
        } finally {
            SafeRunnable.setRunner(null);
            shell.dispose();
        }
    }
}
