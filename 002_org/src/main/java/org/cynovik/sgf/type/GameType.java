package org.cynovik.sgf.type;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.lang.NameDisplayable;
import org.cynovik.ml.Messages;
import org.cynovik.sgf.SgfId;

/**
 * type for GM.
 */
public enum GameType implements TypedString<GameType>, NameDisplayable {
    /**
     * Game
     */
    GAME("1"),
    /**
     * Problem
     */
    PROBLEM("3"),
    /**
     * Drill
     */
    DRILL("4");

    private static final Log log_s_ = LogFactory.getLog(GameType.class);

    private static final Messages messages_s_ = Messages.createByPackage(GameType.class);

    /**
     * Only the single characters 1, 3 or 4 are accepted. matches() needs the whole string, so "2",
     * "13" or "" fail.
     */
    private static final Pattern condition_s_ = Pattern.compile("1|3|4");

    /**
     * Group 0 is the whole match.
     */
    private static final int POS = 0;

    /**
     * check a string value.
     * 
     * @param value a string value
     * @return same as a value
     * @throws TypeParseException an exception
     */
    public static GameType parse(final String value) throws TypeParseException {
        ArgumentChecker.throwIfNull(value);
        final Matcher matcher = condition_s_.matcher(value);
        if (!matcher.matches()) {
            throw new TypeParseException("Bad argument value = " + value);
        }
        final String type = matcher.group(POS);
        for (final GameType gt : values()) {
            if (gt.typeName_.equals(type)) {
                return gt;
            }
        }
        // Unreachable while the pattern and the constants list the same codes. A new constant
        // needs the pattern extended too.
        assert false;
        throw new TypeParseException();
    }

    /**
     * check an int value .<br>
     * if it don't match with values, return the defaultValue.
     * 
     * @param defaultValue a default value.
     * @param value an int value.
     * @return a GameType value.
     */
    public static GameType parseQuietly(final GameType defaultValue, final int value) {
        ArgumentChecker.throwIfNull(defaultValue);
        // Any number with no constant, for example 2, gives defaultValue.
        for (final GameType val : EnumSet.allOf(GameType.class)) {
            if (val.value_ == value) {
                return val;
            }
        }
        return defaultValue;
    }

    /**
     * check a GM value.<br>
     * 
     * @param value a String value.
     * @param defaultType a default value.
     * @return a GameType value.
     */
    public static GameType parseQuietly(final String value, final GameType defaultType) {
        ArgumentChecker.throwIfNull(value);
        try {
            return parse(value);
        } catch (final TypeParseException e) {
            log_s_.log(LogLevel.DEBUG, e, "Unknown value for GameType: {0}", value);
            return defaultType;
        }
    }

    /**
     * check a GM value.<br>
     * 
     * @param value a String value
     * @param defaultGameTypeSet a default GameTypeSet
     * @return an EnumSet
     */
    public static EnumSet<GameType> parseSetQuietly(final String value,
            final EnumSet<GameType> defaultGameTypeSet) {
        ArgumentChecker.throwIfNull(value, defaultGameTypeSet);
        final EnumSet<GameType> set = EnumSet.noneOf(GameType.class);
        // Each character is parsed on its own. "14" gives {GAME, DRILL}, "1x" gives {GAME} with x
        // logged, and duplicates collapse. With no valid character, defaultGameTypeSet itself is
        // returned.
        for (int i = 0; i < value.length(); ++i) {
            final char c = value.charAt(i);
            try {
                set.add(parse(String.valueOf(c)));
            } catch (final TypeParseException e) {
                log_s_.log(LogLevel.DEBUG, e, "Unknown value for GameType: {0}", value);
            }
        }
        return set.isEmpty() ? defaultGameTypeSet : set;
    }

    /**
     * returns an object for value.<br>
     * 
     * if cannot find the value, returns null.
     * 
     * @param value an int value.
     * @return a GameType value.
     */
    public static GameType valueOf(final int value) {
        for (final GameType gameType : GameType.values()) {
            if (gameType.value_ == value) {
                return gameType;
            }
        }
        // Unlike parseQuietly, this has no default and returns null.
        return null;
    }

    private final int value_;
    private final String typeName_;
    private final String displayNameKey_;

    /**
     * constructor.
     * 
     * @param typeName a type name
     */
    GameType(final String typeName) {
        ArgumentChecker.throwIfNull(typeName);
        typeName_ = typeName;
        // The type name also serves as the message key and the numeric value, so it must be a
        // decimal integer or enum initialisation fails.
        displayNameKey_ = Messages.createKey(getClass(), typeName_);
        value_ = Integer.parseInt(typeName_);
    }

    /*
     * (non-Javadoc)
     * @see org.cynovik.sgf.type.SgfType#acceptable(org.cynovik.sgf.SgfId)
     */
    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return SgfId.GAME_TYPE.equals(sgfId);
    }

    /*
     * (non-Javadoc)
     * @see org.cynovik.sgf.type.SgfString#getString()
     */
    public String getString() {
        return typeName_;
    }

    @Override
    public String toString() {
        // This is the localized display name, not the SGF code. Use getString for the code.
        return displayName();
    }

    /**
     * returns a String value for display.<br>
     * 
     * @return a display string.
     */
    public String displayName() {
        return messages_s_.get(displayNameKey_);
    }

    /**
     * get a int value.
     * 
     * @return a int value
     */
    public int getIntValue() {
        return value_;
    }
}
