package org.cynovik.yukinoshita.view.jface.gi;

import java.util.regex.Pattern;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.SgfId;

/**
 * Replaces a value of one game-info property that matches the regular expression by a display
 * text, e.g. HA "^2$" by "2 stones". The value may be a "%key" of the package messages; GiItem
 * resolves it.
 */
public class GiEnum {

	private SgfId sgfType_;
	private Pattern pattern_;
	private String value_;

	/** For the digester: sgfId, regex and value are set afterwards. */
	public GiEnum() {
		sgfType_ = null;
		pattern_ = null;
		value_ = "";
	}

	public GiEnum(final String sgfId, final String regex, final String value) {
		setSgfId(sgfId);
		setRegex(regex);
		setValue(value);
	}

	public void setSgfId(final String sgfId) {
		ArgumentChecker.throwIfNull(sgfId);
		sgfType_ = SgfId.find(sgfId);
	}

	public SgfId getSgfType() {
		return sgfType_;
	}

	public void setRegex(final String regex) {
		ArgumentChecker.throwIfNull(regex);
		pattern_ = Pattern.compile(regex);
	}

	public void setValue(final String value) {
		ArgumentChecker.throwIfNull(value);
		value_ = value;
	}

	public String getValue() {
		return value_;
	}

	/**
	 * Every match of the expression in value is replaced by the display text ("$1" refers to a
	 * group); a value that does not match is returned unchanged.
	 */
	public String replace(final String value) {
		ArgumentChecker.throwIfNull(value);
		return pattern_.matcher(value).replaceAll(value_);
	}

}//GiEnum
