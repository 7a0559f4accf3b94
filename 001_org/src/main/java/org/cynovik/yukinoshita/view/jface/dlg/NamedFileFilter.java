/*
 * Wildcard file filter that also carries a file type name, and shows both as one display string
 * such as the type name followed by its patterns in parentheses. The patterns are kept in a
 * private array, and getWildcards hands out a copy of it.
 */
package org.cynovik.yukinoshita.view.jface.dlg;

import java.util.List;

import org.apache.commons.io.filefilter.WildcardFilter;
import org.cynovik.lang.NameDisplayable;
import org.cynovik.lang.ArgumentChecker;

/**
 * 名前つきファイルフィルタです。
 *
 */
public class NamedFileFilter extends WildcardFilter implements NameDisplayable {
    public NamedFileFilter(String wildcard, String fileTypeName) {
        super(wildcard);
        ArgumentChecker.throwIfNull(wildcard, fileTypeName);
        wildcards_ = new String[1];
        wildcards_[0] = wildcard;
        fileTypeName_ = fileTypeName;
    }

    public NamedFileFilter(String[] wildcards, String fileTypeName) {
        super(wildcards);
        ArgumentChecker.throwIfNull(wildcards, fileTypeName);
        wildcards_ = new String[wildcards.length];
        // A copy is kept, so later changes to the caller's array do not alter the stored patterns.
        System.arraycopy(wildcards, 0, wildcards_, 0, wildcards_.length);
        fileTypeName_ = fileTypeName;
    }

    public NamedFileFilter(List<String> wildcards, String fileTypeName) {
        super(wildcards);
        ArgumentChecker.throwIfNull(wildcards, fileTypeName);
        wildcards_ = wildcards.toArray(new String[wildcards.size()]);
        fileTypeName_ = fileTypeName;
    }

    /* (非 Javadoc)
     * @see org.cynovik.lang.NameDisplayable#displayName()
     */
    public String displayName() {
        final StringBuilder builder = new StringBuilder();
        // Example: type name SGF with the patterns *.sgf and *.* builds "SGF (*.sgf, *.*, " and
        // the delete below trims the last comma and space before the closing parenthesis is added.
        builder.append(fileTypeName_).append(" (");
        for (String s : wildcards_) {
            builder.append(s).append(", ");
        }
        // With no patterns this removes the " (" just appended, so the result is the bare type
        // name and no closing parenthesis is added.
        builder.delete(builder.length() - 2, builder.length());
        if (wildcards_.length != 0) {
            builder.append(")");
        }
        return builder.toString();
    }

    public String[] getWildcards() {
        final String[] rv = new String[wildcards_.length];
        System.arraycopy(wildcards_, 0, rv, 0, rv.length);
        return rv;
    }

    private final String[] wildcards_;
    private final String fileTypeName_;
}
