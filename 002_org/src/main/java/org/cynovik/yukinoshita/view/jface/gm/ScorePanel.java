/*
 * Scores the current node's position from its TB and TW territory marks, the prisoners held by
 * each side, and the komi, which is added to White only. The Adapter stores each new current node
 * in nodeView_ and calls update, which fills a grid of labels built by createContents and writes
 * the winner and margin, or jigo. update returns early until both the panel and a node exist, so
 * node events and panel creation may come in either order. countTerritory, getKomi and format are
 * helpers of update only.
 */
package org.cynovik.yukinoshita.view.jface.gm;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.ml.Message;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.SgfId;
import org.cynovik.sgf.type.SgfColor;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.yukinoshita.events.EventBroker;
import org.cynovik.yukinoshita.events.EventBrokerMonitor;
import org.cynovik.yukinoshita.model.NodeView;
import org.cynovik.yukinoshita.view.jface.YukinoshitaPanel;
import org.cynovik.yukinoshita.view.monitor.NodeMonitor;

/**
 * 計算パネル.
 * 
 * Score of the current node from its territory marks (TB, TW), the captured stones and the komi.
 * A dead stone marked as territory counts twice: the point and the prisoner.
 */
public class ScorePanel implements YukinoshitaPanel
{
    private static final Message LB_BLACK = new Message(ScorePanel.class, "lbBlack");
    private static final Message LB_WHITE = new Message(ScorePanel.class, "lbWhite");
    private static final Message LB_TERRITORY = new Message(ScorePanel.class, "lbTerritory");
    private static final Message LB_CAPTURES = new Message(ScorePanel.class, "lbCaptures");
    private static final Message LB_KOMI = new Message(ScorePanel.class, "lbKomi");
    private static final Message LB_TOTAL = new Message(ScorePanel.class, "lbTotal");
    private static final Message LB_RESULT = new Message(ScorePanel.class, "lbResult");
    private static final Message LB_JIGO = new Message(ScorePanel.class, "lbJigo");

    private Composite frame_ = null;
    /** [row][0: black, 1: white] for territory, captures, komi and total. */
    private final Label[][] values_ = new Label[4][2];
    private Label result_ = null;
    /**
     * The node last sent by the broker; null until the first currentChanged.
     */
    private NodeView nodeView_ = null;
    private final Adapter adapter_ = new Adapter();

    @Override
    public Object getAdapter(final Class<?> adapterType)
    {
        if (adapterType == null) {
            return null;
        }
        if (adapterType.isInstance(adapter_)) {
            return adapter_;
        }
        return null;
    }

    @Override
    public Control createContents(final Composite parent)
    {
        ArgumentChecker.throwIfNull(parent);
        frame_ = new Composite(parent, SWT.NONE);
        frame_.setLayout(new GridLayout(3, false));

        // An empty cell fills the top-left corner, so the Black and White headers sit above the
        // value columns.
        new Label(frame_, SWT.NONE);
        createLabel(LB_BLACK.get());
        createLabel(LB_WHITE.get());
        final Message[] rows = {LB_TERRITORY, LB_CAPTURES, LB_KOMI, LB_TOTAL};
        // Each row adds one caption and one value label for each color, filling the three grid
        // columns.
        for (int i = 0; i < rows.length; ++i) {
            new Label(frame_, SWT.NONE).setText(rows[i].get());
            values_[i][0] = createLabel("");
            values_[i][1] = createLabel("");
        }
        result_ = new Label(frame_, SWT.NONE);
        // The result label spans all three columns.
        result_.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

        // If a node arrived before the panel was built, its score is shown right away.
        update();
        return frame_;
    }

    private Label createLabel(final String text)
    {
        // createLabel adds to frame_, so it is only used after frame_ is set.
        final Label label = new Label(frame_, SWT.RIGHT);
        label.setText(text);
        label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return label;
    }

    @Override
    public Control getControl()
    {
        return frame_;
    }

    @Override
    public void close()
    {
        // nothing to do
    }

    /**
     * Shows the score of nodeView_ once the panel is built.
     */
    private void update()
    {
        // update is reached from both createContents and currentChanged, and this guard lets
        // either come first.
        if (frame_ == null || frame_.isDisposed() || nodeView_ == null) {
            return;
        }
        final int[] territory = {
            countTerritory(SgfId.TERRITORY_BLACK, SgfPointType.WHITE),
            countTerritory(SgfId.TERRITORY_WHITE, SgfPointType.BLACK),
        };
        // Black's prisoners are the captured white stones, and the other way round.
        final int[] captures = {
            nodeView_.getCaptured(SgfColor.WHITE).size(),
            nodeView_.getCaptured(SgfColor.BLACK).size(),
        };
        // Komi counts for White only; Black's komi cell shows 0.
        final double[] komi = {0, getKomi()};
        final double[] total = new double[2];
        for (int i = 0; i < 2; ++i) {
            total[i] = territory[i] + captures[i] + komi[i];
            values_[0][i].setText(String.valueOf(territory[i]));
            values_[1][i].setText(String.valueOf(captures[i]));
            values_[2][i].setText(format(komi[i]));
            values_[3][i].setText(format(total[i]));
        }
        // Example: Black 30 territory + 10 captures = 40, White 28 + 6 + 6.5 komi = 40.5, so diff
        // is -0.5 and the text gives "W" with "0.5"; a diff of exactly 0 shows jigo.
        final double diff = total[0] - total[1];
        if (diff == 0) {
            result_.setText(LB_JIGO.get());
        } else {
            result_.setText(LB_RESULT.get(diff > 0 ? "B" : "W", format(Math.abs(diff))));
        }
        // Texts change width, so the grid is laid out again.
        frame_.layout();
    }

    /**
     * Number of points marked by the property; a point holding a stone of the dead color counts
     * twice.
     */
    private int countTerritory(final SgfId sgfId, final SgfPointType dead)
    {
        final Property property = nodeView_.getProperty(sgfId);
        if (property == null) {
            return 0;
        }
        // Points are read as a set, so a point listed twice is counted once.
        final Set<SgfPoint> points = SgfPoint.parseAsSet(nodeView_.getSize(), property.getStrings());
        int count = 0;
        for (final SgfPoint point : points) {
            // Example: TB marks three points and one of them holds a white stone, so Black's
            // territory is 2 + 1 + 1 = 4.
            count += nodeView_.getPointTypes(point).contains(dead) ? 2 : 1;
        }
        return count;
    }

    private double getKomi()
    {
        final Property komi = nodeView_.findProperty(SgfId.KOMI);
        if (komi == null) {
            return 0;
        }
        try {
            // Surrounding spaces are trimmed; a missing or non-numeric komi counts as 0, e.g.
            // "6.5" gives 6.5 and "none" gives 0.
            return Double.parseDouble(komi.getString().trim());
        } catch (final NumberFormatException e) {
            return 0;
        }
    }

    private static String format(final double value)
    {
        // Whole numbers print without a decimal part, e.g. 7.0 as "7", while 6.5 stays "6.5".
        return (value == Math.floor(value)) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private class Adapter implements EventBrokerMonitor, NodeMonitor
    {
        private EventBroker eventBroker_ = EventBroker.NULL_BROKER;

        @Override
        public void setEventBroker(final EventBroker eventBroker)
        {
            ArgumentChecker.throwIfNull(eventBroker);
            // The panel moves from the old broker to the new one; the first call leaves
            // NULL_BROKER.
            eventBroker_.removeView(ScorePanel.this);
            eventBroker_ = eventBroker;
            eventBroker_.addView(ScorePanel.this);
        }

        @Override
        public void currentChanged(final NodeView newCurrent)
        {
            ArgumentChecker.throwIfNull(newCurrent);
            // The node is stored even while the panel is not built, so createContents can show it
            // later.
            nodeView_ = newCurrent;
            update();
        }
    }
}
