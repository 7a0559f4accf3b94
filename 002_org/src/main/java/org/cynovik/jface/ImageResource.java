package org.cynovik.jface;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.cynovik.lang.ArgumentChecker;
import org.cynovik.lang.Classes;
import org.cynovik.lang.Log;
import org.cynovik.lang.LogFactory;
import org.cynovik.lang.LogLevel;

/**
 * SWT Image Resource.
 * Image data is managed by ImageRegistry of JFace.
 * <p>
 *
 */
public class ImageResource
{
    /**
     * Images are owned by the shared JFace registry, and holders must not dispose them.
     */
    private static final ImageRegistry imageRegistry_s_ = JFaceResources.getImageRegistry();
    private static final Log           log_s_ = LogFactory.getLog(ImageResource.class);

    private final Class<?>      resourceClass_;
    private final String        key_;


    /**
     * <strong>Note:</strong> Images loaded with this class are shared. This
     * implies that you should never call {@link Image#dispose()} on
     * an image obtained from the image registry.
     * 登録する。登録済みなら上書きする。
     *
     * @param   resourceClass       resource class provides image resource
     * @param   name                key name of an image
     * @param   imageFileName       file name of image
     */
    public static void put( final Class<?> resourceClass,
                              final String name,
                              final String imageFileName )
    {
        ArgumentChecker.throwIfNull( resourceClass, name, imageFileName );

        // The static put keys by class and name, while the constructor keys by class and file
        // name. A name equal to a file name refers to the same entry.
        final String tmpID = Classes.uniqueKey( resourceClass, name );
        // Replacing works only while no Image exists for the key yet, because ImageRegistry.put
        // rejects a key whose image has been created.
        imageRegistry_s_.put( tmpID, ImageDescriptor.createFromFile(resourceClass, imageFileName) );
    }

    /**
     * update
     * @param   resourceClass       resource class provides image resource
     * @param   name                key name of an image
     * @param   imgdata             image data (must not be null)
     */
    public static void put( final Class<?> resourceClass,
                            final String name,
                            final ImageData imgdata )
    {
        ArgumentChecker.throwIfNull( resourceClass, name, imgdata );

        final String tmpID = Classes.uniqueKey( resourceClass, name );
        // Used for icons taken from program data that have no file.
        imageRegistry_s_.put( tmpID, ImageDescriptor.createFromImageData(imgdata) );
    }


    /**
     * 取得はこっちのほうがいいかも。
     * @param   resourceClass
     * @param   name
     * @return  image.
     */
    public static Image get( final Class<?> resourceClass, final String name )
    {
        ArgumentChecker.throwIfNull( resourceClass, name );
        return imageRegistry_s_.get( Classes.uniqueKey(resourceClass, name) );
    }


    /**
     * Create ImageResource with image file name in "resourceClass" package.
     *
     * @param   resourceClass   base class (base package) to load
     * @param   imageFileName   image file name
     */
    public ImageResource( final Class<?> resourceClass, final String imageFileName )
    {
        super();

        ArgumentChecker.throwIfNull( resourceClass, imageFileName );

        this.resourceClass_ = resourceClass;
        // Two resources for the same file and class share one registry entry.
        this.key_           = Classes.uniqueKey( this.resourceClass_, imageFileName );

        if( imageRegistry_s_.getDescriptor( this.key_ ) == null ){
            imageRegistry_s_.put( this.key_,
                    ImageDescriptor.createFromFile(this.resourceClass_, imageFileName) );
        }
    }


    /**
     * Get image.
     * Its default image is Eclipse "missing image"
     * @return  Image instance.
     */
    public Image get()
    {
        // The registry creates the Image on first get.
        final Image image = imageRegistry_s_.get( this.key_ );
        if( image == null ){
            log_s_.log(LogLevel.WARN, "Image is not found: key_= {0}", this.key_ );
            // The fallback is one shared Image held by the registry.
            return getMissingImage();
        }else if( image.isDisposed() ){
            log_s_.log(LogLevel.WARN, "Image is disposed: key_= {0}", this.key_ );
            // Same fallback as above, and it is likewise held by the registry.
            return getMissingImage();
        }

        return image;
    }

    private static Image getMissingImage()
    {
        final String key = Classes.uniqueKey( ImageResource.class, "missing" );
        if( imageRegistry_s_.getDescriptor( key ) == null ){
            imageRegistry_s_.put( key, ImageDescriptor.getMissingImageDescriptor() );
        }
        return imageRegistry_s_.get( key );
    }


    /**
     * Get image data
     * @return  image data.
     */
    public ImageData getImageData()
    {
        // Reads through the descriptor, so no Image has to be created. CursorResource builds
        // cursors from this data.
        final ImageDescriptor desc = imageRegistry_s_.getDescriptor( this.key_ );
        if( desc == null ){
            log_s_.log(LogLevel.WARN, "Image is not found: key_={0}", this.key_ );
            return ImageDescriptor.getMissingImageDescriptor().getImageData();

        } else {
            final ImageData data = desc.getImageData();
            if( data == null ){
                log_s_.log(LogLevel.WARN, "Image has no data: key_={0}", this.key_ );
                return ImageDescriptor.getMissingImageDescriptor().getImageData();
            }
            return data;
        }
    }

    /**
     * @return  key of the image.
     */
    protected String getKey(){ return this.key_; }


    protected Class<?> getResourceClass(){ return this.resourceClass_; }
}
