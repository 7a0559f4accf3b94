package org.cynovik.sgf.util.provider.crdlp;

import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.lang.ArgumentChecker;

/**
 * A provider corresponding to the style used in the Go Internet sites.
 *
 * Letters are arranged on the x-coordinates and numbers counted from the
 * bottom on the y-coordinates like follows.
 *
 * {@code 
 *          A  B  C
 *          ----------------------------
 * (18)    18 ..............
 * (17)    17 .#............
 * (16)    16 ...........#..
 * .       .
 * .       .
 * (3)     3  ..X....X......
 * (2)     2  ..............
 * (1)     1  ..............
 * }
 */
public class InternetStyleProvider implements CoordinatesLabelProvider
{
    // ================================
    // Fields
    // ================================
    /** A display name for this provider. */
    private static final Message LB_DISPLAY_NAME = new Message(
        InternetStyleProvider.class, "lbDisplayName");

    /** labels of {@code CoordinatesLabelProvider#getXLabel(SgfPoint)} */
    private static final String xLabels[] = new String[52];

    // ================================
    // Initializer
    // ================================
    /** It create the field. */
    static
    {
        // Two counters are needed: i walks the alphabet and may jump past a letter, while index
        // fills the array without gaps.
        int index = 0;

        // A-Z except I
        for(int i = 0; i < 26; ++i)
        {
            if(i == 8)  // 'I' is skipped.
                ++i;

            xLabels[index] = String.valueOf((char)('A' + i));
            ++index;
        }
        // a-z except i
        for(int i = 26; i < 52; ++i)
        {
            // Skipping i leaves 25 small letters in slots 25 to 49, which leaves exactly slots 50
            // and 51 for the Greek letters.
            if(i == 34) // 'i' is skipped.
                ++i;

            xLabels[index] = String.valueOf((char)('a' + i - 26));
            ++index;
        }
        // The two remaining slots are filled with Greek letters.
        xLabels[50] = String.valueOf('\u03b1');
        xLabels[51] = String.valueOf('\u03b2');
    }

    // ================================
    // Interface CoordinatesLabelProvider
    // ================================
    public String getXLabel(SgfPoint point)
    {
        ArgumentChecker.throwIfNull(point);

        // x is 1-based and must lie in 1 to 52; x=1 gives "A" and x=9 gives "J".
        return xLabels[point.x() - 1];
    }

    public String getYLabel(SgfPoint point)
    {
        ArgumentChecker.throwIfNull(point);
        // The label counts from the bottom while y counts the other way: on height 19, y=1 gives
        // "19" and y=19 gives "1".
        return String.valueOf(point.size().height() - point.y() + 1);
    }

    public String getMoveLabel(SgfPoint point)
    {
        ArgumentChecker.throwIfNull(point);

        // A pass returns here, before any coordinate is read.
        if(point.condition().equals(SgfPointType.PASS))
            return LB_PASS.get();

        // x=4, y=4 on a 19-line board gives "D16".
        final StringBuilder moveLabel = new StringBuilder(String.valueOf(getXLabel(point)));
        moveLabel.append(getYLabel(point));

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
