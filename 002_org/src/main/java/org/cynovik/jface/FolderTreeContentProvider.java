/*
 * Supplies a directory tree rooted at the Computer singleton. Computer's children are the
 * filesystem roots minus the ignored drives. A File's children are the subdirectories accepted by
 * Ios.NORMAL_DIRECTORY_FILTER, excluding the directory itself. getParent maps a root back to
 * Computer, so the tree can be walked in both directions. inputChanged accepts only a File, a
 * Computer or null.
 */
package org.cynovik.jface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.cynovik.io.Ios;
import org.cynovik.lang.ArgumentChecker;

/**
 * ファイルのディレクトリ構造を提供するコンテントプロバイダ。
 * {@link File}と{@link Computer}を要素とする。
 * {@link #getChildren(Object)}と{@link #getParent(Object)}により、親-子の双方向移動が可能。
 *
 */
public class FolderTreeContentProvider implements ITreeContentProvider
{
    /**
     * Roots in this set are left out of Computer's children; matching uses File.equals.
     */
    private final Set<File> ignoreDrives_;

    public FolderTreeContentProvider()
    {
        this.ignoreDrives_ = new HashSet<File>();
    }

    public void setIgnoreDrives( final File[] drives )
    {
        ArgumentChecker.throwIfNull( (Object)drives );

        // Each call replaces the whole set rather than adding to it.
        this.ignoreDrives_.clear();
        for( File drive : drives ) {
            this.ignoreDrives_.add( drive );
        }
    }

    @Override
    public Object[] getChildren( final Object parent )
    {
        if( parent instanceof Computer ){
            final File[] files = File.listRoots();
            if( files == null ) return new Object[0];

            final List<File> list = new ArrayList<File>(files.length);
            for( File file : files ){
                // Example: if the roots are C:\ and D:\ and D:\ is ignored, only C:\ is returned.
                if( !this.ignoreDrives_.contains( file ) ) list.add( file );
            }
            return list.toArray( new File[list.size()] );

        } else if( parent instanceof File ){
            final File parentdir = (File)parent;
            // A directory that cannot be read shows no children.
            if( !parentdir.canRead() ) return new Object[0];

            final File[] files = parentdir.listFiles( Ios.NORMAL_DIRECTORY_FILTER );
            if( files == null ) return new Object[0];

            final List<File> list = new ArrayList<File>( files.length );
            for( File file : files ){
                // An entry equal to the parent itself is dropped, so a directory is never listed
                // as its own child.
                if( !file.equals( parent ) ) list.add( file );
            }
            return list.toArray( new File[list.size()] );
        }

        return new Object[0];
    }

    @Override
    public Object getParent( final Object element )
    {
        if( element instanceof File ){
            final File parentfile = ((File)element).getParentFile();
            // Roots have no parent file, so Computer stands in as their parent.
            return ( parentfile == null ) ? Computer.instance() : parentfile;
        }

        return null;
    }

    @Override
    public boolean hasChildren( final Object element )
    {
        // Computer always shows as expandable, even before its roots are listed.
        if( element instanceof Computer ) return true;

        if( element instanceof File ){
            final File file = (File)element;
            if( !file.exists() ) return false;

            final File[] children = file.listFiles( Ios.NORMAL_DIRECTORY_FILTER );
            if( children == null ) return false;

            // Returns true at the first subdirectory that differs from the element, using the same
            // self-exclusion as getChildren.
            for( File child : children ){
                if( !child.equals( element ) ) return true;
            }
        }

        return false;
    }

    @Override
    public Object[] getElements( final Object inputElement )
    {
        // Top-level elements are the children of the input, so an input of Computer shows the
        // roots.
        return getChildren( inputElement );
    }

    @Override
    public void dispose()
    {}

    @Override
    public void inputChanged( final Viewer viewer, final Object oldInput, final Object newInput )
    {
        // null is allowed, which clears the viewer; any other type throws
        // IllegalArgumentException.
        if( newInput != null
            && !(newInput instanceof File)
            && !(newInput instanceof Computer) ){
            throw new IllegalArgumentException( "Bad input: " + newInput );
        }

    }
}
