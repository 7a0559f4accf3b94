/*
 * Turns a directory File input into its unfiltered child files; any other input, including null or
 * a plain file, yields an empty array.
 */
package org.cynovik.jface;

import java.io.File;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * ファイルのリストコンテントプロバイダ。
 * {@link File}から、その子ファイルの配列を返す。
 * {@link File}以外が与えられたときは空のリスト（サイズ0の配列）を返す。
 * 対象ディレクトリのすべてのファイルを、その対象ファイルだけではなく
 * フィルタ条件などによらず、返す。
 *
 */
public class FileListContentProvider implements IStructuredContentProvider
{
    @Override
    public void dispose()
    {}


    @Override
    public Object[] getElements( final Object obj )
    {
        if( obj instanceof File ){
            final File file = (File)obj;
            if( file.isDirectory() ){
                final File[] tmp = file.listFiles();
                // listFiles returns null for an unreadable directory or an I/O error, so an empty
                // array is returned instead.
                return ( tmp == null ) ? new File[0] : tmp;
            }
        }
        return new Object[0];
    }


    @Override
    public void inputChanged( final Viewer viewer, final Object oldInput, final Object newInput )
    {}
}
