/*
 * HA property value held as an SgfNumber. It is shown through a localized message when one exists
 * for its string form, and otherwise as its plain integer.
 */
package org.cynovik.sgf.type;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.NameDisplayable;
import org.cynovik.ml.Messages;
import org.cynovik.sgf.SgfId;

/**
 * HA property value.
 */
public class Handicap extends SgfNumber implements NameDisplayable {

    private static final Messages messages_s_ = Messages.createByPackage(Handicap.class);

    /**
     * @param value a integer value.
     */
    public Handicap(final int value) {
        super(value);
    }

    /*
     * (non-Javadoc)
     * @see org.cynovik.lang.NameDisplayable#displayName()
     */
    public String displayName() {
        // The key comes from the number's string form, so e.g. value 2 looks up the Handicap key
        // for "2". A value with no entry falls back to its decimal digits.
        final String key = Messages.createKey(Handicap.class, getString());
        if (messages_s_.contains(key)) {
            return messages_s_.get(key);
        }
        return String.valueOf(getIntValue());
    }

    /*
     * (non-Javadoc)
     * @see org.cynovik.sgf.type.SgfType#acceptable(org.cynovik.sgf.SgfId)
     */
    @Override
    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return SgfId.HANDICAP.equals(sgfId);
    }
}
