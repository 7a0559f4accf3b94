/*
 * Labels board points with plain decimal numbers, taking x and y directly from the point with no
 * flipping, and builds move labels from the two getters. A pass is checked before any coordinate
 * is read and yields the shared pass message.
 */
package org.cynovik.sgf.util.provider.crdlp;

import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.lang.ArgumentChecker;

/**
 * A provider which labels both coordinates with numbers.
 * A move is labeled as {@code (x,y)}.
 */
public class NumericStyleProvider implements CoordinatesLabelProvider
{
    // ================================
    // Fields
    // ================================
    /** A display name for this provider. */
    private static final Message LB_DISPLAY_NAME = new Message(
        NumericStyleProvider.class, "lbDisplayName");

    // ================================
    // Interface CoordinatesLabelProvider
    // ================================
    public String getXLabel(SgfPoint point)
    {
        ArgumentChecker.throwIfNull(point);

        return String.valueOf(point.x());
    }

    public String getYLabel(SgfPoint point)
    {
        ArgumentChecker.throwIfNull(point);

        return String.valueOf(point.y());
    }

    public String getMoveLabel(SgfPoint point)
    {
        ArgumentChecker.throwIfNull(point);

        // Checked first so a pass never reaches the coordinate getters.
        if(point.condition().equals(SgfPointType.PASS))
            return LB_PASS.get();

        // For x 3 and y 4 this builds (3,4).
        final StringBuilder moveLabel = new StringBuilder(String.valueOf('('));
        moveLabel.append(getXLabel(point));
        moveLabel.append(',');
        moveLabel.append(getYLabel(point));
        moveLabel.append(')');

        return moveLabel.toString();
    }

    // ================================
    // Interface Provider
    // ================================
    public String displayName()
    {
        return LB_DISPLAY_NAME.get();
    }

}
