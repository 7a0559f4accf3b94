package org.cynovik.jface;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class CursorResource extends ImageResource {
        private static final Log log_s_= LogFactory.getLog(CursorResource.class);

	/** このクラスで使用したCursorのキャッシュ */
	private static final Map<String, Cursor> cursorMap_s_= new TreeMap<String, Cursor>();

	/**
	 * Once the display is disposed, every cached cursor is disposed and the map is cleared. The next
	 * setup then registers this again.
	 */
	private static final Runnable disposeExec_s_= new Runnable() {
		public void run() {
			for(Iterator ip = cursorMap_s_.values().iterator();ip.hasNext();) {
				Cursor cursor = (Cursor) ip.next();

                                cursor.dispose();
			}

                        cursorMap_s_.clear();
		}
	};

	private Cursor cursor_= null;

	private final Point hotspot_;
	
	/**
	 * アプリケーションで唯一のCursorを得る。
	 * 
	 * @param clazz
	 * @param filename
	 * @param hotspot
	 */
	public CursorResource(Class clazz, String filename, Point hotspot) {
            super(clazz, filename);
            hotspot_= hotspot;
        }

	/**
	 * 必要ならばCursorを構成する。
	 * ひとたび構成したCursorはDisplayの破棄時に破棄される。
	 * 
	 * @return 構成されたCursor
	 */
	public Cursor getCursor() {
		// The cursor is built lazily and rebuilt if it was disposed behind this object's back.
		if (cursor_ == null)
			setup();
		else
		if (cursor_.isDisposed()) {
                    log_s_.warn("Cursor (" + key_ + "has been disposed (SWT bug?)");

                    setup();
		}
		
		return cursor_;
	}
        
	private void setup() {
                ImageData imageData = getImageData();

                if (imageData == null) {
                    log_s_.warn("Can't find image [" + key_ + "] use MissingImage.");

                    imageData = ImageDescriptor.getMissingImageDescriptor().getImageData();
                }

                // Must run on the UI thread, because Display.getCurrent() is null elsewhere.
                // hotspot is first dereferenced here, so a null hotspot fails on the first
                // getCursor() rather than in the constructor.
                cursor_ = new Cursor(Display.getCurrent(), imageData, hotspot_.x, hotspot_.y);
        
		// An empty map means this is the first cursor since start or since the last display
		// disposal, so the hook is registered once per cycle. It needs no active shell.
		if (cursorMap_s_.isEmpty()) {
			Display.getCurrent().disposeExec(disposeExec_s_);
		}

		cursorMap_s_.put(key_, cursor_);
	}
}
