package org.cynovik.sgf.util.provider.plp;

import org.cynovik.sgf.Property;
import org.cynovik.sgf.type.GameType;
import org.cynovik.util.Provider;

/**
 * It provides the labels of properties.
 */
public interface PropertyLabelProvider extends Provider
{
    /**
     * @param   gameType    A game type of a current game.
     * @param   property    A target property.
     * @return  The label of the property.
     */
    public String getLabel(GameType gameType, Property property);
}
