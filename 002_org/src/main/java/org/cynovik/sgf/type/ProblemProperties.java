package org.cynovik.sgf.type;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.ml.Message;
import org.cynovik.sgf.SgfId;

/**
 * NimoTsume property value.
 */
public class ProblemProperties extends SgfNumber {

    /**
     * Nimotsume mode flag.
     */
    public enum Flag {
        /**
         * Show hint of each answer.
         */
        SHOW_HINT(0x01),
        /**
         * Shuffle children.
         */
        SHUFFLE(0x02),
        /**
         * The result of answering is can be retry or not. (can toggle answered
         * or not.).<br/>
         * if it is not retry, the status of all children will be permanent
         * (answered or wrong).
         */
        RETRYABLE(0x04),
        /**
         * Any time limit for thinking a child is set or not.
         */
        TIME_LIMIT(0x08),
        /**
         * An user answers a mirrored and rotated position of each answer node.
         */
        MIRROR_ROTATE(0x10),
        /**
         * Show the menu for requesting to show the endpoint of each line on request.
         */
        SHOW_ENDPOINT(0x20),
        /**
         * Show the menu for requesting to show all answers of current node.
         */
        SHOW_ANSWER(0x40);

        private final int value_;
        private final Message messageResource_;

        /**
         * get a total int value of flags.
         * 
         * @param flags flags
         * @return a total int value
         */
        public static int toIntValue(final Flag... flags) {
            // Flag values are distinct single bits, so OR combines them. SHOW_HINT and RETRYABLE
            // give 0x05 = 5. No flags give 0, and repeated flags change nothing.
            int intValue = 0;
            for (final Flag flag : flags) {
                intValue |= flag.value_;
            }
            return intValue;
        }

        /**
         * constructor.
         * 
         * @param value a int value of this flag.
         */
        private Flag(final int value) {
            value_ = value;
            // The message key is the decimal value, for example "16" for MIRROR_ROTATE.
            messageResource_ = new Message(getClass(), String.valueOf(value_));
        }

        /**
         * accessor of field.
         * 
         * @return value of this flag.
         */
        public int getValue() {
            return value_;
        }

        /**
         * get a flag display name.
         * 
         * @return display name.
         */
        public String getDisplayName() {
            return messageResource_.get();
        }

        @Override
        public String toString() {
            return getDisplayName();
        }
    }

    private static final Log log_s_ = LogFactory.getLog(ProblemProperties.class);

    /**
     * Digits only, so signs and negatives are rejected. A digit string beyond int range passes
     * here but makes Integer.parseInt throw NumberFormatException, which parsePpQuietly catches.
     */
    private static final Pattern condition_s_ = Pattern.compile("\\d+");

    /**
     * parse a text to ProblemProperties.
     * 
     * @param value a text
     * @return a ProblemProperties
     * @throws TypeParseException an exception
     */
    public static ProblemProperties parsePp(final String value) throws TypeParseException {
        ArgumentChecker.throwIfNull(value);
        final Matcher matcher = condition_s_.matcher(value);
        if (!matcher.matches()) {
            throw new TypeParseException("Bad argument value = " + value);
        }
        return new ProblemProperties(Integer.parseInt(matcher.group()));
    }

    /**
     * parse a text to a ProblemProperties, if value is not valid, return new ProblemProperties(0).
     * 
     * @param value a text
     * @return a ProblemProperties
     */
    public static ProblemProperties parsePpQuietly(final String value) {
        ArgumentChecker.throwIfNull(value);
        try {
            return parsePp(value);
        } catch (final TypeParseException | NumberFormatException e) {
            log_s_.log(LogLevel.DEBUG, e, "Unknown value for ProblemProperties: {0}", value);
            // 0 means no flags set.
            return new ProblemProperties(0);
        }
    }

    private final EnumSet<Flag> enumSet_;

    /**
     * constructor.
     * 
     * @param value a int value
     */
    public ProblemProperties(final int value) {
        super(value);
        enumSet_ = EnumSet.noneOf(Flag.class);
        // Bits matching no flag stay in the int value but are never reported by contains. 0x85
        // gives SHOW_HINT and RETRYABLE, and 0x80 is ignored.
        for (final Flag flag : EnumSet.allOf(Flag.class)) {
            if ((flag.value_ & value) != 0) {
                enumSet_.add(flag);
            }
        }
    }

    /**
     * constructor.
     * 
     * @param flags a set of flags
     */
    public ProblemProperties(final Flag... flags) {
        super(Flag.toIntValue(flags));
        // Starting from an empty set lets this be called with no flags.
        enumSet_ = EnumSet.noneOf(Flag.class);
        enumSet_.addAll(Arrays.asList(flags));
    }

    /*
     * (non-Javadoc)
     * @see org.cynovik.sgf.type.SgfType#acceptable(org.cynovik.sgf.SgfId)
     */
    @Override
    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return SgfId.PROBLEM_PROPERTIES.equals(sgfId);
    }

    /**
     * check a flag is contained or not.
     * 
     * @param flag a NimoTsume flag
     * @return a flag is contained or not
     */
    public boolean contains(final Flag flag) {
        ArgumentChecker.throwIfNull(flag);
        return enumSet_.contains(flag);
    }
}
