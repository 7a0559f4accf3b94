/*
 * Builds SWT cursors from images registered through ImageResource, creating each one lazily on the
 * first getCursor call and again if it has been disposed. Every created cursor goes into a static
 * map keyed by the image key. When that map changes from empty to non-empty, a hook is registered
 * with the current Display, so disposing the display disposes every cached cursor and empties the
 * map. setup takes its display from Display.getCurrent(), so getCursor is meant to be called on
 * the UI thread.
 */
package org.cynovik.jface;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;

public class CursorResource extends ImageResource
{
    private final static Log        log_s_ = LogFactory.getLog( CursorResource.class );
    /**
     * Shared by all instances and keyed by getKey(), so a later setup for the same key replaces
     * the earlier entry.
     */
    private final static Map<String, Cursor> cursorMap_s_ = new TreeMap<String, Cursor>();

    /**
     * Runs when the display is disposed: it disposes each cached cursor, then clears the map so
     * the next setup registers the hook again.
     */
    private final static Runnable disposeExec_s_ = new Runnable()
            {
                @Override
                public void run()
                {
                    for( Iterator<Cursor> it = cursorMap_s_.values().iterator(); it.hasNext(); )
                    {
                        Cursor cursor = it.next();
                        cursor.dispose();
                    }
                    cursorMap_s_.clear();
                }
            };


    private Cursor cursor_ = null;
    /**
     * Hotspot in image pixels; setup reads its x and y when it builds the Cursor.
     */
    private final Point hotspot_;


    public CursorResource( Class<?> resourceClass, final String name, final Point hotspot )
    {
        super(resourceClass, name);
        hotspot_ = hotspot;
    }


    public Cursor getCursor()
    {
        if( this.cursor_ == null ){
            setup();

        } else if( this.cursor_.isDisposed() ) {
            log_s_.log(LogLevel.WARN, "Cursor {0} has been disposed (SWT bug?)", getKey());
            setup();
        }

        return this.cursor_;
    }


    private void setup()
    {
        ImageData imagedata = getImageData();
        if( imagedata == null ){
            log_s_.log(LogLevel.WARN, "Can''t find image [{0}] use MissingImage.", getKey());
            ImageDescriptor desc = ImageDescriptor.getMissingImageDescriptor();
            imagedata = desc.getImageData();
        }

        final Display display = Display.getCurrent();
        this.cursor_ = new Cursor( display, imagedata, this.hotspot_.x, this.hotspot_.y );

        // The hook is added only when the map is empty. Example: the first cursor registers it, a
        // second cursor skips it, and after a display disposal has cleared the map the next cursor
        // registers it again.
        if( cursorMap_s_.isEmpty() ) display.disposeExec( disposeExec_s_ );
        cursorMap_s_.put( getKey(), this.cursor_ );
    }
}
