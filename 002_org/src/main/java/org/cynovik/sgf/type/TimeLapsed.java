package org.cynovik.sgf.type;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.SgfId;

/**
 * time lapsed type.
 * <pre> time_lapsed = [digit]*1-','[digit]*1- </pre>
 */
public class TimeLapsed implements TypedString<TimeLapsed> {

    private static final Log log_s_ = LogFactory.getLog(TimeLapsed.class);

    /**
     * Two decimal integers joined by a comma, with whitespace allowed only around the comma. "30,
     * 5" parses and getString writes "30,5". Leading or trailing whitespace fails.
     */
    private static final Pattern condition_s_ = Pattern.compile("(\\d+)\\s*,\\s*(\\d+)");

    private static final int TIME_LAPSED_POS = 1;
    private static final int TIME_DELAY_POS = 2;

    /**
     * check a string value.
     * 
     * @param value a string value
     * @return same as a value
     * @throws TypeParseException an exception
     */
    public static TimeLapsed parse(final String value) throws TypeParseException {
        ArgumentChecker.throwIfNull(value);
        final Matcher matcher = condition_s_.matcher(value);
        if (!matcher.matches()) {
            throw new TypeParseException("Bad argument value = " + value);
        }
        // A number beyond int range is reported as a TypeParseException.
        try {
            return new TimeLapsed(Integer.parseInt(matcher.group(TIME_LAPSED_POS)), //
                    Integer.parseInt(matcher.group(TIME_DELAY_POS)));
        } catch (final NumberFormatException e) {
            throw new TypeParseException("Bad argument value = " + value);
        }
    }

    /**
     * check a string value, but if value is wrong, it returns null.
     * 
     * @param value a string value
     * @return same as a value
     */
    public static TimeLapsed parseQuietly(final String value) {
        try {
            return parse(value);
        } catch (final TypeParseException e) {
            log_s_.log(LogLevel.DEBUG, e, "Parse failure: {0}", value);
            return null;
        }
    }

    private final int timeLapsed_;
    private final int timeDelay_;

    /**
     * constructor.
     * 
     * @param timeLapsed time lapsed
     * @param timeDelay time delay
     */
    public TimeLapsed(final int timeLapsed, final int timeDelay) {
        timeLapsed_ = timeLapsed;
        timeDelay_ = timeDelay;
    }

    /**
     * field accessor.
     * 
     * @return a time lapsed
     */
    public int getTimeLapsed() {
        return timeLapsed_;
    }

    /**
     * field accessor.
     * 
     * @return a time delay
     */
    public int getTimeDelay() {
        return timeDelay_;
    }

    /*
     * (non-Javadoc)
     * @see org.cynovik.sgf.type.SgfType#acceptable(org.cynovik.sgf.SgfId)
     */
    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return sgfId.equals(SgfId.TIME_LAPSED);
    }

    /*
     * (non-Javadoc)
     * @see org.cynovik.sgf.type.SgfString#getString()
     */
    public String getString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(timeLapsed_).append(',').append(timeDelay_);
        return builder.toString();
    }

    /**
     * compare to another time lapse object.
     * 
     * @param rhs a time lapse object
     * @return compatible to Comparator.compare.
     */
    public int compareTo(final TimeLapsed rhs) {
        // Compares by subtraction. The sign is correct while both values are non-negative, as
        // parse produces, but the public constructor takes any int.
        int result = timeLapsed_ - rhs.timeLapsed_;
        if (result != 0) {
            return result;
        }
        result = timeDelay_ - rhs.timeDelay_;
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        if (obj == this) {
            return true;
        }
        // Compares exact classes, so an instance of a subclass is never equal to this.
        if (obj == null || !obj.getClass().equals(getClass())) {
            return false;
        }
        final TimeLapsed rhs = (TimeLapsed)obj;
        return timeLapsed_ == rhs.timeLapsed_ && timeDelay_ == rhs.timeDelay_;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Equal objects give equal hashes. (30,5) gives 30 * 3607 + 5 = 108215.
        return timeLapsed_ * 3607 + timeDelay_;
    }
}
