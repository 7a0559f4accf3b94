package org.cynovik.jface;

import org.eclipse.jface.resource.ColorRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.cynovik.lang.Classes;
import org.cynovik.util.ArgumentChecker;

/**
 * クラスインスタンス毎に唯一であるColorResourceを提供する。
 * 
 */
public class ColorResource {
    /**
     * All instances share the JFace color registry, which creates each Color on first get() and
     * owns it, so callers must not dispose the returned Color.
     */
    private static ColorRegistry colorRegistry_s_= JFaceResources.getColorRegistry();

    private static int counter_s_= 0;

    protected final String key_;

    /**
     * RGBを初期値に持つ色で構成する。
     * 
     * @param clazz
     * @param key
     * @param rgb
     */
    public ColorResource(Class clazz, String key, RGB rgb) {
        ArgumentChecker.throwIfNull(clazz, key, rgb);

        key_= Classes.uniqueKey(clazz, key);
        // put replaces the RGB of an existing key, so two instances built with the same class and
        // key share one entry and the later RGB wins.
        colorRegistry_s_.put(key_, rgb);
    }

    /**
     * RGBを初期値に持つ色で構成する。
     * <div>0x00 <= red <= 0xff</div>
     * <div>0x00 <= green <= 0xff</div>
     * <div>0x00 <= blue <= 0xff</div>
     * 
     * @param red
     * @param green
     * @param blue
     */
    public ColorResource(int red, int green, int blue) {
        this(new RGB(red, green, blue));
    }

   /**
     * 既存の色を取得する。
     * 
     * @see SWT#COLOR_BLACK
     * @see SWT#COLOR_DARK_RED
     * @see SWT#COLOR_DARK_GREEN
     * @see SWT#COLOR_DARK_YELLOW
     * @see SWT#COLOR_DARK_BLUE
     * @see SWT#COLOR_DARK_MAGENTA
     * @see SWT#COLOR_DARK_CYAN
     * @see SWT#COLOR_GRAY
     * @see SWT#COLOR_DARK_GRAY
     * @see SWT#COLOR_RED
     * @see SWT#COLOR_GREEN
     * @see SWT#COLOR_YELLOW
     * @see SWT#COLOR_BLUE
     * @see SWT#COLOR_MAGENTA
     * @see SWT#COLOR_CYAN
     * @see SWT#COLOR_WHITE
     * @param id
     */
    public ColorResource(int id) {
        // id must be one of the SWT color constants. Only its RGB is kept, so the registry creates
        // its own Color instead of reusing the system one.
        this(Display.getDefault().getSystemColor(id).getRGB());
    }

    /**
     * RGBを初期値に持つ色で構成する。
     * 
     * @param rgb
     */
    public ColorResource(RGB rgb) {
        ArgumentChecker.throwIfNull(rgb);

        // The counter is read and incremented under the class lock, so concurrent constructors
        // never get the same key. Keys run "0", "1", "2" in creation order.
        synchronized (ColorResource.class) {
            key_= String.valueOf(counter_s_);
            ++counter_s_;
        }

        colorRegistry_s_.put(key_, rgb);
    }

    /**
     * Return the color resource corresponding to this descriptor
     * 
     * @return the color resource
     */
    public Color get() {
        return colorRegistry_s_.get(key_);
    }
}
