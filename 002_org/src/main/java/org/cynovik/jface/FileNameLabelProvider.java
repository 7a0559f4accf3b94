/*
 * Picks icons and text for File elements. Filesystem roots get the drive icon, directories the
 * folder icon, and other files the icon registered for their extension. If no icon is registered,
 * the icon of the associated program is cached under that extension; failing that, the generic
 * file icon is used. Roots are labelled with their absolute path.
 */
package org.cynovik.jface;

import java.io.File;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.program.Program;

/**
 * コンパネのようなアプリによって画像が変われば、このリソース処理はPluginに近い。
 * でも、まあ現状はこれでもいいだろう。
 *
 */
public class FileNameLabelProvider extends LabelProvider
{
    /**
     * Registered in ImageResource when the class loads, so get() only looks them up.
     */
    private static final ImageResource      IMG_DRIVE = new ImageResource( FileNameLabelProvider.class, "drive.png" );
    private static final ImageResource      IMG_FOLDER = new ImageResource( FileNameLabelProvider.class, "folder.png" );
    private static final ImageResource      IMG_FILE = new ImageResource( FileNameLabelProvider.class, "file.png" );

    static {
        // Maps the "sgf" extension to its own icon before any lookup, so such files never reach
        // the program lookup.
        ImageResource.put( FileNameLabelProvider.class, "sgf", "igofile.png" );
    }


    @Override
    public Image getImage( final Object element )
    {
        if( element instanceof File ){
            final File file = (File)element;
            // getName() is empty only for filesystem roots such as "/" or "C:\", which are drawn
            // as drives.
            if( file.getName().length() == 0 ) return IMG_DRIVE.get();
            if( file.isDirectory() ) return IMG_FOLDER.get();

            final String ext = FilenameUtils.getExtension(file.getPath());
            Image res = ImageResource.get( FileNameLabelProvider.class, ext );
            if( res != null ) return res;

            // ext に対応する登録済みアイコンがなければ、関連付けられたプログラムのアイコンを登録する
            final Program prg = Program.findProgram( ext );
            if( prg != null ){
                final ImageData imgdata = prg.getImageData();
                if( imgdata != null ){
                    // Cached under the extension, so later files with the same extension are found
                    // by the registry lookup above without querying Program again.
                    ImageResource.put( FileNameLabelProvider.class, ext, imgdata );
                    return ImageResource.get( FileNameLabelProvider.class, ext );
                }
            }
        }

        return IMG_FILE.get();
    }


    @Override
    public String getText( final Object element )
    {
        if( element instanceof File ){
            final File file = (File)element;
            final String tmp = file.getName();
            // A root such as "C:\" has an empty name, so its absolute path is shown instead.
            return ( tmp.length() == 0 ) ? file.getAbsolutePath() : tmp;
        }

        // Non-File elements fall back to LabelProvider's default text.
        return super.getText(element);
    }
}
