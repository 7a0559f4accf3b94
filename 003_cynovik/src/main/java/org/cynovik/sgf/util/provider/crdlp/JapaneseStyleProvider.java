/*
 * Labels board points in the Japanese style: the x-coordinate as a decimal number and the
 * y-coordinate as a Kanji numeral taken from a 52-entry table that the static initializer builds
 * once. getMoveLabel joins the two with の unless the point is a pass.
 */
package org.cynovik.sgf.util.provider.crdlp;

import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.sgf.util.SgfPointType;
import org.cynovik.lang.ArgumentChecker;

/**
 * A provider corresponding to the standard style used in Japan.
 * <p>
 *
 * Usualy KANSUJI are arranged in the y-coordinates like follows.
 *
 * {@code 
 *          １　２　３　４　５　６　７　８　９ 
 *          --------------------------------
 * (18)    十八 ..............
 * (17)    十七 .#............
 * (16)    十六 ...........#..
 * .       .
 * .       .
 * (3)     三  ..X....X......
 * (2)     二  ..............
 * (1)     一  ..............
 * }
 */
public class JapaneseStyleProvider implements CoordinatesLabelProvider
{
    // ================================
    // Fields
    // ================================
    /** A display name for this provider. */
    private static final Message LB_DISPLAY_NAME = new Message(
        JapaneseStyleProvider.class, "lbDisplayName");

    /** constants of Kanji number. */
    private static final char KANSUJI[] = {
        '一', '二', '三', '四', '五', '六', '七', '八', '九'
    };
    /** Kanji of the tens place. */
    private static final char KANSUJI_10[] = {
        '十', '二', '三', '四', '五', '六', '七', '八', '九'
    };
    /** labels of {@code CoordinatesLabelProvider#getYLabel(SgfPoint)} */
    private static final String KANSUJI_LABEL[] = new String[52];

    // ================================
    // Initializer
    // ================================
    /** It create the field. */
    static
    {
        // One builder is reused for every label and emptied after each one; no label is longer
        // than three characters.
        final StringBuilder sb = new StringBuilder(3);

        for(int i = 1; i <= 52; ++i)
        {
            // Splits i into digits, so 23 gives posTen 2 and posOne 3.
            final int posTen = i / 10;
            final int posOne = i % 10;

            if(posTen != 0 && i != 10)
            {
                sb.append(KANSUJI_10[posTen - 1]);
                // KANSUJI_10[0] is 十, so a tens digit of 1 writes only 十 (13 becomes 十三), while 2
                // to 5 write the digit and then 十 (23 becomes 二十三).
                if(posTen >= 2 && posOne != 0)
                    sb.append(KANSUJI_10[0]);
            }

            // A ones digit of 0 ends the label with 十, so 10 becomes 十 and 20 becomes 二十.
            if(posOne == 0)
                sb.append(KANSUJI_10[0]);
            else
                sb.append(KANSUJI[posOne - 1]);

            KANSUJI_LABEL[i - 1] = sb.toString();
            sb.delete(0, sb.length());
        }
    }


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

        // y is used as given, not counted from the bottom, and must be 1 to 52; 1 gives 一 and 16
        // gives 十六.
        return KANSUJI_LABEL[point.y() - 1];
    }

    public String getMoveLabel(SgfPoint point)
    {
        ArgumentChecker.throwIfNull(point);

        if(point.condition().equals(SgfPointType.PASS))
            return LB_PASS.get();

        // For x 3 and y 4 the label is 3の四.
        final StringBuilder moveLabel = new StringBuilder(String.valueOf(getXLabel(point)));
        moveLabel.append("の");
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
