/*
 * Converts ProblemProperties to and from a one-line string for LineCodec. encode casts its
 * argument, so it needs an object that isEncodable accepts. decode hands the line to
 * parsePpQuietly.
 */
package org.cynovik.sgf.util;

import org.cynovik.linecodec.LineCodec;
import org.cynovik.sgf.type.ProblemProperties;

/**
 * ProblemProperties を一行の文字列 (PPの値) と相互に変換します。
 */
public class ProblemPropertyCodec implements LineCodec {

	@Override
	public boolean isEncodable(Object object) {
		return object instanceof ProblemProperties;
	}

	@Override
	public String encode(Object object) {
		return ((ProblemProperties)object).getString();
	}

	@Override
	public ProblemProperties decode(String line) {
		return ProblemProperties.parsePpQuietly(line);
	}
}
