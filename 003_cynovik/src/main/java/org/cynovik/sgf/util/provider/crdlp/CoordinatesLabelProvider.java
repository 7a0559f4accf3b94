package org.cynovik.sgf.util.provider.crdlp;

import org.cynovik.ml.Message;
import org.cynovik.sgf.type.SgfPoint;
import org.cynovik.util.Provider;
import org.cynovik.yukinoshita.context.ProviderContextValue;

/**
 * It provides the labels of the coordinates of a point.
 */
public interface CoordinatesLabelProvider extends Provider
{
    /** A string representation of the pass move. */
    public static final Message LB_PASS = new Message(
            CoordinatesLabelProvider.class, "lbPass");

    // ================================
    // OtherInterface
    // ================================
    /**
     * @param   point   The position which a move is played.
     * @return  A label of x-coordinate.
     */
    public String getXLabel(SgfPoint point);

    /**
     * @param   point   The position which a move is played.
     * @return  A label of y-coordinate.
     */
    public String getYLabel(SgfPoint point);

    /**
     * @param   point   The position which a move is played.
     * @return  A label of the move.
     */
    public String getMoveLabel(SgfPoint point);

    // ================================
    // Defines Provider
    // ================================
    /** It is used to obtain the provider from the context. */
    public static final ProviderContextValue<CoordinatesLabelProvider> CONTEXT
        = new ProviderContextValue<CoordinatesLabelProvider>(
            CoordinatesLabelProvider.class, new InternetStyleProvider());
}
