package org.cynovik.jface;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.cynovik.lang.ArgumentChecker;

/**
 * SWT Font Resource.
 * Font data is managed by FontRegistry.
 * <p>
 * 新規にフォントキーを作るときは、
 * 無駄なIDを作らないようにNullPointerExceptionを投げるようにする。
 *
 */
public class FontResource
{
    /**
     * Fonts come from the shared JFace registry, which owns them. Callers do not dispose them.
     */
    private static final FontRegistry fontRegistry_s_ = JFaceResources.getFontRegistry();
    private static final char DELIMITER = '_';
    /**
     * Only its name is used, by the constructor that takes height and style.
     */
    private static final FontData DEFAULT = new FontData();

    private final String fontName_;
    private final int defaultHeight_;
    private final int defaultStyle_;
    private final String defaultKey_;

    /**
     * デフォルトの{@link FontData}を使用して、
     * 高さ、スタイルを指定して{@link FontResource}を建てる。
     * （JFaceで提供されている物をそのまま使いたい場合）
     * @param   height      default height in point.
     * @param   style       default style.
     *                      0 is regular. OR of {@link SWT#BOLD} and {@link SWT#ITALIC}.
     */
    public FontResource( final int height, final int style )
    {
        this( DEFAULT.getName(), height, style );
    }


    /**
     * Create FontResource with default size and default style.
     *
     * @param   fontName    font name (must not be null)
     * @see FontData
     * @see Font
     * @param   heightDefault   default height in point.
     * @param   styleDefault    default style.
     *                          0 is regular. OR of {@link SWT#BOLD} and {@link SWT#ITALIC}.
     */
    public FontResource( final String fontName,
                           final int heightDefault,
                           final int styleDefault )
    {
        super();

        ArgumentChecker.throwIfNull( fontName );

        this.fontName_      = fontName;
        this.defaultHeight_ = heightDefault;
        this.defaultStyle_  = styleDefault;

        final FontData fontdata = new FontData(
                this.fontName_, this.defaultHeight_, this.defaultStyle_ );
        this.defaultKey_ =  makeKey(
                this.fontName_, this.defaultHeight_, this.defaultStyle_ );
        // The first registration of a key wins. Later instances with the same name, height and
        // style reuse that entry.
        if( !fontRegistry_s_.hasValueFor( this.defaultKey_ ) ){
            fontRegistry_s_.put( this.defaultKey_, new FontData[]{ fontdata } );
        }
    }

    /**
     * 高さ、フォントをFontDataから指定する。
     *
     * @param   fontdata    font data (must not be null)
     */
    public FontResource( final FontData fontdata )
    {
        super();

        ArgumentChecker.throwIfNull( fontdata );

        this.fontName_      = fontdata.getName();
        this.defaultHeight_ = fontdata.getHeight();
        this.defaultStyle_  = fontdata.getStyle();

        this.defaultKey_ =  makeKey(
                this.fontName_, this.defaultHeight_, this.defaultStyle_ );
        if( !fontRegistry_s_.hasValueFor( this.defaultKey_ ) ){
            // The given FontData is registered as is for the default key. get(int) builds other
            // heights from name, height and style only.
            fontRegistry_s_.put( this.defaultKey_, new FontData[]{ fontdata } );
        }
    }


    /**
     * Example: name "Sans", height 12, style SWT.BOLD|SWT.ITALIC gives "<class name>_Sans_12_BI",
     * and style 0 ends in "N". Only BOLD and ITALIC are encoded, and a subclass gets its own
     * prefix.
     */
    private String makeKey( final String name, final int height, final int style )
    {
        final StringBuilder strBufID = new StringBuilder( name.length() + 40 );
        strBufID.append( this.getClass().getName() ).append( DELIMITER );
        strBufID.append( name ).append( DELIMITER );
        strBufID.append( height ).append( DELIMITER );

        if( style == 0 ) {
            strBufID.append( 'N' );
        } else {
            if( 0 != (style & SWT.BOLD) ) strBufID.append( 'B' );
            if( 0 != (style & SWT.ITALIC) ) strBufID.append( 'I' );
        }

        return strBufID.toString();
    }


    /**
     * Get default Font (specified by FontName, Height, Style).
     * @return Font.
     */
    public Font get(){
        return fontRegistry_s_.get( this.defaultKey_ );
    }


    /**
     * Get Font (specified by FontName, a passed Height, Style).
     * @return Font.
     */
    public Font get( final int height )
    {
        // Non-positive heights fall back to the default font.
        if( height == this.defaultHeight_ ) return get();
        if( height <= 0 ) return get();

        final String key = makeKey( this.fontName_, height, this.defaultStyle_ );
        // Each new height adds a registry entry that stays for the registry's lifetime.
        if( !fontRegistry_s_.hasValueFor(key) ){
            fontRegistry_s_.put( key,
                    new FontData[]{ new FontData(
                            this.fontName_, height, this.defaultStyle_ ) } );
        }

        return fontRegistry_s_.get( key );
    }

    /**
     * 円内に内接する最大のフォントの大きさを探す。
     * 最小の大きさは1だ。
     * @param   gc      graphics context
     * @param   str     target string
     * @param   radius  radius to inscribe
     * @return  font.
     */
    public Font getInCircle( final GC gc, final String str, final int radius )
    {
        ArgumentChecker.throwIfNull( gc, str );

        gc.setFont( get() );
        // The base height is read back from the font actually set, which can differ from the
        // requested height.
        final int basesize = gc.getFont().getFontData()[0].getHeight();
        final Point strSize = gc.textExtent( str );

        // Scales the height so the text's diagonal matches the radius. Example: base 10, radius
        // 20, extent 30x40 gives diagonal 50 and size 4.
        int size = (int)( (double)basesize*radius / Math.sqrt( strSize.x*strSize.x + strSize.y*strSize.y ) );
        // Never below 1, since get(int) would map 0 to the default font.
        if( size <= 0 ) size = 1;

        return get( size );
    }

    /**
     * 矩形内の最大数字のフォントをとりあえずとる。
     * 小さすぎるときは1にする。
     * 配置の微調整は外側でやってくれ。
     * @param   gc
     * @param   str
     * @param   sizeRect    たての横を矩形で見たときの大きさ。
     * @return  font
     */
    public Font getInRect( final GC gc, final String str, final Point sizeRect )
    {
        ArgumentChecker.throwIfNull( gc, str );

        gc.setFont( get() );
        final int basesize = gc.getFont().getFontData()[0].getHeight();
        final Point textSize = gc.textExtent( str );

        // Scales by the tighter of the two ratios. Example: base 10, rect 100x30, text 50x20 gives
        // min(2.0, 1.5) = 1.5 and size 15.
        int size = (int)(basesize * Math.min( (double)sizeRect.x / textSize.x, (double)sizeRect.y / textSize.y ));
        if( size <= 0 ) size = 1;

        return get( size );
    }
}
