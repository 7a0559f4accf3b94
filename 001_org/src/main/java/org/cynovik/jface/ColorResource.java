package org.cynovik.jface;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.cynovik.lang.Classes;
import org.cynovik.lang.ArgumentChecker;

public class ColorResource {
	public ColorResource(final Class clazz, final String colorName, RGB color) {
		ArgumentChecker.throwIfNull(clazz, colorName, color);

		// Putting a key that already exists replaces its RGB for every holder of that key.
		key_ = Classes.uniqueKey(clazz, colorName);
		colorRegistry_s_.put(key_, color);
	}

	public ColorResource(final int r, final int g, final int b) {
		this(new RGB(r, g, b));
	}

	/**
	 * @param systemColorId ID of SWT.COLOR_*.
	 */
	public ColorResource(final int systemColorId) {
		// Only the RGB at construction time is kept.
		this(Display.getDefault().getSystemColor(systemColorId).getRGB());
	}

	public ColorResource(final RGB color) {
		ArgumentChecker.throwIfNull(color);

		// Generates a unique key from a shared counter
		synchronized (ColorResource.class) {
			key_ = String.valueOf(counter_s_);
			counter_s_++;
		}
		colorRegistry_s_.put(key_, color);
	}

	public Color get() {
		// The shared JFace registry creates and disposes the Color; callers must not dispose it.
		return colorRegistry_s_.get(key_);
	}

	/**
	 * Returns the registry color of {@code rgb}, registering it on first use under a key made of
	 * its components. Callers must not dispose it.
	 */
	public static Color get(final RGB rgb) {
		ArgumentChecker.throwIfNull(rgb);

		final String key = Classes.uniqueKey(ColorResource.class, rgb.toString());
		if (!colorRegistry_s_.hasValueFor(key)) {
			colorRegistry_s_.put(key, rgb);
		}
		return colorRegistry_s_.get(key);
	}

	protected final String key_;

	private static ColorRegistry colorRegistry_s_ = JFaceResources.getColorRegistry();
	private static int counter_s_ = 0;
}
