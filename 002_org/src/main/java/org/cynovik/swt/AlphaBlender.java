/*
 * Static helpers for the alpha values of SWT ImageData, each kept in the range 0 to 255.
 */
package org.cynovik.swt;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

/**
 * イメージの透過度(アルファ値)の計算です。アルファ値は0(透明)から255(不透明)です。
 */
public final class AlphaBlender {

	private AlphaBlender() {
	}

	/**
	 * 各画素の透過度に<code>alpha / 255</code>を掛けた複製を返します。
	 * 透過色やマスクで透明な画素は透明のままです。
	 */
	public static ImageData createTransparent(final ImageData src, final int alpha) {
		final ImageData mask = (src.getTransparencyType() == SWT.TRANSPARENCY_MASK
				|| src.getTransparencyType() == SWT.TRANSPARENCY_PIXEL) ? src.getTransparencyMask() : null;
		final byte[] alphas = new byte[src.width * src.height];
		for (int y = 0; y < src.height; y++) {
			for (int x = 0; x < src.width; x++) {
				// Per-pixel alphaData is used if present, else the global alpha unless it is -1,
				// else fully opaque 255.
				int a = (src.alphaData != null) ? src.getAlpha(x, y) : (src.alpha != -1) ? src.alpha : 255;
				if (mask != null && mask.getPixel(x, y) == 0) {
					a = 0;
				}
				// Scales by the requested alpha with integer division; e.g. a = 200 and alpha =
				// 128 give 25600 / 255 = 100.
				alphas[y * src.width + x] = (byte) (a * alpha / 255);
			}
		}
		final ImageData result = (ImageData) src.clone();
		// The mask, the transparent pixel and the global alpha are cleared because their effect is
		// already folded into the new alphaData.
		result.maskData = null;
		result.transparentPixel = -1;
		result.alpha = -1;
		result.alphaData = alphas;
		return result;
	}

	/**
	 * 各画素の明るさ(RGBの平均)をアルファ値とした配列を返します。黒は透明、白は不透明です。
	 * 
	 * @return 行ごとに並べた<code>width * height</code>個のアルファ値
	 */
	public static byte[] createAlphaByPixels(final ImageData src) {
		final byte[] alphas = new byte[src.width * src.height];
		for (int y = 0; y < src.height; y++) {
			for (int x = 0; x < src.width; x++) {
				final RGB rgb = src.palette.getRGB(src.getPixel(x, y));
				// Uses the average of the palette RGB; e.g. (255, 0, 0) gives 85.
				alphas[y * src.width + x] = (byte) ((rgb.red + rgb.green + rgb.blue) / 3);
			}
		}
		return alphas;
	}

	/**
	 * 二枚の層を重ねたときのアルファ値を返します。どちらの層よりも不透明になります。
	 */
	public static byte opaquer(final byte alpha1, final byte alpha2) {
		// Masking with 0xFF reads the signed bytes as 0 to 255.
		final int a1 = alpha1 & 0xFF;
		final int a2 = alpha2 & 0xFF;
		// Combines the two alphas as a1 + a2 - a1 * a2 / 255; e.g. 128 and 128 give 256 - 64 =
		// 192.
		return (byte) (a1 + a2 - a1 * a2 / 255);
	}
}
