package org.cynovik.sgf.util.provider.crdlp;

import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfPoint;

/**
 * A provider which returns empty strings at all times.
 */
public class NoCoordinatesProvider implements CoordinatesLabelProvider
{
    // ================================
    // Fields
    // ================================
    /** A display name for this provider. */
    private static final Message LB_DISPLAY_NAME = new Message(
        NoCoordinatesProvider.class, "lbDisplayName");

    // ================================
    // Interface CoordinatesLabelProvider
    // ================================
    public String getXLabel(SgfPoint point)
    {
        // There is no null check, so any point, including null, yields an empty string.
        return "";
    }

    public String getYLabel(SgfPoint point)
    {
        return "";
    }

    public String getMoveLabel(SgfPoint point)
    {
        // A pass also yields an empty string rather than LB_PASS, so every label stays blank.
        return "";
    }

    // ================================
    // Interface Provider
    // ================================
    public String displayName()
    {
        return LB_DISPLAY_NAME.get();
    }
}
