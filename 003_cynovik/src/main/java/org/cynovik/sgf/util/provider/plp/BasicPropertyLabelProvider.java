package org.cynovik.sgf.util.provider.plp;

import java.util.HashSet;
import java.util.Set;

import org.cynovik.ml.Message;
import org.cynovik.ml.Messages;
import org.cynovik.sgf.Property;
import org.cynovik.sgf.type.GameType;
import org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider;
import org.cynovik.lang.ArgumentChecker;

/**
 * A basic implementation of {@link PropertyLabelProvider}.
 *
 * <h2> Inner Provider </h2>
 * It holds an assistant provider of
 * {@link org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider}.
 * The default assistant provider is the default provider of
 * {@link org.cynovik.sgf.util.provider.crdlp.CoordinatesLabelProvider#CONTEXT}.
 */
public class BasicPropertyLabelProvider implements PropertyLabelProvider
{
    // ================================
    // Fields
    // ================================
    /** A string resource of this package. */
    private static final Messages messages = Messages.createByPackage(
        BasicPropertyLabelProvider.class);

    /** A display name for this provider. */
    private static final Message LB_NAME = new Message(
        BasicPropertyLabelProvider.class, "lbName");

    // ================================
    // InnerProvider
    // ================================
    /** It provides label of the coordinates for drawing the point. */
    private CoordinatesLabelProvider clProvider_
        = CoordinatesLabelProvider.CONTEXT.defaultProvider();

    // ================================
    // Interface Provider
    // ================================
    public String displayName()
    {
        return LB_NAME.get();
    }

    // ================================
    // Interface PropertyLabelProvider
    // ================================
    public void setCoordinatesLabelProvider(CoordinatesLabelProvider provider)
    {
        ArgumentChecker.throwIfNull(provider);
        // Null is rejected above, so clProvider_ is never null.
        clProvider_ = provider;
    }

    public CoordinatesLabelProvider getCoordinatesLabelProvider()
    {
        return clProvider_;
    }

    public String getLabel(GameType gameType, Property property)
    {
        ArgumentChecker.throwIfNull(gameType, property);
        // Only DOUBLE and COLOR properties are labelled per value; every other value type is
        // labelled by its id alone.
        switch(property.sgfId().valueType())
        {
        case DOUBLE:
        case COLOR:
            return getLabelWithValue(gameType, property);

        default:
            return getLabelWithIdOnly(gameType, property);
        }
    }

    // ================================
    // OtherMethods
    // ================================
    /**
     * @param   gameType    A game type of a current game.
     * @param   property    A target property.
     * @return  The label of the property with value(s).
     */
    private String getLabelWithValue(GameType gameType, Property property)
    {
        // The prefix ends in a dot so that each value string completes the key as
        // gameType.id.value.
        final String keyPrefix = Messages.createKey(
            BasicPropertyLabelProvider.class,
            gameType.getString() + '.' + property.sgfId().id() + '.');

        // A set merges equal labels, so several values that fall back to the same display name
        // appear once; HashSet gives no fixed order to the joined labels.
        final Set<String> labels = new HashSet<String>();

        for(String string : property.getStrings())
        {
            final String key = keyPrefix + string;
            // A value with no message of its own falls back to the property's display name.
            if(messages.contains(key))
                labels.add(messages.get(key));
            else
                labels.add(property.sgfId().displayName());
        }

        final StringBuilder builder = new StringBuilder();
        for(String label : labels)
            builder.append(label).append(", ");

        // This drops the trailing separator, so "A, B, " becomes "A, B". With no values the
        // builder stays empty and the result is an empty string.
        if(!labels.isEmpty())
            builder.delete(builder.length() - 2, builder.length());

        return builder.toString();
    }

    /**
     * @param   gameType    A game type of a current game.
     * @param   property    A target property.
     * @return  The label of the property with no value.
     */
    private String getLabelWithIdOnly(GameType gameType, Property property)
    {
        // This uses the same key scheme as getLabelWithValue, but without the trailing dot and
        // value.
        final String key
            = Messages.createKey(BasicPropertyLabelProvider.class,
                                gameType.getString() + '.' + property.sgfId().id());

        if(messages.contains(key))
            return messages.get(key);
        else
            return property.sgfId().displayName();
    }
}
