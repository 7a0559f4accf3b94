package org.cynovik.jface.linecodec;

import org.eclipse.swt.graphics.FontData;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.linecodec.LineCodec;

/**
 * {@link FontData} 型と {@link String} 型で双方向変換を行うクラスです。
 *
 * @see org.eclipse.swt.graphics.FontData#FontData(String)
 * @see org.eclipse.swt.graphics.FontData#toString()
 */
public class FontDataCodec implements LineCodec {

	/**
	 * Only FontData instances are encodable; null never is.
	 */
	public boolean isEncodable(final Object obj) {
		if (obj instanceof FontData) {
			return true;
		} else {
			return false;
		}
	}

	public String encode(final Object obj) {
		ArgumentChecker.throwIfNull(obj);

		if (!isEncodable(obj)) {
			throw new IllegalArgumentException();
		}

		// The cast selects the FontData overload. Without it, this call would recurse into this
		// same method.
		return encode((FontData) obj);
	}

	/**
	 * <p>
	 * fontData を {@link String} 型にエンコードし返します。
	 * </p>
	 * <p>
	 * エンコードの規則は {@link org.eclipse.swt.graphics.FontData#toString()} に提供してもらっています。
	 * </p>
	 *
	 * @param fontData エンコードする {@link FontData} 型の値
	 * @return fontData をエンコードした {@link String} 型の値
	 */
	public String encode(final FontData fontData) {
		return fontData.toString();
	}

	/**
	 * <p>
	 * fontData を {@link FontData} 型にデコードし返します。
	 * デコードの規則は {@link FontData#FontData(String)} に提供してもらっています。
	 * </p>
	 *
	 * @param fontData デコードする {@link String} 型の値
	 * @return fontData をデコードした {@link FontData} 型の値
	 */
	public Object decode(final String fontData) {
		// The string is parsed by FontData's own constructor, which reads the form its toString
		// produces.
		return new FontData(fontData);
	}
}
