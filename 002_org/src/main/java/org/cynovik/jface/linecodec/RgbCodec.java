package org.cynovik.jface.linecodec;

import org.eclipse.jface.resource.DataFormatException;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.graphics.RGB;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;
import org.cynovik.linecodec.LineCodec;

/**
 * {@link RGB} 型と {@link String} 型で双方向変換を行うクラスです。
 *
 * @see StringConverter#asRGB(String)
 * @see StringConverter#asString(RGB)
 */
public final class RgbCodec implements LineCodec {

	private static final Log log_s_ = LogFactory.getLog(RgbCodec.class);

	public boolean isEncodable(final Object obj) {
		// null is never encodable.
		return obj instanceof RGB;
	}

	public String encode(final Object obj) {
		ArgumentChecker.throwIfNull(obj);

		if (!isEncodable(obj)) {
			throw new IllegalArgumentException();
		}

		// Produces the comma form that asRGB reads back, e.g. RGB(255, 0, 0) becomes "255,0,0".
		return StringConverter.asString((RGB) obj);
	}

	/**
	 * rgbStr をデコードし {@link RGB} 型の値を戻します。
	 * デコードの規則は {@link StringConverter#asRGB(String)} に提供してもらってます。
	 *
	 * @param rgbStr デコードする {@link String} 型の値
	 * @return rgbStr をデコードした {@link RGB} 型の値、不正な値の場合は null
	 */
	public Object decode(final String rgbStr) {
		try {
			return StringConverter.asRGB(rgbStr);
		} catch (final DataFormatException e) {
			// 不正な値は警告を出して無視する
			log_s_.log(LogLevel.WARN, "[IGNORE] Invalid value: {0}", rgbStr);
			// Malformed input yields null rather than an exception, so callers must check for
			// null.
			return null;
		}
	}
}
