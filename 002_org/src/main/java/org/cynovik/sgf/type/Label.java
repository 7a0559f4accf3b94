package org.cynovik.sgf.type;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.sgf.SgfId;

/**
 * label type.
 * 
 * <pre>
 * &quot;point:label&quot;
 * each field's format is described in the following:
 * point  := ucletter ucletter
 * label  := rest of string
 * rest   := normal set(ucletter | lcletter | dpos | ppos | space)
 * regexp := [a-zA-Z]{2}\s*:.*
 * </pre>
 */
public class Label implements TypedString<Label> {

    private static final Log log_s_ = LogFactory.getLog(Label.class);

    /**
     * Two letters, optional whitespace before the colon, then any text, possibly empty. '.' does
     * not match line terminators, so a label spanning lines fails to match. "cd :A" gives "cd" and
     * "A".
     */
    private static final Pattern condition_s_ = Pattern
            .compile("([a-zA-Z]{2})\\s*:(.*)");

    private static final int POSITION_POS = 1;
    private static final int LABEL_POS = 2;

    /**
     * split a string value to get string array.
     * 
     * @param value a string value
     * @return a string array
     * @throws TypeParseException an exception
     */
    public static String[] parseString(final String value)
            throws TypeParseException {
        ArgumentChecker.throwIfNull(value);
        final Matcher matcher = condition_s_.matcher(value);
        if (!matcher.matches()) {
            throw new TypeParseException("Bad argument value='" + value + '\'');
        }
        return new String[] { matcher.group(POSITION_POS),
                matcher.group(LABEL_POS) };
    }

    /**
     * check a string value.
     * 
     * @param size a sgfSize
     * @param value a string value
     * @return same as a value
     * @throws TypeParseException an exception
     */
    public static Label parse(final SgfSize size, final String value)
            throws TypeParseException {
        ArgumentChecker.throwIfNull(size, value);
        final String[] strings = parseString(value);
        // Whitespace before the colon is dropped. getString writes none, so "cd :A" comes back as
        // "cd:A".
        return new Label(
                         SgfPoint.parseMove(size, strings[0]),
                         SimpleText.parse(strings[1]));
    }

    /**
     * check a string value, but if value is wrong, it returns null.
     * 
     * @param size a sgfSize
     * @param value a string value
     * @return same as a value
     */
    public static Label parseQuietly(final SgfSize size, final String value) {
        // An IllegalArgumentException raised anywhere in parse is also turned into null, like a
        // TypeParseException.
        try {
            return parse(size, value);
        } catch (final TypeParseException tpe) {
            log_s_.log(LogLevel.DEBUG, tpe, "Bad value for parse: {0}", value);
            return null;
        } catch (final IllegalArgumentException iae) {
            log_s_.log(LogLevel.DEBUG, iae, "Bad value for parse: {0}", value);
            return null;
        }
    }
    
    private final SgfPoint point_;
    private final SimpleText label_;

    /**
     * constructor.
     * 
     * @param point position
     * @param label SimpleText label
     */
    public Label(final SgfPoint point, final SimpleText label) {
        ArgumentChecker.throwIfNull(point, label);
        point_ = point;
        label_ = label;
    }

    /*
     * (non-Javadoc)
     * @see org.cynovik.sgf.type.SgfType#acceptable(org.cynovik.sgf.SgfId)
     */
    public boolean acceptable(final SgfId sgfId) {
        ArgumentChecker.throwIfNull(sgfId);
        return SgfId.LABEL.equals(sgfId);
    }

    /*
     * (non-Javadoc)
     * @see org.cynovik.sgf.type.SgfString#getString()
     */
    public String getString() {
        final StringBuilder builder = new StringBuilder();
        builder.append(point_.getString()).append(':').append(label_.getString());
        return builder.toString();
    }

    /**
     * field accessor.
     * 
     * @return a point value
     */
    public SgfPoint getPoint() {
        return point_;
    }

    /**
     * field accessor.
     * 
     * @return a label value
     */
    public SimpleText getLabel() {
        return label_;
    }

    /**
     * check a string value.
     * 
     * @param value a string value
     * @return true. if value is correct.
     */
    public boolean isValid(final String value) {
        // Does not depend on this label's fields. Null gives false.
        return (value != null ? condition_s_.matcher(value).matches() : false);
    }

    /**
     * compare to another Label.
     * 
     * @param rhs a right hand side object.
     * @return compatible to Comparator.compare.
     */
    public int compareTo(final Label rhs) {
        // Ordering, equality and hashCode all use the point only. Two labels on one point with
        // different text count as equal, so a set keeps only one label per point.
        return point_.compareTo(rhs.point_);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(final Object obj) {
        // instanceof is already false for null.
        if (obj == null || !(obj instanceof Label)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        final Label rhs = (Label)obj;
        return point_.equals(rhs.point_);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return point_.hashCode();
    }
}
