/*
 * Joins the points of a set into one bracketed, comma-separated line in the set's iteration order,
 * each point written as its SGF string.
 */
package org.cynovik.sgf.util;

import java.util.Set;

import org.cynovik.lang.ArgumentChecker;
import org.cynovik.sgf.type.SgfPoint;

/**
 * SGFの値を読める文字列にします。
 */
public final class BasicFormatter {

	/**
	 * @return "[aa, bb]" のような点の並び
	 */
	public static String format(Set<SgfPoint> points) {
		ArgumentChecker.throwIfNull(points);
		final StringBuilder builder = new StringBuilder("[");
		for (SgfPoint point : points) {
			// Any length past the opening bracket means a point has already been written.
			if (1 < builder.length())
				builder.append(", ");
			builder.append(point.getString());
		}
		return builder.append(']').toString();
	}

	private BasicFormatter() {
	}
}
