package org.cynovik.yukinoshita.view.jface.gi;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.SgfId;

/**
 * Text shown in place of a game-info property that the node does not hold. The value may be a
 * "%key" of the package messages; GiItem resolves it.
 */
public class GiEmpty {

	private SgfId sgfType_;
	private String value_;

	/** For the digester: sgfId and value are set afterwards. */
	public GiEmpty() {
		sgfType_ = null;
		value_ = "";
	}

	public GiEmpty(final String sgfId, final String value) {
		setSgfId(sgfId);
		setValue(value);
	}

	public void setSgfId(final String sgfId) {
		ArgumentChecker.throwIfNull(sgfId);
		sgfType_ = SgfId.find(sgfId);
	}

	public SgfId getSgfType() {
		return sgfType_;
	}

	public void setValue(final String value) {
		ArgumentChecker.throwIfNull(value);
		value_ = value;
	}

	public String getValue() {
		return value_;
	}

}//GiEmpty
