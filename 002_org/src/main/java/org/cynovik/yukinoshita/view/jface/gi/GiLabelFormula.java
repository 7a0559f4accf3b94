/*
 * Fixed text that ignores node changes and names no SGF id; only setLabel changes it, by
 * converting it with GiItem.convert.
 */
package org.cynovik.yukinoshita.view.jface.gi;

import java.util.Properties;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.Node;
import org.cynovik.sgf.SgfId;

public class GiLabelFormula implements GiFormula {

	private String text_;
	
	public GiLabelFormula(final String text) {
		ArgumentChecker.throwIfNull(text);
		text_ = text;
	}
	
	public CharSequence getText() {
		return text_;
	}
	
	public void currentChanged(@SuppressWarnings("unused")
	final Node currentNode) {
		//do nothing
	}
	

	public SgfId getSgfId() {
		return null;
	}

	public void setLabel(final Properties properties) {
		ArgumentChecker.throwIfNull(properties);
		// Each call converts the current, possibly already converted, text.
		text_ = GiItem.convert(text_, properties);
	}

}//GiLabelFormula
